/*
 * Keeps a project's portrait and landscape dashboard pages and lets the user edit the current page
 * by touch. pageSet chooses which list selectPage and getPages use. selectPage sets currentPage,
 * which setActive, draw, onDrag and onRelease use without a null check, so a page must be selected
 * first. findAt picks the topmost component under a point and hitTest matches resize handles;
 * onPress and onDrag resize, while onMove and onRelease move, clamping the position and snapping
 * it to the grid on release. While the selected component's text is highlighted, moves set its
 * text position instead, and setAuthorSize must succeed before addPageAfter.
 */
package com.elleren.dashboard.editor;

import android.graphics.Canvas;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardException;
import com.elleren.dashboard.DashboardStore;
import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.dashboard.persistence.DashboardModel;
import com.elleren.h.lookup.GaugeRegistry;
import com.elleren.touch.Bounds;
import com.elleren.touch.TouchTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the editor for the portrait and landscape dashboard pages of a
 * project
 */
public class DashboardEditor implements TouchTarget {
	
	private static final String TAG = DashboardEditor.class.getName();
	
	/**
	 * Author canvas size, 0 until setAuthorSize accepts a size; it bounds clamping and sizes pages
	 * made by addPageAfter.
	 */
	private int authorWidth = 0;

	private int authorHeight = 0;

	/**
	 * Edit-mode flag; setActive runs its enter or leave steps only when this value actually
	 * changes.
	 */
	private boolean active = false;
	
	/**
	 * 0 means portrait pages, any other value means landscape pages.
	 */
	private int pageSet = 0;

	private DashboardEditorListener listener;

	/**
	 * Null when the last selectPage index was out of range.
	 */
	private DashboardPage currentPage;
	
	private final List<DashboardPage> portraitPages = new ArrayList<DashboardPage>();
	private final List<DashboardPage> landscapePages = new ArrayList<DashboardPage>();

	/**
	 * Component being edited; while its text is highlighted, touch moves reposition its text
	 * rather than the component.
	 */
	private DashboardComponent selectedComponent;

	/**
	 * currentPage is cleared first, so a bad index leaves no page selected. For example, with
	 * three portrait pages and pageSet 0, selectPage(3) leaves currentPage null.
	 */
	public final synchronized void selectPage(int page) {
		currentPage = null;
		if (pageSet == 0) { // Portrait
			if (page >= 0 && page < portraitPages.size()) {
				currentPage = portraitPages.get(page);
			}
		} else { // Landscape
			if (page >= 0 && page < landscapePages.size()) {
				currentPage = landscapePages.get(page);
			}
		}
	}

	public final void setListener(DashboardEditorListener listener) {
		this.listener = listener;
	}
	
	public final void setActive(boolean active) {
		// Without a listener the flag is still stored, but no scaling, notifying or saving
		// happens.
		if (listener != null && this.active != active) {
			if (this.active) {
				// Leaving edit mode: recompute overlaps, notify and save the dashboard set
				currentPage.updateOverlaps();
				listener.onEditFinished();
				// The whole editor is saved under the current project's name, after listeners have
				// been told that editing finished.
				DashboardStore.saveDashboardSet(ElleRenApplication.getProject().getName(), this);
			} else {
				// Entering edit mode: scale permanently to the author size,
				// repaint everything and clear the selection
				this.currentPage.applyPermanentScale(authorWidth, authorHeight);
				this.currentPage.invalidateAll();
				// Clearing the selection means no handle is drawn on the first edit frame.
				selectedComponent = null;
				listener.onEditStarted();
			}
		}
		this.active = active;
	}
	
	public final boolean isActive() {
		return active;
	}
	
	/**
	 * Returns the last component of the current page that contains the point,
	 * or the selected component while it is in text position edit mode
	 * 
	 * @param x
	 * @param y
	 */
	private synchronized DashboardComponent getObjectAtPoint2(float x, float y) {
		
		// In text edit mode every touch goes to the selected component, wherever the point is.
		if (selectedComponent != null && selectedComponent.isTextHighlighted()) {
			Log.d(TAG, "getObjectAtPoint() returning existing component, as in text pos edit mode");
			return selectedComponent;
		}
		
		DashboardComponent last = null;
		
		if (currentPage != null) {
			// Later entries overwrite earlier hits, so the component nearest the end of the list
			// wins; bringToFront moves a component to that end.
			for (DashboardComponent c : currentPage.getComponents()) {
				if (c.contains(x, y)) {
					last = c;
				}
			}
		}
		
		if (last != null) {
			Log.d(TAG, "getObjectAtPoint() returning new component");
			// A newly picked component starts with its text highlight off, so touches move the
			// component itself.
			last.setTextHighlight(false);
		}
		
		return last;
	
	}
	
