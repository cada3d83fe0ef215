package com.elleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elleren.activity.SplashActivity;
import com.elleren.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchTest {

	@Test
	public void launcherShowsSplashThenOpensDashboard() {
		Application app = PhoneHost.start();
		Intent launcher = PhoneHost.launcherIntent(app);
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
	}
}
