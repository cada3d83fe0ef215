/*
 * Stand-in for the controller interface of the tpsvg SVG renderer library (not served by any
 * registry). Written from the project's callers: the project implements it to animate the
 * elements whose id starts with "_anim" and to read the design's msdroid: properties.
 */
package com.trevorpage.tpsvg;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public interface a_2 {

    /** Called for each copy of an "_anim" path; true asks for another copy (iteration + 1). */
    boolean applyPathAnimation(String id, int iteration, Path path, Matrix matrix, Paint paint);

    /** Called for each copy of an "_anim" text; the callback rewrites text.f. */
    boolean applyTextAnimation(String id, int iteration, Matrix matrix, Paint paint, k text, float x, float y);

    /** Called for an arc segment of a path; the callback adds the arc to path itself. */
    boolean addArcSegment(String id, Path path, float startAngle, float sweepAngle, RectF oval);

    /** Called once for every msdroid:KEY element of the design. */
    void setProperty(String key, String value);
}
