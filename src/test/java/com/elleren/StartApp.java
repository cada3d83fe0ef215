/*
 * Runs the app under Robolectric as a launcher would: it starts the app, shows the activity the
 * launcher intent names, lets the main looper run two seconds so that activity can start the next
 * one, then shows that one too. Showing an activity means building it through its full setup,
 * printing every visible non-empty text in its view tree, and saving a 480 by 800 PNG named after
 * its class. The ECU from PhoneHost.ecu() is stopped in the finally block whatever happens.
 */
package com.elleren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.EcuStandIn;

/**
 * The start command (see README): runs the app in Robolectric from the manifest's launcher with the
 * ECU stand-in on 127.0.0.1, prints each screen's visible text and writes target/screens/*.png.
 * Not a test: surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = PhoneHost.start();
		EcuStandIn ecu = PhoneHost.ecu();
		try {

			Intent launcher = PhoneHost.launcherIntent(app);
			Activity splash = show(launcher);
			// Advances the main looper's own clock by two seconds, so a post the first screen
			// delayed within that time runs. getNextStartedActivity then returns the intent it
			// started.
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			Intent next = shadowOf(splash).getNextStartedActivity();
			show(next);
		} finally {
			ecu.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity show(Intent intent) throws Exception {
		// The class comes from the intent's component name, so the built screen is whichever class
		// the manifest or the previous screen named. The cast is unchecked because Class.forName
		// returns Class<?>.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible. The idle that follows runs
		// anything those callbacks posted before the view tree is read.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + type.getSimpleName());
		printText(root);
		screenshot(root, type.getSimpleName());
		return activity;
	}

	private static void printText(View view) {
		// A view that is invisible or gone ends the walk for its whole subtree, so its children
		// never print even when they are visible themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels and contents print as well.
		// Empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printText(group.getChildAt(i));
			}
		}
	}

	private static void screenshot(View root, String name) throws Exception {
		int width = 480, height = 800;
		// Measures and lays out at EXACTLY 480 by 800 pixels, so every screenshot has the same
		// size whatever display Robolectric set up.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The file takes the activity's simple class name, so each run overwrites the last picture
		// of the same screen.
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getPath());
	}
}