	@Override
	public final boolean isEnabled() {
		
		// Each call clears the selection as a side effect before reporting that the editor is
		// enabled.
		selectedComponent = null;
		return true;
	
	}
	
	public final DashboardComponent getSelectedComponent() {
		
		return selectedComponent;
	
	}
	
	public final void setSelectedComponent(DashboardComponent selectedObject) {
		
		this.selectedComponent = selectedObject;
	
	}
	
	public final DashboardPage getCurrentPage() {
		
		return currentPage;
	
	}
	
	public final void draw(Canvas canvas, int canvasWidth, int canvasHeight) {

		// draw the grid and select handle(s) for Dashboard Authoring
		if (selectedComponent != null) {
			// The selection handle is drawn before the grid, so the grid is painted over it.
			currentPage.getScaleHelper().drawHandle(canvas, selectedComponent.getX(), selectedComponent.getY(), selectedComponent.getRight(), selectedComponent.getBottom());
		}
		currentPage.getScaleHelper().drawGrid(canvas, canvasWidth, canvasHeight);
	}

	/**
	 * Get size and position of a touched object
	 */
	@Override
	public final Bounds getBounds(Object obj) {
		DashboardComponent selectedObject = (DashboardComponent) obj;
		Bounds metrics;
		// In text mode the bounds are the unit rectangle 0,0 to 1,1, not the component's
		// rectangle.
		if (selectedComponent != null && selectedComponent.isTextHighlighted()) {
			Log.d(TAG, "getObjectSizeAndPosition returning metrics for text");
			metrics = new Bounds(0, 0, 1.0f, 1.0f);
		} else {
			Log.d(TAG, "getObjectSizeAndPosition returning metrics for component");
			metrics = new Bounds(selectedObject.getX(), selectedObject.getY(), selectedObject.getRight(), selectedObject.getBottom());
		}
		return metrics;
	}

	@Override
	public final Object hitTest(float positionX, float positionY) {
		if (currentPage == null) {
			return null;
		}
		// Only resize handles count here, and the first match in list order wins, unlike findAt,
		// which takes the last.
		for (DashboardComponent component : currentPage.getComponents()) {
			if (component.inHandle(positionX, positionY)) {
				return component;
			}
		}
		return null;
	}

	@Override
	public final void onPress(Object object, float positionX, float positionY) {
		DashboardComponent obj = (DashboardComponent) object;
		// The press offset from the component's top-left is passed to resize without grid
		// snapping; in text mode no resize happens, but the component is still selected.
		if (selectedComponent == null || !selectedComponent.isTextHighlighted()) {
			obj.resize(positionX - obj.getX(), positionY - obj.getY(), false);
		}
		selectedComponent = obj;
	}

	@Override
	public final Object findAt(float positionX, float positionY) {
		
		return getObjectAtPoint2(positionX, positionY);
	
	}
	
	@Override
	public final void onDrag(Object object, float positionX, float positionY) {
		DashboardComponent obj = (DashboardComponent) object;
		if (selectedComponent == null || !selectedComponent.isTextHighlighted()) {
			// Like onPress, but both coordinates are snapped to the grid before the offset is
			// taken.
			obj.resize(currentPage.getScaleHelper().snapToGrid(positionX) - obj.getX(), currentPage.getScaleHelper().snapToGrid(positionY) - obj.getY(), true);
		}
	}

	@Override
	public final void onMove(Object object, float positionX, float positionY) {
		DashboardComponent obj = (DashboardComponent) object;
		
		if (selectedComponent != null && selectedComponent.isTextHighlighted()) {
			Log.d(TAG, "setting text position");
			selectedComponent.setTextPosition(positionX, positionY);
		} else {
			Log.d(TAG, "setting component position");
			// Clamping keeps at least half of the component on the author canvas while it is being
			// dragged.
			obj.setPosition(clampX(positionX, obj), clampY(positionY, obj));
		}
		
		selectedComponent = obj;
		
	}
	
	@Override
	public final void onRelease(Object object, float newX, float newY) {
		
		DashboardComponent obj = (DashboardComponent) object;
		
		if (selectedComponent != null && selectedComponent.isTextHighlighted()) {
			Log.d(TAG, "snap text position");
			selectedComponent.setTextPosition(newX, newY);
		} else {
			Log.d(TAG, "snap object position");
			float newXClamped = clampX(newX, obj);
			float newYClamped = clampY(newY, obj);
			// Clamping happens first and snapping second, so the final position lies on the grid.
			obj.setPosition(currentPage.getScaleHelper().snapToGrid(newXClamped), currentPage.getScaleHelper().snapToGrid(newYClamped));
		}
		
	}
	
