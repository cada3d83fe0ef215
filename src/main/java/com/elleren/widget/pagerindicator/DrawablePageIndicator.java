package com.elleren.widget.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of page icons under a ViewPager whose adapter is a PageIndicatorListener. The current page's
 * icon is drawn opaque and the others faded. It listens to the pager itself and passes every page
 * event on to the listener set with setOnPageChangeListener.
 */
public class DrawablePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int FADED_ALPHA = 80;
    private static final int ICON_GAP_DP = 8;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private final List<Drawable> icons = new ArrayList<Drawable>();
    private int currentPage;

    public DrawablePageIndicator(Context context) {
        super(context);
    }

    public DrawablePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Attaches to the pager, or detaches from the current one when given null.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null && viewPager != pager) {
            viewPager.setOnPageChangeListener(null);
        }
        viewPager = pager;
        if (pager != null) {
            pager.setOnPageChangeListener(this);
        }
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches the icons again from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        icons.clear();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter instanceof PageIndicatorListener) {
            for (int i = 0; i < adapter.getCount(); i++) {
                icons.add(((PageIndicatorListener) adapter).getPanelIcon(i, getContext()));
            }
            currentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    private int iconSize() {
        int size = 0;
        for (Drawable icon : icons) {
            size = Math.max(size, Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));
        }
        return size;
    }

    private int gap() {
        return Math.round(ICON_GAP_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = iconSize() + getPaddingTop() + getPaddingBottom();
        int width = icons.size() * (iconSize() + gap()) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = iconSize();
        int step = size + gap();
        // centred horizontally
        int left = (getWidth() - icons.size() * step + gap()) / 2;
        int top = getPaddingTop();
        for (int i = 0; i < icons.size(); i++) {
            Drawable icon = icons.get(i);
            icon.setBounds(left + i * step, top, left + i * step + size, top + size);
            icon.setAlpha(i == currentPage ? 255 : FADED_ALPHA);
            icon.draw(canvas);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
