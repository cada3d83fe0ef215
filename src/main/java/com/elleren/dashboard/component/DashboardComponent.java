package com.elleren.dashboard.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;
import com.elleren.dashboard.pagesettings.PageUpdateListener;
import com.elleren.dashboard.persistence.ComponentModelBase;
import com.elleren.dashboard.persistence.TextAttributes;
import com.elleren.ecu.EcuSession;
import com.elleren.gauge.GaugeBase;

import java.util.List;
import java.util.Map;

/**
 * Base for placeable dashboard items. Position and nominal size live in the model. The actual
 * bounds also cover any moveable text and are cached in actualWidth, actualHeight and the offsets,
 * so they stay stale until computeBounds runs.
 */
public abstract class DashboardComponent {

    private static final String LOG_TAG = DashboardComponent.class.getName();

    private float actualWidth = 0, actualHeight, offsetX;

    private float offsetY;

	protected ComponentModelBase model;

    @Expose
	protected boolean overlapping;

	protected String selectedText;

	protected boolean textHighlighted;

	public DashboardComponent() {}

	public DashboardComponent(ComponentModelBase model) {
		this.model = model;
	}

	public final ComponentModelBase getModel() {
		return model;
	}

	public final void setPosition(float xPos, float yPos) {
		model.setxPos(xPos);
		model.setyPos(yPos);
	}

	public final float getX() {
		return model.getxPos();
	}

	public final float getY() {
		return model.getyPos();
	}

	public final float getRight() {
		return model.getxPos() + model.getWidth();
	}

	public final float getBottom() {
		return model.getyPos() + model.getHeight();
	}

	/**
	 * Note that this is a hint as to the size. The actual size will be
	 * determined by the component. If finalSize is true, the component can do
	 * some expensive resize operations. If false, then the resize should be
	 * quick but rough, as it's likely that there will be more resizes.
	 */
	public void resize(float width, float height, boolean finalSize) {
		// The base version ignores finalSize. It stores the size and always recomputes the
		// text-extended bounds.
		model.setWidth(width);
		model.setHeight(height);
        computeBounds();
	}

	/**
	 * Gets the width of the component bounding box
	 */
	public final float getWidth() {
		return model.getWidth();
	}

	/**
	 * Gets the height of the component bounding box
	 */
	public final float getHeight() {
		return model.getHeight();
	}

    /**
     * Actual bounds include text that reaches past the model box. offsetX and offsetY are relative
     * to the model position and may be negative.
     */
    public final float getActualRight() {
        return model.getxPos() + offsetX + actualWidth;
    }

    public final float getActualBottom() {
        return model.getyPos() + offsetY + actualHeight;
    }

	public final float getActualWidth() {
        Log.d(LOG_TAG, "getActualWidth: " + actualWidth);
		return actualWidth;
	}

	public final float getActualHeight() {
        Log.d(LOG_TAG, "getActualHeight: " + actualHeight);
        return actualHeight;
	}

	public final float getActualLeft() {
		return model.getxPos() + offsetX;
	}

	public final float getActualTop() {
		return model.getyPos() + offsetY;
	}

	public void rotate() {
		// Rotation steps in quarter turns and stays in 0, 90, 180 or 270. The swap below does not
		// recompute the actual bounds; refresh() or resize() does.
		model.setRotation((model.getRotation() + 90) % 360);

		// swap width and height for the rotated orientation
		float h = model.getHeight();
		model.setHeight(model.getWidth());
		model.setWidth(h);
	}

	/**
	 * @param x
	 *            World X coordinate
	 * @param y
	 *            World Y coordinate
	 * @return true if x,y lies within the currently set bounds of the component
	 */
	public final boolean contains(float x, float y) {
		// Edges are inclusive, and only the model box is tested, not text extending beyond it.
		return x >= model.getxPos() && x <= (model.getxPos() + model.getWidth())
				&& y >= model.getyPos()
				&& y <= (model.getyPos() + model.getHeight());
	}

	/**
	 * The handle sits beyond the bottom right corner. Handle height and width is
	 * currently hard coded at 60 pixels.
	 */
	public final boolean inHandle(float x, float y) {
		// Comparisons are strict, so a point exactly on the right or bottom edge is not in the
		// handle.
		return x > getRight()
				&& x < (getRight() + 60)
				&& y > getBottom()
				&& y < (getBottom() + 60);
	}

    public synchronized void setOverlapping(boolean value) {
		overlapping = value;
        Log.d(LOG_TAG, "setOverlapping " + overlapping + " for component " + this.hashCode());
    }

	public final boolean isOverlapping() {
		return this.overlapping;
	}

	public abstract void draw(Canvas canvas);

    public abstract void drawDirect(Canvas canvas);

    public abstract GaugeBase getPrimaryVariable(EcuSession ecu);

	public abstract void setVariables(List<? extends GaugeBase> variable);

	public abstract List<GaugeBase> getVariables();

	public boolean isRepeatable() {
		return false;
	}

	public byte[][] getOptions() {
		return null;
	}

	public void applyOption(int optionIndex) {}

	public abstract boolean hasCustomHitTest();

	protected abstract float getScaleX();

	protected abstract float getScaleY();

	public void refresh() {
		computeBounds();
	}

	public abstract int getCellCount();

    public abstract DashboardComponent copy();

	public void bindView(final ViewGroup panel, final Context context, final PageUpdateListener pageUpdateListener) {}

	public void releaseView() {}

	public final void setTextHighlight(boolean b) {
		// Does nothing when there is no moveable text, leaving the flag unchanged. Selection
		// starts at the first key in the map's iteration order.
		if (!model.getTextAttributes().isEmpty()) {
			textHighlighted = b;
			selectedText = model.getTextAttributes().keySet().toArray(new String[0])[0];
		}
	}

