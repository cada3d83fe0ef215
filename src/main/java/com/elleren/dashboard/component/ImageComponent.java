/*
 * Shows one gauge as a histogram-style SVG design with a scrolling TrendTrace and a value grid
 * inside insets that come from design properties. setVariables, resize and refresh run
 * rebuildLayout, which recomputes the plot size, replaces the trace and picks the grid step, so
 * each starts a new, empty trace. During non-final resizes the trace and grid are skipped.
 */
package com.elleren.dashboard.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.pagesettings.PageUpdateListener;
import com.elleren.dashboard.persistence.ComponentModelBase;
import com.elleren.dashboard.persistence.HistogramComponentModel;
import com.elleren.ecu.EcuSession;
import com.elleren.h.lookup.GaugeRegistry;
import com.elleren.gauge.Gauge;
import com.elleren.gauge.GaugeBase;
import com.trevorpage.tpsvg.k;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ImageComponent extends SvgComponent {

    private static final String LOG_TAG = ImageComponent.class.getName();
    
    private static final float[] NICE_STEPS = new float[] {0.1F, 0.2F, 0.5F, 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000};

    /**
     * Read from the app resources when the class loads, so the application context must exist
     * before this class is first used.
     */
    private static final float MIN_LINE_SPACING = ElleRenApplication.getAppContext().getResources().getDimension(R.dimen.histogram_horizontal_line_spacing_minimum);

    private final DecimalFormat valueFormat;
	float valueSpan, plotWidth, plotHeight, firstGridValue; 
	Paint gridPaint;
	private float gridStepValue;
	private float valueStep;
	int trendLineColour = 0xFF5BB8DF;

	private volatile boolean drawingPaused = false;

	private TrendTrace trendTrace;

	private Gauge gauge;

	/**
	 * Design-unit margins set by the histogram inset properties and multiplied by scale wherever
	 * they become pixels; a change takes effect at the next rebuildLayout.
	 */
	private int insetLeft, insetRight, insetTop, insetBottom;

	public ImageComponent() {
        valueFormat = new DecimalFormat();
        valueFormat.setMaximumFractionDigits(1);
        valueFormat.setMaximumFractionDigits(1);
	}

	public ImageComponent(HistogramComponentModel model) {
		super(model);

		List<Gauge> variables = new ArrayList<Gauge>();
		for(String variableName: model.getSourceVariableNames()) {
			variables.add(GaugeRegistry.findGauge(variableName));
		}

        valueFormat = new DecimalFormat();
		setVariables(variables);
		drawingPaused = false;
	}

	public static ImageComponent createDefault() {
		Gauge clt = GaugeRegistry.findGauge("throttleGauge");
		List<Gauge> gauges = new ArrayList<Gauge>();
		gauges.add(clt);

		ImageComponent component = new ImageComponent();
		component.setDesignResource("histogram_1.svg");
		component.setVariables(gauges);
		component.setPosition(250, 250);
		component.resize(500, 200, true);
		((HistogramComponentModel) component.getModel()).setTrendLineColour(0xFF5BB8DF);
		return component;
	}

	/**
	 * Draws the SVG design, then the trend trace and its grid inside the insets.
	 */
	@Override
	public final void draw(Canvas canvas) {
		super.draw(canvas);

		canvas.save();
		canvas.translate(getActualLeft() + (int) (insetLeft * scale), getActualTop() + (int) (insetTop * scale));

		if (! drawingPaused && trendTrace != null) {
			// Holds the trace's lock, which resize and refresh also take around rebuildLayout.
			synchronized (trendTrace) {
				trendTrace.draw(canvas);
	
				// Horizontal lines run from firstGridValue up to the maximum, valueStep apart.
				// Example: minimum 0, maximum 100, plotHeight 150 and step 20 give lines at values
				// 0, 20, ..., 100 at y 0, 30, ..., 150.
				for (float i = firstGridValue; i <= gauge.getMaximum().floatValue(); i += valueStep) {
					float y = (plotHeight / valueSpan) * (i - gauge.getMinimum().floatValue());
					canvas.drawLine(0, y, plotWidth, (plotHeight / valueSpan) * (i - gauge.getMinimum().floatValue()), gridPaint);
				}
	
				// Vertical lines use the same pixel spacing as the horizontal ones, 20 × 150 / 100
				// = 30 in the example above, so the grid cells are square.
				for (float i = 0; i < plotWidth; i += gridStepValue * (plotHeight / valueSpan)) {
					canvas.drawLine(i, 0, i, plotHeight, gridPaint);
				}
			}
		}

		canvas.restore();
	}

	@Override
	public final void resize(float newWidth, float newHeight, boolean finalSize) {
		super.resize(newWidth, newHeight, finalSize);

		// Rough resizes pause the trace and grid; the final resize resumes them.
		drawingPaused  = !finalSize;

		// Before setVariables has run there is no trace and no gauge to lay out, so only the size
		// is stored.
		if(trendTrace != null) {
			synchronized(trendTrace) {
				rebuildLayout();
			}
		}
	}

	@Override
	public final void refresh() {
		synchronized (trendTrace) {
			rebuildLayout();
		}
	}

	private void rebuildLayout() {
		// A zero side falls back to 100 by 100, so the plot and the trace's bitmap are never built
		// with a zero size.
		if(model.getWidth() == 0 || model.getHeight() == 0) {
			model.setWidth(100);
			model.setHeight(100);
		}

		// Example: width 500, insets left 20 and right 10, scale 2 gives 500 - 60 = 440 pixels.
		plotWidth = model.getWidth() - ((insetRight + insetLeft) * scale);
		plotHeight = model.getHeight() - ((insetTop + insetBottom) * scale);

		trendTrace = new TrendTrace(Math.round(plotWidth), Math.round(plotHeight), 
				gauge, ((HistogramComponentModel) model).getTrendLineColour());
		gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(0x30ffffff);
		
		// Pre compute these to save some cycles
		valueSpan = Math.max(gauge.getMaximum().floatValue() - gauge.getMinimum().floatValue(), gauge.getMinimum().floatValue() - gauge.getMaximum().floatValue());
		computeGrid();
	}

	@Override
	public final void setProperty(String key, String stringValue) {
		// A value that doesn't parse becomes 0, and insets are truncated, so "12.7" sets 12.
		float floatValue = 0;
		try {
			floatValue = Float.parseFloat(stringValue);
		}
		catch (NumberFormatException e) {}

		if(key.equals("histogramInsetTop")) {
			insetTop = (int) floatValue;
		}
		else if(key.equals("histogramInsetRight")) {
			insetRight = (int)  floatValue;
		}
		else if(key.equals("histogramInsetBottom")) {
			insetBottom = (int) floatValue;
		}
		else if(key.equals("histogramInsetLeft")) {
			insetLeft = (int) floatValue;
		}
		else {
			super.setProperty(key, stringValue);
		}
	}

	@Override
	public final boolean applyPathAnimation(String id, int animationId, Path path, Matrix matrix, Paint paint) {
		return false;
	}

	@Override
	public final boolean applyTextAnimation(String id, int animationId, Matrix matrix, Paint paint,
			k tpsvg, float pathSize, float pathOffset) {

		final int len = tpsvg.d;
		// Clears the document's text buffer f first; the upper and lower value ids and any ids not
		// listed stay empty. Both function-text ids get the gauge's value text and
		// "_animvaluetext" gets the trace value in valueFormat; the result is false in every case.
		tpsvg.f.setLength(0);

		if (id.equals("_animfunctext")) {
			tpsvg.f.append(gauge.getValueText());
		}
		if (id.equals("_animfunctextline1")) {
			tpsvg.f.append(gauge.getValueText());
		} else if (id.equals("_animuppervalue")) {
			// left empty
		} else if (id.equals("_animlowervalue")) {
			// left empty
		} else if (id.equals("_animvaluetext")) {
			tpsvg.f.append(valueFormat.format(trendTrace.getValue()));
		}

		return false;
	}

	@Override
	public final boolean addArcSegment(String id, Path arc, float controlSpan, float controlRatio, RectF oval) {
		return false;
	}

	@Override
	public final boolean hasCustomHitTest() {
		return false;
	}

	@Override
	public final List<GaugeBase> getVariables() {
		List<GaugeBase> gaugeNames = new ArrayList<GaugeBase>();
		gaugeNames.add(gauge);

		return gaugeNames;
	}

	@Override
	public final int getCellCount() {
		return 1;
	}

	@Override
	public final void setVariables(List<? extends GaugeBase> variableNames) {
		// Only the first gauge is used. Minimum and maximum fraction digits both come from
		// getTotalDigits, so with 2 a value of 12.5 reads "12.50".
		gauge = (Gauge) variableNames.get(0);
		valueFormat.setMaximumFractionDigits(gauge.getTotalDigits());
		valueFormat.setMinimumFractionDigits(gauge.getTotalDigits());

		svgDocument.a(this);

		List<String> labels = new ArrayList<String>();
		labels.add(gauge.getTranslatedName());

		model.setSourceVariableNames(labels);

		rebuildLayout();
        
	}

	@Override
	public final GaugeBase getPrimaryVariable(EcuSession ecu) {
		return ecu.getProfileCatalog().getGauges().get(0);
	}

	@Override
	public final DashboardComponent copy() {
		// Builds the copy from a new HistogramComponentModel made from this one, which resolves
		// the gauge again by name.
		return new ImageComponent(new HistogramComponentModel((HistogramComponentModel) model));
	}

	@Override
	protected final ComponentModelBase createModel() {
		return new HistogramComponentModel();
	}

	@Override
	public final void bindView(final ViewGroup panel, final Context context,
			final PageUpdateListener pageUpdateListener) {

		// Snapshots the model's trend colour; releaseView later writes whatever trendLineColour
		// holds back to both the model and the live trace.
		trendLineColour = ((HistogramComponentModel) model).getTrendLineColour();
		panel.findViewById(R.id.histogram_trend_color_row).setVisibility(View.VISIBLE);
		final View button = panel.findViewById(R.id.histogram_trend_color);
		button.setBackgroundColor(((HistogramComponentModel) model).getTrendLineColour());
		button.setOnClickListener(new ColorPickerClickListener(this, context, button));
	}

	@Override
	public final void releaseView() {
		((HistogramComponentModel) model).setTrendLineColour(trendLineColour);
		trendTrace.setColor(trendLineColour);
	}

	@Override
	public final String getResourceFolder() {
		return "svg_histograms";
	}
    
    // Picks the smallest step whose grid lines are at least the minimum spacing apart.
    private void computeGrid() {
        float span = Math.max(gauge.getMaximum().floatValue() - gauge.getMinimum().floatValue(), gauge.getMinimum().floatValue() - gauge.getMaximum().floatValue());
        valueStep = NICE_STEPS[NICE_STEPS.length - 1];
        float mesh = getHeight() - ((insetTop + insetBottom) * scale);
        for(float ns: NICE_STEPS) {
            // The threshold is how many value units one minimum line spacing covers. Example:
            // spacing 20 px, plot height 200 px and span 100 give 10, and since the test is strict
            // the chosen step is 20, not 10; if no step is large enough, 20000 stays.
            if(ns > MIN_LINE_SPACING / mesh * span) {
                valueStep = ns;
                break;
            }
        }

        // Rounds the minimum up to a multiple of the step: minimum 5 with step 20 gives 20.
        firstGridValue = (float) (Math.ceil(gauge.getMinimum().floatValue() / valueStep) * valueStep);
        gridStepValue = valueStep;
    }
}
