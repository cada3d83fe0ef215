/*
 * Stand-in for the View of the tpsvg SVG renderer library (not served by any registry): shows one
 * document scaled to fit the view.
 */
package com.trevorpage.tpsvg;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class SVGView extends View {

    private d document;

    public SVGView(Context context) {
        super(context);
    }

    public SVGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the document to show. */
    public void a(d document) {
        this.document = document;
        invalidate();
    }

    /** Redraws the document. */
    public void a() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (document != null) {
            document.a(canvas, null, getWidth(), getHeight(), null);
        }
    }
}
