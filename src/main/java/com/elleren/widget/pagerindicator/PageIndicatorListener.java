package com.elleren.widget.pagerindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Implemented by a pager adapter that supplies one icon per page for DrawablePageIndicator.
 */
public interface PageIndicatorListener {

    Drawable getPanelIcon(int position, Context ctx);
}
