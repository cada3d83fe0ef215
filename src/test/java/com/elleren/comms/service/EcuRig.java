/*
 * Sets up the shared fixture for the comms tests. The constructor starts an EcuStandIn from the
 * bundled ini on a free port and pauses Choreographer frames. It then starts PhoneHost and points
 * its TCP settings at that port. open() builds DashboardActivity and waits until the service, the
 * action bar menu and a VALID project all exist. The other methods read CommService's state by
 * reflection, tap the Connect item, and advance the main looper by fixed slices so views and menus
 * catch up. close() stops the service side and the activity before the ECU, and works even if
 * open() was never called.
 */
package com.elleren.comms.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.PhoneHost;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.project.persisted.Project;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import standin.EcuStandIn;

/**
 * Test rig: the ECU stand-in on a free port, the app started on a phone on Wi-Fi with the TCP
 * settings pointing at it, and the dashboard open with its project loaded.
 */
public final class EcuRig {
	/**
	 * Started in the constructor and stopped in close(); tests may stop and restart it on the same
	 * port.
	 */
	public final EcuStandIn ecu;
	/**
	 * The port returned by ecu.start(0), which lets the EcuStandIn bind any free port.
	 */
	public final int port;
	/**
	 * Null until open(); close() checks it.
	 */
	public ActivityController<DashboardActivity> controller;
	public DashboardActivity dashboard;

	public EcuRig() throws Exception {
		ecu = new EcuStandIn(new File("src/main/assets/ini/DTA.ini"));
		port = ecu.start(0);
		System.setProperty("ecu.standin.port", String.valueOf(port));
		// The status icon pulses while connecting: frames must not push the clock on by themselves.
		ShadowChoreographer.setPaused(true);
		// PhoneHost is started before useTcp(port) points the app's TCP connection settings at the
		// EcuStandIn.
		PhoneHost.start();
		PhoneHost.useTcp(port);
	}

	/** Opens the dashboard and waits for its project. */
	public EcuRig open() {
		controller = Robolectric.buildActivity(DashboardActivity.class).setup();
		// The await below waits for three things: the bound service, the ActionBarSherlock menu
		// read from the private mMenu field, and a VALID project. It allows up to 20 s.
		dashboard = controller.get();
		// The action bar's menu is built on a later frame; the Connect item needs it.
		PhoneHost.await(() -> service() != null && ReflectionHelpers.getField(ReflectionHelpers.getField(dashboard, "mSherlock"), "mMenu") != null
				&& ElleRenApplication.getProject().getState() == Project.State.VALID, 20000);
		return this;
	}

	public CommService service() {
		// Reads the private commService field of DashboardActivity; it is null until the service
		// is bound.
		return ReflectionHelpers.getField(dashboard, "commService");
	}

	public Object transport() {
		// connection is a CommService field visible to this package.
		return service().connection;
	}

	public ConnectionState state() {
		return service().state;
	}

	/** Taps the Connect / Cancel / Disconnect item. */
	public void tapConnect() {
		shadowOf(dashboard).clickMenuItem(R.id.connect);
		// After the click, main-looper work runs for 50 ms so the service and views show the new
		// state before the caller reads them.
		settle();
	}

	/** Connects; when the tunes differ, the project takes the ECU's (or the ECU the project's). */
	public void connect(int choice) {
		tapConnect();
		awaitConnected(choice);
	}

	public void awaitConnected(int choice) {
		PhoneHost.await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// On every poll, any showing dialog that contains the choice view gets it clicked.
			// This answers the tune-mismatch dialog whenever it appears, and the wait ends at
			// CONNECTED or after 30 s.
			if (dialog != null && dialog.isShowing() && dialog.findViewById(choice) != null) {
				dialog.findViewById(choice).performClick();
			}
			return state() == ConnectionState.CONNECTED;
		}, 30000);
	}

	public void connect() {
		connect(R.id.update_project);
	}

	public String statusShown() {
		settle();
		// The status text lives in the action bar's custom view.
		return ((TextView) dashboard.getSupportActionBar().getCustomView().findViewById(R.id.status_overlay)).getText().toString();
	}

	/** The Connect item's title as the action bar's menu shows it. */
	public String connectItemTitle() {
		settle();
		// ActionBarSherlock keeps its own menu, so the title is read from that private menu, not
		// from an android.view.Menu.
		com.actionbarsherlock.view.Menu menu = ReflectionHelpers.getField(ReflectionHelpers.getField(dashboard, "mSherlock"), "mMenu");
		return menu.findItem(R.id.connect).getTitle().toString();
	}

	public void awaitState(ConnectionState wanted, long ms) {
		PhoneHost.await(() -> state() == wanted, ms);
	}

	/**
	 * Lets a few frames pass: a pending layout holds messages back until the next frame, and views
	 * and the menu show the latest state after it.
	 */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static void idle() {
		// Advances the main looper by only 4 ms, against 50 ms for settle().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4));
	}

	public void close() {
		// controller is null when open() was never called, as in TransportTest, and then only the
		// ECU is stopped.
		if (controller != null) {
			// Message 4 goes to the service's handler, and the short idle lets it run before the
			// activity is paused, stopped and destroyed.
			service().getHandler().sendEmptyMessage(4);
			idle();
			controller.pause().stop().destroy();
		}
		ecu.stop();
	}
}
