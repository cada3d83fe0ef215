/*
 * A Canvas over a 1×1 bitmap that records calls instead of painting. pointers() passes one to a
 * component's drawPointers. drawText keeps each string, in call order, in texts. drawPath keeps
 * each paint and path bounds in two parallel lists, and path() searches those lists.
 */
package com.elleren.dashboard.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: records what a component's moving layer (pointers, bars, value texts) draws.
 */
public final class Drawn extends Canvas {
	public final List<String> texts = new ArrayList<String>();
	private final List<Paint> paints = new ArrayList<Paint>();
	private final List<RectF> bounds = new ArrayList<RectF>();

	private Drawn() {
		// Canvas needs a bitmap to build on, and one pixel is enough because the overridden draw
		// calls never reach super.
		super(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
	}

	public static Drawn pointers(SvgComponent component) {
		Drawn canvas = new Drawn();
		component.drawPointers(canvas);
		return canvas;
	}

	/** Bounds, in design units, of the last path drawn in this colour and style. */
	public RectF path(int colour, Paint.Style style) {
		RectF found = null;
		// Index i pairs paints and bounds, so both lists must always be appended together. Later
		// matches overwrite earlier ones, so the last wins, and the result is null if nothing
		// matches.
		for (int i = 0; i < paints.size(); i++) {
			if (paints.get(i).getColor() == colour && paints.get(i).getStyle() == style) {
				found = bounds.get(i);
			}
		}
		return found;
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		texts.add(text);
	}

	@Override
	public void drawPath(Path path, Paint paint) {
		RectF r = new RectF();
		// The bounds are exact, from the path's points, and are taken now because the Path object
		// may be reused after the call.
		path.computeBounds(r, true);
		paints.add(paint);
		bounds.add(r);
	}
}
