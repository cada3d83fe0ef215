/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib, an Android UI library that is not
 * served by Maven Central). Written from the calls in com.elleren.tuningui.TuningActivity: a menu
 * view behind the activity's content that is shown, hidden and toggled, a swipe that opens it
 * (touch mode), a shadow, a fade and a selector arrow at the selected menu row.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout behind;
    private View content;
    private boolean menuShowing;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private float fadeDegree;
    private Drawable shadow;
    private Bitmap selectorBitmap;
    private boolean selectorEnabled;
    private View selectedView;
    private float downX;
    private final int touchSlop;

    public SlidingMenu(Activity activity) {
        super(activity);
        behind = new FrameLayout(activity);
        behind.setVisibility(View.GONE);
        addView(behind, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    /**
     * Puts this view in place of the window's (SLIDING_WINDOW) or the content area's
     * (SLIDING_CONTENT) view, which becomes the content above the menu.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View above = parent.getChildAt(0);
        parent.removeView(above);
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content = above;
        addView(above, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Only LEFT, a menu sliding in from the left edge, is supported. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    /** Width of the content that stays visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        ((FrameLayout.LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        behind.requestLayout();
    }

    /** How much the content darkens while the menu is open, 0 to 1. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        invalidate();
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    public void setSelectorBitmap(Bitmap bitmap) {
        selectorBitmap = bitmap;
        invalidate();
    }

    public void setSelectorEnabled(boolean enabled) {
        selectorEnabled = enabled;
        invalidate();
    }

    /** The selector arrow points at this view's top; null hides it. */
    public void setSelectedView(View view) {
        selectedView = view;
        invalidate();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        setMenuShowing(true);
    }

    public void showContent() {
        setMenuShowing(false);
    }

    public void toggle() {
        setMenuShowing(!menuShowing);
    }

    private void setMenuShowing(boolean showing) {
        menuShowing = showing;
        behind.setVisibility(showing ? View.VISIBLE : View.GONE);
        if (content != null) {
            content.setTranslationX(showing ? menuWidth() : 0);
        }
        invalidate();
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (menuShowing && content != null) {
            content.setTranslationX(menuWidth());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            // a tap on the content beside the open menu closes it
            return menuShowing && downX > menuWidth();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && touchModeAbove != TOUCHMODE_NONE) {
            float dx = event.getX() - downX;
            boolean fromEdge = touchModeAbove == TOUCHMODE_FULLSCREEN || downX < behindOffset;
            if (!menuShowing && fromEdge && dx > touchSlop) {
                showMenu();
                return true;
            }
            if (menuShowing && dx < -touchSlop) {
                showContent();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && menuShowing && event.getX() > menuWidth()) {
            showContent();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!menuShowing) {
            return;
        }
        int edge = menuWidth();
        if (fadeDegree > 0) {
            canvas.save();
            canvas.clipRect(edge, 0, getWidth(), getHeight());
            canvas.drawARGB((int) (fadeDegree * 128), 0, 0, 0);
            canvas.restore();
        }
        if (shadow != null) {
            shadow.setBounds(edge - shadow.getIntrinsicWidth(), 0, edge, getHeight());
            shadow.draw(canvas);
        }
        if (selectorEnabled && selectorBitmap != null && selectedView != null) {
            int top = selectedView.getTop() + (selectedView.getHeight() - selectorBitmap.getHeight()) / 2;
            canvas.drawBitmap(selectorBitmap, edge - selectorBitmap.getWidth(), top, null);
        }
    }
}