	// 0 selects the portrait pages, anything else the landscape pages
	public final void setPageSet(int index) {
		
		// currentPage is not changed here; call selectPage afterwards to pick a page from the new
		// set.
		this.pageSet = index;
		
	}
	
	public final List<DashboardPage> getPages() {
		
		return pageSet == 0?portraitPages:landscapePages;
		
	}
	
	public final List<DashboardPage> getPortraitPages() {
		
		return portraitPages;
		
	}
	
	public final List<DashboardPage> getLandscapePages() {
		
		return landscapePages;
		
	}
	
	/**
	 * Both sides must exceed 100 or the call is ignored. A taller-than-wide size rescales only
	 * portrait pages; a square or wider size rescales only landscape pages. For example, 480x800
	 * rescales portrait pages, skipping any already authored at exactly 480x800.
	 */
	public final void setAuthorSize(int newWidth, int newHeight) {
		
		// 100 is a minimum for dimensions
		if (newWidth > 100 && newHeight > 100) {

			authorWidth = newWidth;
			authorHeight = newHeight;
			
			if (newHeight > newWidth) {
				for (DashboardPage dp : portraitPages) {
					if (!dp.matchesAuthorSize(newWidth, newHeight)) {
						dp.applyDisplayScale(newWidth, newHeight);
					}
				}
			} else {
				for (DashboardPage dp : landscapePages) {
					if (!dp.matchesAuthorSize(newWidth, newHeight)) {
						dp.applyDisplayScale(newWidth, newHeight);
					}
				}
			}
		}
	}

	/**
	 * The page's orientation comes from its model, and the page is appended to the matching list.
	 * A DashboardException from building the page is passed on to the caller.
	 */
	public final void addPage(DashboardModel model) throws DashboardException {
		final GaugeRegistry gaugeRegistry = GaugeRegistry.INSTANCE;
		DashboardPage newPage = new DashboardPage(model, gaugeRegistry);
		if (newPage.isPortrait()) {
			portraitPages.add(newPage);
		} else {
			landscapePages.add(newPage);
		}
	}
	
	public final DashboardPage addPageAfter(DashboardPage page) {
		DashboardPage newPage;
		// The fields start at 0, so this throws until setAuthorSize has accepted a size.
		if (authorWidth <= 0 || authorHeight <= 0) {
			// The author canvas size must be set before new pages are added
			throw new AndroidRuntimeException("Trying to add new dashboard without valid author (containing View) dimensions");
		}
		// For example, with an 800x480 author size and a portrait page, the new page is 480x800.
		if (page.isPortrait()) {
			// Portrait pages always get portrait dimensions, whatever the current orientation
			if (authorWidth < authorHeight) {
				newPage = new DashboardPage(authorWidth, authorHeight);
			} else {
				newPage = new DashboardPage(authorHeight, authorWidth);
			}
			// The new page goes right after the given page; if that page is not in the list,
			// indexOf gives -1 and the new page goes first.
			portraitPages.add(portraitPages.indexOf(page) + 1, newPage);
		} else {
			if (authorWidth > authorHeight) {
				newPage = new DashboardPage(authorWidth, authorHeight);
			} else {
				newPage = new DashboardPage(authorHeight, authorWidth);
			}
			landscapePages.add(landscapePages.indexOf(page) + 1, newPage);
		}
		selectedComponent = null;
		return newPage;
	}
	
	public final void removePage(DashboardPage page) {
		if (page.isPortrait()) {
			portraitPages.remove(page);
		} else {
			landscapePages.remove(page);
		}
	}

	public final int indexOfPage(DashboardPage page) {
		if (page.isPortrait()) {
			return portraitPages.indexOf(page);
		} else {
			return landscapePages.indexOf(page);
		}
	}
	
	/**
	 * Limits x to between minus half the width and authorWidth minus half the width. With width
	 * 100 and authorWidth 800, -80 becomes -50 and 790 becomes 750.
	 */
	private float clampX(float positionX, DashboardComponent obj) {
		positionX = positionX < -obj.getWidth() / 2 ? -(obj.getWidth() / 2) : positionX;
		positionX = positionX > authorWidth - obj.getWidth() / 2 ? authorWidth
				- obj.getWidth() / 2 : positionX;
		return positionX;
	}

	/**
	 * The vertical version of clampX, using the height and authorHeight.
	 */
	private float clampY(float positionY, DashboardComponent obj) {
		positionY = positionY < -obj.getHeight() / 2 ? -(obj.getHeight() / 2) : positionY;
		positionY = positionY > authorHeight - obj.getHeight() / 2 ? authorHeight
				- obj.getHeight() / 2 : positionY;
		return positionY;
	}

}
