/*
 * Configures a ViewPager for tuning form pages and lets callers turn swiping off: while it is off,
 * touch interception and touch handling both return false without reaching the pager.
 */
package com.elleren.tuningui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A {@link ViewPager} of tuning form pages whose swiping can be turned off.
 */
public class TuningFormViewPager extends ViewPager {

    static final String TAG = TuningFormViewPager.class.getName();
    private boolean swipeEnabled = true;
    /**
     * Passed to setOffscreenPageLimit, so up to 10 pages on each side of the current one stay
     * alive instead of being destroyed.
     */
    int maxPages = 10;

    public TuningFormViewPager(Context context) {
        super(context);
        configure();
    }

    public TuningFormViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    @SuppressLint("NewApi")
    private void configure() {
        setOffscreenPageLimit(maxPages);
        setHorizontalFadingEdgeEnabled(false);
        // setOverScrollMode only exists from API level 9, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    public final Fragment getPageFragment(int position) {
        // The adapter must be a PanelPagerAdapter, or this cast throws ClassCastException.
        return ((PanelPagerAdapter) getAdapter()).getFragment(position);
    }

    @Override
    public final void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
    }

    public final void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /* To disable swipe */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the events to child views and to the parent.
        return this.swipeEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    /* To disable swipe */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.swipeEnabled ? super.onTouchEvent(ev) : false;
    }
}
