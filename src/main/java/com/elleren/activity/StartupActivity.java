/*
 * Startup screen built on AboutActivity. On creation it applies default preferences and shows the
 * previously loaded notification. It supplies a two-second splash delay, and whenever it finishes
 * it starts the dashboard first.
 */
package com.elleren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardActivity;

public class StartupActivity extends AboutActivity
{
    @SuppressWarnings("unused")
    private static final String TAG = StartupActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppPreferences.setDefaults();
        ElleRenApplication.showPreviouslyLoadedNotification();
    }

    @Override
    public final int getSplashDelayMillis()
    {
        // Delay in milliseconds that replaces AboutActivity's value.
        return 2000;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches are not consumed, so tapping does not end the screen early.
        return false;
    }

    @Override
    public void finish()
    {
        Intent mIntent = new Intent();
        mIntent.setClass(this, DashboardActivity.class);
        // Starting the dashboard inside finish means the delayed close and any other close both
        // lead there.
        startActivity(mIntent);

        super.finish();
    }
}
