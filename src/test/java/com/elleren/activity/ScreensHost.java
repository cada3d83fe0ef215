/*
 * Helpers shared by the screen tests. They start the app and wait until its project is valid,
 * rewrite custom.ini and reload the project, fill an .mdl log with made-up rows, open activities
 * through Robolectric, and find views in a tree. BitmapHolder lets a view that draws on its own
 * thread render into a bitmap, and counts frames so a test can wait for a few. Every opening
 * helper idles the main looper afterwards, so posted work has run before the caller checks
 * anything.
 */
package com.elleren.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.elleren.dashboard.DashboardActivity;

import com.elleren.ElleRenApplication;
import com.elleren.PhoneHost;
import com.elleren.datalog.MdlLogFile;
import com.elleren.ecu.EcuSession;
import com.elleren.project.persisted.Project;
import com.elleren.sensor.SensorGpsMonitor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with its demo project parsed, and writes logs with the app's own .mdl writer.
 */
public final class ScreensHost {

	private ScreensHost() {
	}

	/** The app started, its project valid. */
	public static Project start() throws IOException {
		PhoneHost.start();
		return awaitValid(ElleRenApplication.getProject());
	}

	public static Project awaitValid(Project project) {
		// Waits through PhoneHost.await, with 20000 as its limit, until the state is VALID, then
		// runs whatever the main looper has queued.
		PhoneHost.await(() -> project.getState() == Project.State.VALID, 20000);
		ShadowLooper.idleMainLooper();
		return project;
	}

	/** Writes the project's custom.ini and reads the project again. */
	public static Project reread(Project project, String customIni) throws IOException {
		// FileWriter replaces any existing custom.ini. invalidate runs before initialise, and
		// awaitValid then waits for the reload to finish.
		try (FileWriter out = new FileWriter(new File(project.getMsqDirectory(), "custom.ini"))) {
			out.write(customIni);
		}
		project.invalidate();
		project.initialise();
		return awaitValid(project);
	}

	/**
	 * Writes rows of realtime blocks through the session's decoder into an .mdl: the time counts
	 * up a second a row, rpm and tps ramp, and the GPS fix walks north-east.
	 */
	public static String writeLog(Project project, String name, int rows) {
		EcuSession session = project.getECUDefinitionProvider().getMainDefinition();
		MdlLogFile log = new MdlLogFile();
		log.open(name);
		// Each row fills a zeroed 64-byte block and feeds it to the session before writeSamples.
		// The log thus records the values just decoded together with the latest GPS fix.
		for (int i = 0; i < rows; i++) {
			int rpm = 800 + 100 * i;
			byte[] block = new byte[64];
			// Bytes 0 and 1 hold the row index as a big-endian 16-bit value, and bytes 2 and 3
			// hold rpm the same way. For example, row 10 gives rpm 1800 = 0x0708, so bytes 7 and
			// 8.
			block[0] = (byte) (i >> 8);
			block[1] = (byte) i;
			block[2] = (byte) (rpm >> 8);
			block[3] = (byte) rpm;
			// Byte 4 rises by 3 each row and wraps below 100: row 40 gives 120 % 100 = 20.
			block[4] = (byte) (i * 3 % 100);
			// Byte 11 cycles through 130 to 149 and repeats every 20 rows.
			block[11] = (byte) (130 + i % 20);
			session.applyIncomingData(block);
			Location fix = new Location("gps");
			// The fix moves 0.001 degrees north and east each row, starting from 51.5, -0.1: row
			// 10 lies at 51.510, -0.090.
			fix.setLatitude(51.5 + i * 0.001);
			fix.setLongitude(-0.1 + i * 0.001);
			SensorGpsMonitor.INSTANCE.onLocationChanged(fix);
			log.writeSamples();
		}
		log.close();
		return name + ".mdl";
	}

	/** Picks the dashboard's menu item and opens the screen it starts. */
	public static <T extends Activity> T fromDashboard(int item, Class<T> type) {
		// Each call builds a fresh dashboard. clickMenuItem starts the item's screen, and open
		// then builds it from that intent.
		DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		shadowOf(dash).clickMenuItem(item);
		return open(shadowOf(dash).getNextStartedActivity(), type);
	}

	public static <T extends Activity> T open(Intent intent, Class<T> type) {
		// A wrong screen fails with the name of the class that was actually started.
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError(intent.getComponent().getClassName());
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Waits in real time: Robolectric's SystemClock.sleep only moves its clock on. */
	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first view of the type in the tree. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			// Searches depth first, the given view before its children; the first match wins.
			// Returns null when no view in the tree has the type.
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** What a phone's surface gives a render thread: a canvas about once a frame. */
	public static final class BitmapHolder implements SurfaceHolder {
		public final Bitmap bitmap;
		/**
		 * The render thread writes this field and the test thread reads it, hence volatile.
		 */
		volatile int frames;

		public BitmapHolder(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas() {
			// Sleeping 16 ms before each canvas paces the render thread at about 60 frames a
			// second of real time.
			pause(16);
			return new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames++;
		}

		/** Waits until the thread has drawn a few more frames. */
		public void await(int more) {
			// The target counts from the frames drawn so far. After 10 s without reaching it, the
			// wait returns without failing.
			int target = frames + more;
			long end = System.currentTimeMillis() + 10000;
			while (frames < target && System.currentTimeMillis() < end) {
				pause(10);
			}
		}

		// a surface's other calls are not used by the render threads
		@Override public void addCallback(Callback callback) { }
		@Override public void removeCallback(Callback callback) { }
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) { }
		@Override public void setFixedSize(int width, int height) { }
		@Override public void setSizeFromLayout() { }
		@Override public void setFormat(int format) { }
		@Override public void setKeepScreenOn(boolean screenOn) { }

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		@Override public Surface getSurface() { return null; }
	}
}
