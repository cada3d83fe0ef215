/*
 * Checks the status page of a connected dashboard. The project is reread with one extra
 * [Datastreams] line so that it has exactly one INI error, the dashboard connects to the ECU from
 * PhoneHost.ecu(), and each row of the status list is compared with the app's live values. The row
 * and detail helpers build the adapter's view at a StatusRow's ordinal, so the enum order must
 * match the adapter's row order. The ECU is stopped in finally so a failing assertion does not
 * leave it running.
 */
package com.elleren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.PhoneHost;
import com.elleren.ElleRenApplication;
import com.elleren.activity.ScreensHost;
import com.elleren.activity.StatusPageActivity;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.project.persisted.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.EcuStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StatusPageTest {

	@Test
	public void statusPageShowsTheConnectedEcuAndTheIniErrors() throws Exception {
		Project project = ScreensHost.reread(ScreensHost.start(),
				"[Datastreams]\n   spare = scalar, U08, 11, \"\", 1.0, 0.0, 9\n");
		EcuStandIn ecu = PhoneHost.ecu();
		try {
			DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
			ShadowLooper.idleMainLooper();
			// Once frames are paused, idling the main looper runs only what the moved clock makes
			// due, so the idles in the loop below return.
			ShadowChoreographer.setPaused(true);
			shadowOf(dash).clickMenuItem(R.id.connect);
			// Polls for up to 20 s of wall time. Each pass moves the main looper 50 ms so the
			// connect work can go on, and picks the update-project choice whenever the tune
			// mismatch dialog is showing.
			for (long end = System.currentTimeMillis() + 20000; !ElleRenApplication.getDataContainer().isConnected()
					&& System.currentTimeMillis() < end;) {
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				// the stand-in's tune differs from the new project's: take the ECU's
				if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& ShadowDialog.getLatestDialog().findViewById(R.id.update_project) != null) {
					ShadowDialog.getLatestDialog().findViewById(R.id.update_project).performClick();
				}
				ScreensHost.pause(50);
			}
			assertTrue(ElleRenApplication.getDataContainer().isConnected());

			shadowOf(dash).clickMenuItem(R.id.status);
			StatusPageActivity status = ScreensHost.open(shadowOf(dash).getNextStartedActivity(), StatusPageActivity.class);
			ListView rows = ScreensHost.find(status.getWindow().getDecorView(), ListView.class);
			assertEquals("DTA", detail(rows, StatusRow.CURRENT_PROJECT));
			assertEquals(ElleRenApplication.getDataContainer().getStatusText(), detail(rows, StatusRow.CONNECTION_STATE));
			assertEquals(project.getSignature(), detail(rows, StatusRow.ECU_SIGNATURE));
			assertEquals("DTA.ini", detail(rows, StatusRow.LOADED_INI_FILE));
			assertEquals(ElleRenApplication.getDataContainer().getVersion(), detail(rows, StatusRow.AVERAGE_POLL_RATE));
			assertEquals(status.getString(R.string.usb_not_supported), detail(rows, StatusRow.USB_STATUS));
			// No reconnect happens in this run, so the count reads "0".
			assertEquals("0", detail(rows, StatusRow.RECONNECT_COUNT));
			assertEquals("1 error", detail(rows, StatusRow.INI_ERRORS));

			row(rows, StatusRow.INI_ERRORS).findViewById(R.id.futherInfo).performClick();
			AlertDialog errors = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("INI File errors", shadowOf(errors).getTitle().toString());
			assertTrue(errors.getListView().getAdapter().getItem(0).toString().startsWith("Line 2 : spare : "));
		} finally {
			ecu.stop();
		}
	}

	private static View row(ListView rows, StatusRow row) {
		ListAdapter adapter = rows.getAdapter();
		// Passing null as the convert view makes the adapter build a fresh row, even for rows that
		// are not on screen.
		return adapter.getView(row.ordinal(), null, rows);
	}

	private static String detail(ListView rows, StatusRow row) {
		return ((TextView) row(rows, row).findViewById(R.id.detail)).getText().toString();
	}
}
