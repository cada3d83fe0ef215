package com.elleren.dashboard.editor;

import android.graphics.Rect;
import android.graphics.Region;

import com.elleren.dashboard.DashboardException;
import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.dashboard.pager.LightingOverlay;
import com.elleren.dashboard.persistence.ComponentModelBase;
import com.elleren.dashboard.persistence.DashboardModel;
import com.elleren.dashboard.persistence.DashboardModel.BackgroundType;
import com.elleren.dashboard.widget.SnapGridOverlay;
import com.elleren.h.lookup.GaugeRegistry;
import com.elleren.log.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * Class to represent a dashboard page. This is the container class model for all of
 * the components that make a dashboard page
 * 
 */
public final class DashboardPage {
	
	private final DashboardModel model;
	
	@com.google.gson.annotations.Expose
	private final transient List<DashboardComponent> components = new CopyOnWriteArrayList<DashboardComponent>();

	@com.google.gson.annotations.Expose
	private final LightingOverlay interactionHandler;
	
	@com.google.gson.annotations.Expose
	private final SnapGridOverlay scaleHelper;
	
	/**
	 * Set by any change that needs repainting; read and cleared by consumeDirty.
	 */
	private transient boolean dirty;

	/**
	 * Create new DashboardPage from a model
	 * @param model
	 * @param gaugeRegistry 
	 * @throws DashboardException 
	 */
	public DashboardPage(DashboardModel model, GaugeRegistry gaugeRegistry) throws DashboardException {
		
		// Components the registry cannot build (null) are skipped. They are then missing from the
		// page and are dropped from the model by the next toModel().
		for (ComponentModelBase component : model.getComponents()) {
			DashboardComponent transientComponent = component.getComponent(gaugeRegistry);
			if (transientComponent != null) {
				addComponent(transientComponent);
			}
		}
		this.model = model;
		this.interactionHandler = new LightingOverlay(this.model);
		this.scaleHelper = new SnapGridOverlay(this.model);
		this.dirty = true;
		// addComponent marks every component for full redraw. This pass reduces the marks to the
		// components that overlap.
		updateOverlaps();
}

	/**
	 * Create new blank dashboard page (eg for adding a new page)
	 * @param authorWidth 
	 * @param authorHeight 
	 */
	public DashboardPage(int authorWidth, int authorHeight) {
		// Blank page: the grid starts at SnapGridOverlay.handleInset. Later display scaling is
		// measured against the author size given here.
		this.model = new DashboardModel();
		this.interactionHandler = new LightingOverlay(this.model);
		this.scaleHelper = new SnapGridOverlay(this.model);
		this.scaleHelper.setGridIntervalDip(SnapGridOverlay.handleInset);
		this.dirty = true;
		this.model.setAuthorWidth(authorWidth);
		this.model.setAuthorHeight(authorHeight);
	}
		
	/**
	 * Return the model containing persistent data for the page, rebuilt from
	 * the current components
	 */
	public final DashboardModel toModel() {
		// Rebuilt from scratch, so the saved order is the list order, which bringToFront changes.
		model.getComponents().clear();
		for (DashboardComponent c : components) {
			ComponentModelBase cm = c.getModel();
			model.addComponent(cm);
		}
		return model;
	}
	
	/**
	 * Return a read-only collection of DashboardComponents that comprise this
	 * page
	 */
	public final Collection<DashboardComponent> getComponents() {
		// A read-only view, not a copy, so it reflects later additions and removals.
		return Collections.unmodifiableList(components);
	}
	
	/**
	 * Get the filename of the background image for this page
	 */
	public final String getBackgroundResource() {
		return model.getBackgroundResource();
	}
	
	/**
	 * Set the filename of the background image for this page
	 * @param resource
	 */
	public final void setBackgroundResource(String resource) {
		model.setBackgroundResource(resource);
		dirty = true;
	}
	
	/**
	 * returns the current value of the dirty flag, and resets it to false
	 */
	public final boolean consumeDirty() {
		// Read and clear in one step, so each change is reported once.
		boolean val = dirty;
		dirty = false;
		return val;
	}
	
	/**
	 * Add a component to the page
	 * @param c
	 */
	public final void addComponent(DashboardComponent c) {
		components.add(c);
		// Stays marked until the next updateOverlaps recomputes the mark.
		c.setOverlapping(true);
	}
	
	/**
	 * Returns boolean indicating whether the page's design-time
	 * authoring screen size matches the height and width supplied
	 * 
	 * @param newWidth
	 * @param newHeight
	 */
	public final boolean matchesAuthorSize(int newWidth, int newHeight) {
		return model.getAuthorHeight() == newHeight && model.getAuthorWidth() == newWidth;
	}
	
