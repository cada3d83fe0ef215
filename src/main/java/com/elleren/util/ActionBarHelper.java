/*
 * Sets up the action bar with the app's custom layout and an SVG logo, and turns SVG assets into
 * drawables scaled to the action bar icon height. styleActionBar hides the title, switches to the
 * custom view, hides its status icons and loads the logo through loadSvgIcon.
 */
package com.elleren.util;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.dtadroid.R;
import com.elleren.ElleRenApplication;

import java.io.IOException;

public final class ActionBarHelper {
   public static void styleActionBar(ActionBar actionBar) {
      actionBar.setDisplayShowTitleEnabled(false);
      // 16 is DISPLAY_SHOW_CUSTOM; setDisplayOptions replaces every flag, so only the custom view
      // stays enabled.
      actionBar.setDisplayOptions(16);
      actionBar.setCustomView(R.layout.actionbar_customview_layout);
      // 8 is View.GONE, so the status icons take no space.
      actionBar.getCustomView().findViewById(R.id.dash_status_icons).setVisibility(8);
      ImageView logoImageView = (ImageView)actionBar.getCustomView().findViewById(R.id.actionbar_logo);
      logoImageView.setImageDrawable(loadSvgIcon("logo_dtadroid_actionbar.svg"));
   }

   public static Drawable loadSvgIcon(String assetFileName) {
      AssetManager assetManager = ElleRenApplication.getAppContext().getAssets();
      com.trevorpage.tpsvg.d tpsvg;

      try {
         // Assets are read from the svg_icons folder, e.g. svg_icons/logo_dtadroid_actionbar.svg.
         tpsvg = new com.trevorpage.tpsvg.d(ElleRenApplication.getAppContext(), assetManager.open("svg_icons/" + assetFileName));
      } catch (IOException exception) {
         exception.printStackTrace();
         tpsvg = null;
      }

      int desiredHeight = ElleRenApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.actionbar_drawable_icon_height);
      // Scale the width so the icon keeps the SVG's aspect ratio at the action bar height.
      float widthToHeightRatio = (float)tpsvg.a() / tpsvg.b();
      // e.g. a ratio of 2.5 at a 40-pixel height gives 100; the cast truncates any fraction.
      int calculatedWidth = (int)(widthToHeightRatio * (float)desiredHeight);
      return new com.trevorpage.tpsvg.b_2(tpsvg, calculatedWidth, desiredHeight);
   }
}