	public final boolean isTextHighlighted() {
		return textHighlighted;
	}

	public final void selectPreviousText() {
		// Steps backwards through the keys, wrapping from the first to the last. If selectedText
		// is not a key, nothing changes. This relies on the map iterating in the same order on
		// each call.
		String[] choises = model.getTextAttributes().keySet().toArray(new String[0]);
		for (int i = 0; i < choises.length; i++) {
			if (choises[i].equals(selectedText)) {
				if (i == 0) {
					i = choises.length - 1;
				} else {
					i--;
				}

				selectedText = choises[i];
				break;
			}
		}
	}

	public final void selectNextText() {
		// Steps forwards through the keys, wrapping from the last to the first. An unknown
		// selectedText leaves the selection unchanged.
		String[] choises = model.getTextAttributes().keySet().toArray(new String[0]);
		for (int i = 0; i < choises.length; i++) {
			if (choises[i].equals(selectedText)) {
				if (i == choises.length - 1) {
					i = 0;
				} else {
					i++;
				}

				selectedText = choises[i];
				break;
			}
		}
	}

	public void setTextPosition(float screenX, float screenY) {
		TextAttributes ta = model.getTextAttributes().get(selectedText);
		ta.setPosition(screenX, screenY);
		computeBounds();
	}

	public final boolean registerMoveableText(String textName, float leftX,
			float topY, int defaultWidth, int defaultHeight, boolean textLeftJustified, boolean textTopJustified) {
        Log.d(LOG_TAG, "registerMoveableText: " + textName + " width:" + defaultWidth + " height:" + defaultHeight);
		boolean isNew = false;
		// Returns true only on the first registration of a name. For an existing name only the
		// origin and dimensions are replaced, so any other state stored in the entry is kept.
		if (!model.getTextAttributes().containsKey(textName)) {
			model.getTextAttributes().put(textName,
					new TextAttributes(leftX, topY, 0, 0, defaultWidth, defaultHeight, textLeftJustified, textTopJustified));

			computeBounds();

			isNew = true;
		} else {
			model.getTextAttributes().get(textName).setOrigin(leftX, topY);

			// Ensures that a change in text resource results in a
			// size/width/height change as the text changes.
			model.getTextAttributes().get(textName).setDimensions(defaultWidth, defaultHeight);

			computeBounds();
		}

		return isNew;
	}

	/**
	 * Grows the model box to include all moveable text. Extents are measured in the unrotated
	 * frame, then the grown box is rotated back. Both rotations are about the canvas origin,
	 * because no pivot is given.
	 */
	protected void computeBounds() {
		Log.d(LOG_TAG, "Computing actual bounds for text...");
		Matrix m = new Matrix();

		offsetX = 0;
		offsetY = 0;

		// Undo the rotation so that the text extents can be measured against the unrotated shape
		RectF shape = new RectF(model.getxPos(), model.getyPos(),
				model.getxPos() + model.getWidth(), model.getyPos() + model.getHeight());
		m.setRotate(-model.getRotation());
		m.mapRect(shape);

		float aX = shape.width();
		float aY = shape.height();

		float x = shape.left;
		float y = shape.top;

		float scaleX = getScaleX();
		float scaleY = getScaleY();

		for (Map.Entry<String, TextAttributes> entry: model.getTextAttributes().entrySet()) {
			TextAttributes t = entry.getValue();
			// Left and top only move outward from the shape's corner. Right and bottom are
			// measured from the shape's left and top, so they are compared against its width and
			// height.
			if (shape.left + (t.getLeft(model) * scaleX) < x) {
				x = shape.left + (t.getLeft(model) * scaleX);
			}
			if (shape.top + (t.getTop(model) * scaleY) < y) {
				y = shape.top + (t.getTop(model) * scaleY);
			}
			if (t.getRight(model) * scaleX > aX) {
				aX = t.getRight(model) * scaleX;
			}
			if (t.getBottom(model) * scaleY > aY) {
				aY = t.getBottom(model) * scaleY;
			}
		}

        // Unrotated, a 200x200 box at (10,10) with text left at -20 and right within 200, at scale
        // 1, gives x = -10 and actualWidth = max(200, 200 + 10 + 10) = 220. Later this gives
        // offsetX = -20.
        actualWidth = Math.max(shape.width(), aX + shape.left- x);
        actualHeight = Math.max(shape.height(), aY + shape.top - y);

        // Rotate the enlarged bounds back to the component's orientation
        shape = new RectF(x, y, x + actualWidth, y + actualHeight);
        m.setRotate(model.getRotation());
        m.mapRect(shape);

        // Offsets are taken after rotating back, so they are relative to the model position in the
        // rotated frame.
        offsetX = shape.left - model.getxPos();
        offsetY = shape.top - model.getyPos();

        actualWidth = shape.width();
        actualHeight = shape.height();
	}

	public void onDetached() {
	}

	/**
	 * The page bitmap never shows a component whole: its moving parts are drawn on every frame.
	 */
	public boolean isReady() {
		return false;
	}

	public void onVisibilityChanged(boolean isVisible) {
	}

	public void setPosition2(float xPos, float yPos) {
		setPosition(xPos, yPos);
	}

	protected void invalidateAll() {
	}

	/**
	 * Called after the page's display scale changed.
	 */
	public void refreshAll() {
		refresh();
	}

	/**
	 * Drops cached drawing resources; they are rebuilt on the next draw.
	 */
	public void freeResources() {
	}
}
