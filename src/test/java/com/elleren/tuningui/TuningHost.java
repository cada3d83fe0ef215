package com.elleren.tuningui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.PhoneHost;
import com.elleren.activity.SplashActivity;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.project.AppStart;
import com.elleren.tuningui.curve.NumericEntryDialog;
import com.elleren.tuningui.view.TuningFormViewPager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.EcuStandIn;

/**
 * Test helper: starts the app from its launcher with the ECU stand-in on 127.0.0.1 behind a relay
 * that records the app's requests, lets the dashboard connect, and opens the tuning screen from
 * the dashboard's tuning item.
 */
public final class TuningHost {
	/**
	 * Its page 0 is what ecuValue reads, and its burned pages are what the tests check.
	 */
	public final EcuStandIn ecu;
	/** Each request the app sent to the ECU, as ISO-8859-1 text. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Closing it makes accept throw, which ends the accept loop.
	 */
	private final ServerSocket relay;
	public final DashboardActivity dashboard;
	/**
	 * Kept so tests can drive the activity's lifecycle, as the burn test does with pause, stop and
	 * destroy.
	 */
	public ActivityController<TuningActivity> tuning;
	/**
	 * Null until open has run.
	 */
	public TuningActivity a;

	/** @param connect whether the dashboard connects to the ECU (and reads its page) first */
	public TuningHost(boolean connect) throws Exception {
		// The ECU starts first so the relay knows its port. The app is pointed at the relay's
		// port, never at the ECU directly.
		ecu = new EcuStandIn(new File("src/main/assets/ini/DTA.ini"));
		relay = relay(ecu.start(0));
		Application app = PhoneHost.start();
		PhoneHost.useTcp(relay.getLocalPort());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, PhoneHost.launcherIntent(app)).setup().get();
		// Two seconds of looper time let the splash start the dashboard, whose intent is then
		// taken from the splash's shadow.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// From here frames come only as the clock advances: the connecting icon's endless
		// animation would otherwise keep the looper busy
		ShadowChoreographer.setPaused(true);
		if (connect) {
			// The stand-in's page differs from the new project's tune: the ECU's values are taken
			AppStart.connect(dashboard);
		}
	}

	/** The dashboard's tuning item, then the activity it starts. */
	public TuningActivity open() {
		shadowOf(dashboard).clickMenuItem(R.id.tuning);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		// Building from the started intent runs the activity through its full setup lifecycle.
		tuning = Robolectric.buildActivity(TuningActivity.class, intent).setup();
		a = tuning.get();
		settle();
		return a;
	}

	/** Runs the main looper for a while and lays the window out again. */
	public void settle() {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Laying out again between two idles keeps the widths and heights that tests compute with
		// in line with the current panel.
		a.getWindow().getDecorView().requestLayout();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Picks a menu entry as the user does: opens the menu, expands the category, taps the entry. */
	public void pick(String category, String entry) {
		// When h() is false, back is pressed, because the tests rely on back to bring the menu
		// list up.
		if (!a.slidingMenu.h()) {
			a.onBackPressed();
			settle();
		}
		ListView menu = find(a.getWindow().getDecorView(), ListView.class, null);
		// find sees only shown views, so a category is clicked only when its entry is not yet
		// visible, leaving an already expanded category alone. The entry's TextView then gets
		// clicked through its parent row.
		if (find(menu, TextView.class, entry) == null) {
			find(menu, TextView.class, category).performClick();
			settle();
		}
		((View) find(menu, TextView.class, entry).getParent()).performClick();
		settle();
	}

	/** The view of the pager's current panel. */
	public View panel() {
		return fragment().getView();
	}

	/** The row of the current panel whose label starts with the text. */
	public View row(String label) {
		// Matches the first shown label that starts with the text, so a shorter label can match
		// before the intended row.
		return (View) find(panel(), TextView.class, label).getParent();
	}

	/** The pager's current panel. */
	public Fragment fragment() {
		TuningFormViewPager pager = (TuningFormViewPager) a.findViewById(R.id.viewpager);
		return pager.getPageFragment(pager.getCurrentItem());
	}

	public void select(Spinner spinner, String option) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(option)) {
				spinner.setSelection(i);
				settle();
				return;
			}
		}
		// If no option matches, the test fails with the option's text.
		throw new AssertionError(option);
	}

	/** Types into the dialog on top and presses its OK button. */
	public void confirm(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first shown EditText of the latest dialog receives the text.
		find(dialog.getWindow().getDecorView(), EditText.class, null).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Types the text into the open numeric entry dialog and presses Done. */
	public void enter(String text) {
		// Settling first lets the dialog opened by the row click attach. The Done editor action
		// then submits the value without pressing a button.
		settle();
		NumericEntryDialog d = (NumericEntryDialog) a.getSupportFragmentManager().findFragmentByTag("numeric_entry_dialog");
		EditText value = (EditText) d.getDialog().findViewById(R.id.value);
		value.setText(text);
		value.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
	}

	/** An unsigned value of the ECU's page 0 as the stand-in holds it. */
	public int ecuValue(int offset, int size) {
		byte[] page = ecu.page(0);
		int v = 0;
		for (int i = 0; i < size; i++) {
			// Big-endian, with each byte masked by 0xff to drop its sign: bytes 0x00 0x69 at
			// offset 0 give 105. offset + size must stay within the page.
			v = v << 8 | page[offset + i] & 0xff;
		}
		return v;
	}

	public void click(int itemId) {
		shadowOf(a).clickMenuItem(itemId);
		settle();
	}

	/** The first shown view under root of the type, with text starting with the given one if any. */
	public static <T extends View> T find(View root, Class<T> type, String text) {
		// Searches depth first, checking a root before its children. A non-null text casts the
		// match to TextView, so text may only be given for TextView types.
		if (type.isInstance(root) && root.isShown()
				&& (text == null || ((TextView) root).getText().toString().startsWith(text))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T v = find(g.getChildAt(i), type, text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Disconnects as the user does, so that no link of this app outlives the test, and stops the stand-in. */
	public void close() throws Exception {
		// The connect item toggles the link, so it is clicked only while connected, and the await
		// holds until the link is down.
		if (ElleRenApplication.getDataContainer().isConnected()) {
			shadowOf(dashboard).clickMenuItem(R.id.connect);
			PhoneHost.await(() -> !ElleRenApplication.getDataContainer().isConnected());
		}
		ecu.stop();
		relay.close();
	}

	/** A relay from a local port to the stand-in that records what the app sends. */
	private ServerSocket relay(int ecuPort) throws IOException {
		// Port 0 picks a free port, with a backlog of 4, bound to loopback only.
		ServerSocket server = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket app = server.accept();
					// Each app connection gets its own ECU socket and two pump threads, and only
					// the app-to-ECU direction is logged.
					Socket target = new Socket(InetAddress.getLoopbackAddress(), ecuPort);
					pump(target, app, null);
					pump(app, target, requests);
				}
			} catch (IOException closed) {
				// the test is over
			}
		});
		// As a daemon thread it does not keep the JVM alive once the tests end.
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	private static void pump(Socket from, Socket to, List<String> log) {
		Thread t = new Thread(() -> {
			byte[] b = new byte[4096];
			// Closing a socket's stream closes the socket, so when one pump ends it shuts its side
			// down.
			try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
				// read returns -1 at end of stream, which ends the loop. Each chunk is logged as
				// read, so one request may be split over several entries or share an entry with
				// another.
				for (int n; (n = in.read(b)) > 0; out.flush()) {
					if (log != null) {
						log.add(new String(b, 0, n, StandardCharsets.ISO_8859_1));
					}
					out.write(b, 0, n);
				}
			} catch (IOException closed) {
				// either side went away
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
