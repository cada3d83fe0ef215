/*
 * Draws a centred row of circles, one per page, filling the circle of the current page and
 * outlining the rest. It starts invisible with three pages and the second one current. Each resize
 * recomputes circle size and spacing from the padded height.
 */
package com.elleren.dashboard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorCirclesView extends View {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    private int pageCount, currentPage;
    private float circleRadius, circleSpacing;
    private boolean pressed;


    public PageIndicatorCirclesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PageIndicatorCirclesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        pageCount = 3;
        // Zero-based, so this marks the second circle.
        currentPage = 1;
        circleRadius = 10;
        circleSpacing = 30;
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setStrokeWidth(2);

        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(2);
        setBackgroundColor(0x10FFFFFF);
        setVisibility(INVISIBLE);
        pressed = false;

    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses integer division, so a height of 25 with no padding gives radius 12; the spacing is
        // three radii.
        circleRadius = (getHeight() - getPaddingTop() - getPaddingBottom())/2;
        circleSpacing = circleRadius * 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < pageCount; ++i) {
            // Centres the row: a width of 200, three pages and spacing 30 put the circles at 70,
            // 100 and 130.
            float x = (getWidth() - (pageCount - 1) * circleSpacing) / 2 + circleSpacing * i;
            if (i == currentPage) {
                canvas.drawCircle(x, getHeight()/2, circleRadius, fillPaint);
            } else {
                canvas.drawCircle(x, getHeight()/2, circleRadius, strokePaint);

            }

        }
    }
}
