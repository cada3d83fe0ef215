/*
 * Draws a soft radial light over a rectangle of a dashboard page, using light percentages kept in
 * the DashboardModel. The setters and getters pass straight through to that model. setBounds must
 * be called before draw, which throws otherwise.
 */
package com.elleren.dashboard.pager;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import com.elleren.dashboard.persistence.DashboardModel;

public final class LightingOverlay {
	private Rect bounds;
	private DashboardModel model;

	public LightingOverlay(DashboardModel model) {
		this.model = model;
	}

	public final void setSpotPercent(int percent) {
		model.setLightSpotPercent(percent);
	}

	public final void setGradientPercent(int percent) {
		model.setLightGradientPercent(percent);
	}

	public final int getSpotPercent() {
		return model.getLightSpotPercent();
	}

	public final int getGradientPercent() {
		return model.getLightGradientPercent();
	}

	public final void setBounds(Rect bounds) {
		this.bounds = bounds;
	}

	public final void draw(Canvas canvas) {
		if (this.bounds == null)
			throw new RuntimeException("Bounds have not been set by calling setBounds() before calling draw()");
		final RadialGradient gradient = new RadialGradient(
				this.bounds.exactCenterX(),
				this.bounds.exactCenterY(),
				this.bounds.width() * 1.5f,
				0x40ffffff,
				0x40000000,
				Shader.TileMode.CLAMP);
		final Paint paint = new Paint();
		paint.setShader(gradient);
		// Maps the spot percent onto the 0–255 alpha range: 100 gives 250, 40 gives 100.
		paint.setAlpha((int)(model.getLightSpotPercent() * 2.5));
		canvas.drawCircle(this.bounds.exactCenterX(), this.bounds.exactCenterY(), this.bounds.width() * 1.5f, paint);
	}
}
