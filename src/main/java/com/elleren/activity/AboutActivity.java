/*
 * Shows an about screen with the installed app version and two SVG images, and closes itself when
 * a touch is released or when a delayed task runs. The Handler that onCreate creates holds that
 * delayed task, and onDestroy clears it so the task cannot run after the activity is gone.
 */
package com.elleren.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.dtadroid.R;
import com.trevorpage.tpsvg.SVGView;
import com.trevorpage.tpsvg.d;

/**
 * The about main activity
 */
public class AboutActivity extends Activity {

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Window features must be requested before setContentView, or Android throws an exception.
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      setContentView(R.layout.splash_about);

      // Get the application version details
      TextView versionText = (TextView) findViewById(R.id.app_version_text);
      // If the package lookup fails, the version text keeps its layout default and only a stack
      // trace is printed.
      try {
         PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
         versionText.setText("Version " + info.versionName);
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }

      final SVGView logo = (SVGView) findViewById(R.id.logo);
      logo.a(new d(this, R.raw.splash_logo));

      final SVGView names = (SVGView) findViewById(R.id.names);
      names.a(new d(this, R.raw.splash_developers));

      // The handler is kept in a field so onDestroy can cancel the pending finish task.
      handler = new Handler();
      handler.postDelayed(new AboutFinishTask(this),
            getSplashDelayMillis());
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {

      // Only the release of a touch finishes the activity, and the method always returns false.
      switch (event.getActionMasked()) {
         case MotionEvent.ACTION_UP:
            finish();
            break;
      }
      return false;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // A null token removes every pending callback and message on this handler.
      handler.removeCallbacksAndMessages(null);
   }

   /**
    * 20000 ms, so the screen closes after 20 seconds unless it is touched first.
    */
   int getSplashDelayMillis() {
return 20000;
   }

   private Handler handler;
}
