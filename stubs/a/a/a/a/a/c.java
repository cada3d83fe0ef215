/*
 * Stand-in for the banner ("crouton") library that the app calls under the obfuscated package
 * a.a.a.a.a: a banner shows a given view at the top of an activity's content until it is hidden.
 * Only the members the app calls are here.
 */
package a.a.a.a.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner that shows a view at the top of an activity's content.
 */
public final class c {

	private static final List<c> shownBanners = new ArrayList<c>();

	private final Activity activity;
	private final View view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private a_2 configuration = new b_2().c();
	private e callback;

	private c(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	/**
	 * Makes a banner that shows the view in the activity.
	 */
	public static c a(Activity activity, View view) {
		return new c(activity, view);
	}

	public c a(a_2 configuration) {
		this.configuration = configuration;
		return this;
	}

	/**
	 * The callback is told when the banner has been removed.
	 */
	public c a(e callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Shows the banner; it stays for the configured duration, or until hidden.
	 */
	public void b() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null || shownBanners.contains(this)) {
			return;
		}
		// Each banner is added to the content at once, so several can show together here, whereas
		// the crouton library queues its banners and shows them one after another.
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		shownBanners.add(this);
		if (configuration.duration > 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					e();
				}
			}, configuration.duration);
		}
	}

	/**
	 * Hides the banner.
	 */
	public void e() {
		if (shownBanners.remove(this)) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			if (callback != null) {
				callback.b();
			}
		}
	}

	/**
	 * Hides every banner that is shown.
	 */
	public static void a() {
		for (c banner : new ArrayList<c>(shownBanners)) {
			banner.e();
		}
	}
}
