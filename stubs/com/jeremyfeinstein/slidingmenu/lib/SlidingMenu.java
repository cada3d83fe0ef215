/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib, an Android UI library that is not
 * served by Maven Central). Written from the calls in com.elleren.tuningui.TuningActivity, under the
 * short member names it calls: a menu view behind the activity's content that is shown, hidden and
 * toggled, a swipe that opens it (touch mode), a shadow, a fade and a selector arrow at the
 * selected menu row.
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

    private static final int SLIDING_WINDOW = 0;
    private static final int TOUCHMODE_MARGIN = 0;
    private static final int TOUCHMODE_FULLSCREEN = 1;
    private static final int TOUCHMODE_NONE = 2;
    private static final int DEFAULT_OFFSET_DP = 60;

    private final FrameLayout behind;
    private View content;
    private boolean menuShowing;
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
     * Puts this view in place of the window's (0) or the content area's (1) view, which becomes
     * the content above the menu.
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

    /** l(): first preset after attaching; the menu slides in from the left, the only side here. */
    public void l() {
    }

    /** c(int): the drawable resource drawn as a shadow at the menu's edge. */
    public void c(int resId) {
        shadow = getContext().getDrawable(resId);
        invalidate();
    }

    /** j(): preset after the shadow; leaves a strip of the content visible beside the open menu. */
    public void j() {
        // The strip is a fixed 60 dp here on every screen; the real SlidingMenu is given its
        // behind offset by the caller, in pixels or as a dimension resource.
        behindOffset = Math.round(DEFAULT_OFFSET_DP * getResources().getDisplayMetrics().density);
        ((FrameLayout.LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        behind.requestLayout();
    }

    /** a(float): how much the content darkens while the menu is open, 0 to 1 (0.35f). */
    public void a(float degree) {
        fadeDegree = degree;
        invalidate();
    }

    /** b(int): what a swipe on the content opens the menu from: 0 the edge, 1 anywhere, 2 nothing. */
    public void b(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** k(): the touch mode last set with b(int), saved and given back around the edit mode. */
    public int k() {
        return touchModeAbove;
    }

    /** a(int): the layout inflated as the menu behind the content (R.layout.menu_frame). */
    public void a(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    public void setSelectorBitmap(Bitmap bitmap) {
        selectorBitmap = bitmap;
        invalidate();
    }

    /** m(): called after setSelectorBitmap; turns the selector arrow on. */
    public void m() {
        selectorEnabled = true;
        invalidate();
    }

    /** b(View): the selector arrow points at this view's top; null hides it. */
    public void b(View view) {
        selectedView = view;
    }

    /** n(): called after b(View); redraws the selector at its new place. */
    public void n() {
        invalidate();
    }

    /** h(): whether the menu is open (Back opens it while this is false). */
    public boolean h() {
        return menuShowing;
    }

    /** g(): opens the menu (posted when the screen starts). */
    public void g() {
        setMenuShowing(true);
    }

    /** f(): shows the content, closing the menu (after a menu pick). */
    public void f() {
        setMenuShowing(false);
    }

    /** d(): Back while the menu is closed; toggles it open. */
    public void d() {
        setMenuShowing(!menuShowing);
    }

    /**
     * Opening and closing happen at once here, and a swipe only triggers them after passing the
     * touch slop. The real SlidingMenu scrolls the content across with an animation and drags it
     * along with the finger during a swipe.
     */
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
                g();
                return true;
            }
            if (menuShowing && dx < -touchSlop) {
                f();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && menuShowing && event.getX() > menuWidth()) {
            f();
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
