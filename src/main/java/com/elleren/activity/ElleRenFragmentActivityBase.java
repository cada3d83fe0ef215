/*
 * Base activity for the app's fragment screens. onCreate optionally hides the status bar in
 * landscape, styles the Sherlock action bar, and looks up the views in its custom view: the status
 * icons, the status overlay, the project label and the logo. The action bar fields are only set
 * there, so subclasses must call super.onCreate before using them. onResume and onPause register
 * and unregister the connection and logging broadcast receivers as a pair. The logoSlidOut flag
 * keeps slideLogoOut and slideLogoIn alternating.
 */
package com.elleren.activity;

import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.dialog.DialogQueue;
import com.elleren.notification.ProgressNotifier;
import com.elleren.project.persisted.Project;
import com.elleren.util.ActionBarHelper;

public abstract class ElleRenFragmentActivityBase extends SherlockFragmentActivity {

	protected ActionBar actionBar;
	protected ImageView connectionIcon;
	public ImageView loggingIcon;

	protected View statusOverlay;
	protected View logoView;
	protected TextView projectInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fullscreen is applied only when the preference is on and the orientation is landscape at
		// the moment of creation.
		if (AppPreferences.getBooleanByResId(R.string.prefkey_hide_status_bar_in_landscape)) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}

		actionBar = getSupportActionBar();
		ActionBarHelper.styleActionBar(actionBar);

		// These lookups go through the action bar's custom view, so they must come after
		// styleActionBar, and a null custom view would throw here.
		connectionIcon = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_connection_icon);
		loggingIcon = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_logging_icon);
		// GONE removes the dash status icons from the layout entirely, rather than just hiding
		// them.
		setDashStatusIconsVisible(false);

		statusOverlay = actionBar.getCustomView().findViewById(R.id.status_overlay);
		projectInfo = (TextView) actionBar.getCustomView().findViewById(R.id.project_info);
		projectInfo.setText("");
		// INVISIBLE hides the overlay but keeps its space in the action bar layout.
		statusOverlay.setVisibility(View.INVISIBLE);

		logoView = actionBar.getCustomView().findViewById(R.id.actionbar_logo);
		logoSlidOut = false;

		// The cast below requires the status_overlay view to be a TextView, otherwise it throws
		// ClassCastException.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/texgyreheros_regular.otf");
		((TextView) statusOverlay).setTypeface(tf);
	}

	public final void setDashStatusIconsVisible(final boolean visible) {
		actionBar.getCustomView().findViewById(R.id.dash_status_icons)
				.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected boolean logoSlidOut;

	public final void slideLogoOut() {

		// Repeated calls do nothing until slideLogoIn clears the flag.
		if (logoSlidOut) {
			return;
		}

		logoSlidOut = true;

		final int textWidth = logoView.getWidth();
		final int slideDistance = logoView.getWidth();

		// Moves the logo left by its own width, so it ends fully outside its bounds; for example,
		// a 120 px wide logo moves from x 0 to x -120 over 150 ms, and fill-after holds it there.
		final TranslateAnimation anim = new TranslateAnimation(0, -slideDistance, 0, 0);
		anim.setDuration(150);
		anim.setFillAfter(true);
		anim.setRepeatMode(0);
		anim.setAnimationListener(new SlideInListener(this, textWidth));

		logoView.startAnimation(anim);
	}

	public final void slideLogoIn() {

		if (!logoSlidOut) {
			return;
		}

		// The flag is cleared at once, before the delayed runnable fires, so a slideLogoOut within
		// the next 2000 ms can start a new slide.
		logoSlidOut = false;
		// new Handler() binds to the calling thread's looper, so the runnable runs on that thread
		// 2000 ms later.
		final Handler handler = new Handler();
		handler.postDelayed(new SlideOutRunnable(this), 2000);
	}

	public final void setStatusMessage(final String statusMessage) {

		((TextView) statusOverlay).setText(statusMessage);

		final Project currentProject = ElleRenApplication.getProject();

		// Without a current project, the label keeps its previous text, which is empty after
		// onCreate.
		if (currentProject != null) {
			projectInfo.setText("Current project: " + currentProject.getName());
		}
	}

	private BroadcastReceiver connectionReceiver;
	private BroadcastReceiver loggingReceiver;

	private final static String CLASS_NAME = ElleRenFragmentActivityBase.class.getName();

	@Override
	protected void onResume() {
		super.onResume();
		// Receivers exist only between onResume and onPause; the returned references are kept so
		// the same instances can be unregistered.
		connectionReceiver = ProgressNotifier.registerNotificationReceiver(this);
		loggingReceiver = DialogQueue.registerReceiver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ProgressNotifier.unregisterNotificationReceiver(this, connectionReceiver);
		DialogQueue.unregisterReceiver(this, loggingReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		a.a.a.a.a.c.a();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
