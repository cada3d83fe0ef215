/*
 * Drives an SVG gauge design from one or more gauges: each gauge gets a GaugeRenderer, and the
 * path, text and arc callbacks go to the renderer chosen by a "_gN" suffix on the element id,
 * while ids without one go to the first renderer. Before each draw the renderers take fresh values
 * from their data sources, and design properties either reach a renderer, set the cell count or
 * fall through to SvgComponent.
 */
package com.elleren.dashboard.component;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.elleren.dashboard.DashboardException;
import com.elleren.dashboard.gauge.GaugeRenderer;
import com.elleren.dashboard.persistence.ComponentModelBase;
import com.elleren.dashboard.persistence.GaugeComponentModel;
import com.elleren.dashboard.persistence.TextAttributes;
import com.elleren.ecu.EcuSession;
import com.elleren.h.lookup.GaugeRegistry;
import com.elleren.gauge.Gauge;
import com.elleren.gauge.GaugeBase;
import com.trevorpage.tpsvg.k;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GaugeComponent extends SvgComponent {

    /**
     * Two-slot buffer that receives a text element's x and y offset; it is reused on every text
     * callback.
     */
    private final float[] offsetBuffer = new float[2];

	/**
	 * Reset to 1 whenever the design or the variables change; only the numberOfGaugeDefsUsed
	 * property raises it.
	 */
	private int cellCount = 1;

	/**
	 * One renderer per gauge, in setVariables order, so list index N serves ids ending in "_gN".
	 */
	private List<GaugeRenderer> renderers;

	@Override
	public final GaugeBase getPrimaryVariable(EcuSession ecu) {
		return ecu.getProfileCatalog().getGauges().get(0);
	}

	public GaugeComponent() {
	}

	/**
	 * Every saved name is resolved through GaugeRegistry; a single unknown name aborts
	 * construction with DashboardException rather than building a component with fewer renderers.
	 */
	public GaugeComponent(GaugeComponentModel model) throws DashboardException {
		super(model);

		List<Gauge> gauges = new ArrayList<Gauge>();
		for(String definitionName: model.getSourceVariableNames()) {
			Gauge gauge = GaugeRegistry.findGauge(definitionName);
			if(gauge == null) {
				throw new DashboardException("Can't create gauge because provider can't serve definition");
			}
			gauges.add(gauge);
		}
		setVariables(gauges);
	}

	/**
	 * The two gauges become renderers 0 and 1, matching ids ending in "_g0" and "_g1"; the
	 * component starts at (10, 10) with a 200 by 200 box.
	 */
	public static GaugeComponent createDefault() {
		Gauge throttle = GaugeRegistry.findGauge("throttleGauge");
		Gauge clt = GaugeRegistry.findGauge("cltGauge");
		List<Gauge> gauges = new ArrayList<Gauge>();
		gauges.add(throttle);
		gauges.add(clt);

		GaugeComponent component = new GaugeComponent();
		component.setDesignResource("gauge_circular_analogue_4aa.svg");
		component.setVariables(gauges);
		component.setPosition(10, 10);
		component.resize(200, 200, true);
		return component;
	}

	@Override
	public final void draw(Canvas canvas) {
		// Pushes each renderer's current source value in before the SVG is drawn, so the shown
		// values belong to this frame; renderers without a data source keep their last value.
		for(GaugeRenderer renderer: renderers) {
			if(renderer.getDataSource() != null) {
				GaugeRenderer.isVisible();
				// refresh the displayed text from the data source
				renderer.setValue(renderer.getDataSource().getValue());
			}
		}

		super.draw(canvas);
	}

	@Override
	public final void setVariables(List<? extends GaugeBase> variable) {
		List<String> labels = new ArrayList<String>();
		renderers = new ArrayList<GaugeRenderer>();
		for(GaugeBase variableName: variable) {
			renderers.add(new GaugeRenderer(this, (Gauge) variableName));
			labels.add(variableName.getTranslatedName());
		}
		cellCount = 1;

		svgDocument.a(this);
		markDirty();

		model.setSourceVariableNames(labels);
	}

	@Override
	public final List<GaugeBase> getVariables() {
		List<GaugeBase> list = new ArrayList<GaugeBase>();
		for(GaugeRenderer renderer: renderers) {
			list.add(renderer.getConfig());
		}
		return list;
	}

	@Override
	public final void setDesignResource(String designResource) {
        super.setDesignResource(designResource);
		cellCount = 1;

		// Note that setting model.design is implicit in the parent implementation.
		svgDocument.a(this);
		markDirty();
	}

	@Override
	public final boolean hasCustomHitTest() {
		// Only the first renderer is consulted: with no renderers this reports a custom hit test,
		// otherwise it has that renderer check its text and reports none.
		Iterator<GaugeRenderer> iterator = renderers.iterator();
		if(!iterator.hasNext()) {
			return true;
		}
		iterator.next().checkTextChanged();
		return false;
	}

	@Override
	public final boolean applyPathAnimation(String id, int animId, Path path, Matrix matrix, Paint defaultPaint) {
		int i = findRendererIndex(id);

		if(i >= 0) {
			return renderers.get(i).applyPathAnimation(id, animId, path, matrix);
		}

		return false;
	}

	@Override
	public final boolean applyTextAnimation(String id, int animId, Matrix matrix, Paint defaultPaint,
			k tpsvg, float pathSize, float pathOffset) {

		// selectedText is set together with textHighlighted in setTextHighlight, so it is non-null
		// whenever this test reaches the equals call.
		if(textHighlighted && selectedText.equals(id)) {
			defaultPaint.setColor(-0x100);
		}

		if(model.getTextAttributes() != null && model.getTextAttributes().containsKey(id)) {
			TextAttributes e = model.getTextAttributes().get(id);
			// The user-moved offset goes into the matrix before the renderer adds its own
			// transform.
			e.getOffset(offsetBuffer);
			matrix.postTranslate(offsetBuffer[0], offsetBuffer[1]);
		}

		int i = findRendererIndex(id);

		if(i >= 0) {
			return renderers.get(i).applyTextAnimation(id, animId, matrix, defaultPaint, tpsvg, pathSize, pathOffset);
		}

		return false;
	}

	@Override
	public final boolean addArcSegment(String id, Path developmentPath,
			float controlSpan, float controlRatio, RectF boundingRect) {

		int i = findRendererIndex(id);

		if(i >= 0) {
			return renderers.get(i).addArcSegment(id, developmentPath, controlSpan, controlRatio, boundingRect);
		}

		return false;
	}

	@Override
	public final void setProperty(String key, String stringValue) {
		if(key == null || key.isEmpty()) {
			return;
		}

		// Keys such as "needle_g1" (one character after "_g") go only to the renderer of that
		// index and never reach the superclass, even when no renderer has that index.
		if(key.substring(0, key.length() - 1).endsWith("_g")) {
			int i = findRendererIndex(key);

			if(i >= 0) {
				renderers.get(i).applyParameter(key, stringValue);
			}
		}
		else if(renderers == null || ! renderers.get(0).applyParameter(key, stringValue)) {
			float floatValue = 0;
			try {
				floatValue = Float.parseFloat(stringValue);
			}
			catch (NumberFormatException e) {}

			if(key.startsWith("numberOfGaugeDefsUsed")) {
				// Zero, including an unparseable value, gives one cell; other values round, so
				// "2.6" gives 3.
				cellCount= Math.round(floatValue == 0 ? 1 : floatValue);
			}
			else {
				super.setProperty(key, stringValue);
			}
		}
	}

	// The renderer index is the last character of ids ending in "_g" plus one character.
	private int findRendererIndex(String id) {
		// Unsuffixed ids and non-digit suffixes keep index 0, the first renderer. Example:
		// "needle_g1" gives 1, returned with at least two renderers and -1 otherwise.
		int index = 0;
		if(id.substring(0, id.length() - 1).endsWith("_g")) {
			try {
				index = Integer.parseInt(id.substring(id.length() - 1));
			}
			catch (NumberFormatException e) {}
		}
		if(renderers != null) {
			return index < renderers.size() ? index : -1;
		}
		return -1;
	}

	@Override
	public final int getCellCount() {
		return cellCount;
	}

	@Override
	protected final ComponentModelBase createModel() {
		return new GaugeComponentModel();
	}

	@Override
	public final String getResourceFolder() {
		return "svg_gauges";
	}

	@Override
	public final DashboardComponent copy() {
		// Returns null when a saved variable name no longer resolves in GaugeRegistry.
		GaugeComponent copy = null;

		try {
			copy = new GaugeComponent(new GaugeComponentModel((GaugeComponentModel) model));
		}
		catch (DashboardException e) {
		}

		return copy;
	}
}
