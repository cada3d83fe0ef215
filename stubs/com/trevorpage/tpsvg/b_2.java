/*
 * Stand-in for the Drawable of the tpsvg SVG renderer library (not served by any registry): draws
 * a whole document scaled into its bounds.
 */
package com.trevorpage.tpsvg;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class b_2 extends Drawable {

    private final d document;
    private final int width;
    private final int height;
    private int alpha = 255;

    public b_2(d document, int width, int height) {
        this.document = document;
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas) {
        if (document == null) {
            return;
        }
        final Rect bounds = getBounds();
        canvas.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha);
        canvas.translate(bounds.left, bounds.top);
        document.a(canvas, null, bounds.width(), bounds.height(), null);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