	/**
	 * Scale sizes and locations of components for display at the given
	 * width and height, without changing the authored dimensions
	 * @param newWidth
	 * @param newHeight
	 */
	public final void applyDisplayScale(int newWidth, int newHeight) {
		
		float chosenScale = 1;
		
		// 10 pixel minimum
		if (newWidth > 10 && newHeight > 10 && newWidth != model.getAuthorWidth() && newHeight != model.getAuthorHeight()) {
			// Only when both sides exceed 10 and both differ from the author size. The scale is
			// then rounded down to a whole grid step. Example: author 480x800, grid 20, new
			// 720x1280 gives min(1.5, 1.6) = 1.5, grid 30, scale 1.5. New 500x900 gives 1.04, grid
			// 20, scale 1.0.
			float authorScale = Math.min((float) newWidth / (float) model.getAuthorWidth(), (float) newHeight / (float) model.getAuthorHeight());
			int newGrid = (int) (authorScale * model.getSnapGridIntervalDip());
			chosenScale = (float) newGrid / model.getSnapGridIntervalDip();
		}
		DebugLog.getInstance().logDebug("applyDisplayScale: " + newWidth + " " + newHeight + ", chosen scale: " + chosenScale);
		// Models are scaled first, then components are told to pick up the new geometry.
		for (ComponentModelBase cm : model.getComponents()) {
			cm.scaleForDisplay(chosenScale);
		}
		for (DashboardComponent c : components) {
			c.refreshAll();
		}
	}
	
	/**
	 * Scale sizes and locations of components and grid to the given width and height
	 * permanently. This results in the author resolution information being lost
	 * @param newWidth
	 * @param newHeight
	 */
	public final void applyPermanentScale(int newWidth, int newHeight) {
		
		// First reverse any temporary display scaling:
		for (ComponentModelBase cm : model.getComponents()) {
			// Without this reset, the permanent scale would compound any display scale already
			// applied.
			cm.scaleForDisplay(1);
		}
		float chosenScale = 1;
		
		// 10 pixel minimum
		if (newWidth > 10 && newHeight > 10 && newWidth != model.getAuthorWidth() && newHeight != model.getAuthorHeight()) {
			float authorScale = Math.min((float) newWidth / (float) model.getAuthorWidth(), (float) newHeight / (float) model.getAuthorHeight());
			int newGrid = (int) (authorScale * model.getSnapGridIntervalDip());
			chosenScale = (float) newGrid / model.getSnapGridIntervalDip();
			DebugLog.getInstance().logDebug("applyPermanentScale: " + newWidth + " " + newHeight + ", chosen scale: " + chosenScale);
			for (ComponentModelBase cm : model.getComponents()) {
				cm.scaleActualDimensions(chosenScale);
			}
			// Grid, helper and author size change together, so matchesAuthorSize holds for the new
			// size and later display scaling starts from it.
			model.setSnapGridIntervalDip(newGrid);
			scaleHelper.setGridIntervalDip(model.getSnapGridIntervalDip());
			model.setAuthorWidth(newWidth);
			model.setAuthorHeight(newHeight);
		}
		// Runs even when nothing was scaled, so components pick up the reset above.
		for (DashboardComponent c : components) {
			c.refreshAll();
		}
	}
	
	public final LightingOverlay getInteractionHandler() {
		return interactionHandler;
	}
	
	/**
	 * Return the grid handler for this page
	 */
	public final SnapGridOverlay getScaleHelper() {
		return scaleHelper;
	}
	
	/**
	 * Marks every component whose hit bounds overlap those of an earlier
	 * component for full redraw, and clears the mark on the others
	 */
	protected final void updateOverlaps() {
		// Each component is checked only against those before it in list order, so the first is
		// never marked. Hit bounds are truncated to whole pixels.
		List<Region> overlaps = new ArrayList<Region>(); // collection of all hitboxes

		for (DashboardComponent child : components) {

			Rect hitBounds = new Rect((int)child.getActualLeft(), (int)child.getActualTop(),
					(int)child.getActualRight(), (int)(child.getActualBottom()));
			boolean overlapped = false;
			// Cleared first, so a component that no longer overlaps loses a stale mark.
			child.setOverlapping(false);

			for (Region oldHit : overlaps) {

				if (!oldHit.quickReject(hitBounds)) {
					overlapped = true; // this region overlaps a previous
					// one
					break;
				} 

			} // for old hit bounds

			if (overlapped) {
				child.setOverlapping(true);
			}
			overlaps.add(new Region(hitBounds));
		}
		
		dirty = true;
	}
	
	/**
	 * Forces full redraw of every component regardless of overlaps.
	 */
	protected final void invalidateAll() {
		
		for (DashboardComponent c : components) {
			c.setOverlapping(true);
		}
		this.dirty = true;
		
	}
	
	public final void bringToFront(DashboardComponent c) {
		
		// Moving it to the end makes it the last match in DashboardEditor's point lookup. Neither
		// overlaps nor the dirty flag are updated here.
		if (components.indexOf(c) >= 0) {
			components.remove(c);
			components.add(c);
		}
		
	}
	
	public final void removeComponent(DashboardComponent object) {
		
		components.remove(object);
		
	}
	
	public final void setSnapGridInterval(int number) {
		
		scaleHelper.setGridIntervalDip(number);
	
	}
	
	public final int getSnapGridInterval() {
		
		// The helper keeps the interval as a float; this rounds it to the nearest whole number.
		return Math.round(scaleHelper.getGridIntervalDip());
	
	}
	
	
	public final void setBackgroundType(BackgroundType type) {
		
		model.setBackgroundType(type);
		
	}
	
	public final BackgroundType getBackgroundType() {
		
		return model.getBackgroundType();
		
	}
	
	public final void setBackgroundColour(int argb) {
		
		model.setBackgroundColour(argb);
		
	}
	
	public final int getBackgroundColour() {
		
		return model.getBackgroundColour();
		
	}

	public final boolean isPortrait() {
		return model.isPortrait();
	}
	
}
