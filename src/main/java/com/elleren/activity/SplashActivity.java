/*
 * Splash screen shown at launch. It sets default preferences, shows the previously loaded
 * notification and displays four SVG logos without a title bar. Two seconds later it finishes.
 * Because finish is overridden, whatever ends the splash first starts DashboardActivity.
 */
package com.elleren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;

import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardActivity;
import com.trevorpage.tpsvg.SVGView;
import com.trevorpage.tpsvg.d;

public class SplashActivity extends Activity
{
    private Handler handler; 

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppPreferences.setDefaults();
        ElleRenApplication.showPreviouslyLoadedNotification();
        
        // requestWindowFeature must run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.splash);

        SVGView svg = (SVGView)findViewById(R.id.gauge);
        d d = new d(this, R.raw.logo_splash_gauge);
        svg.a(d);

        svg = (SVGView)findViewById(R.id.logo);
        d = new d(this, R.raw.logo_splash_elleren);
        svg.a(d);

        svg = (SVGView)findViewById(R.id.megasquirt);
        d = new d(this, R.raw.logo_splash_megasquirt);
        svg.a(d);

        svg = (SVGView)findViewById(R.id.cgti);
        d = new d(this, R.raw.logo_splash_cgti);
        svg.a(d);

        handler = new Handler();
        // Two seconds after creation, SplashFinishTask calls finish, which opens the dashboard.
        handler.postDelayed(new SplashFinishTask(this), 2000L);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        event.getActionMasked();

        // Returning false leaves touches unhandled, so tapping does not skip the splash.
        return false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dropping pending callbacks stops the delayed task from opening the dashboard after this
        // activity is already destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void finish()
    {
        Intent mIntent = new Intent();
        mIntent.setClass(this, DashboardActivity.class);
        // The dashboard is started before super.finish, so each way out of the splash leads to it.
        startActivity(mIntent);

        super.finish();
    }
}
