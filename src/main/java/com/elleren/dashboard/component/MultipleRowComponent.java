/*
 * Draws a grid of status indicators from one SVG design by repeating its "pointergroup" once per
 * cell. setVariables wraps each gauge in an IndicatorRenderer, in list order, and stores the gauge
 * names in the model so the model constructor can rebuild the list. drawPointers walks the grid
 * row by row and advances the shared cellIndex, which the path and text animation callbacks read
 * to pick the renderer for the current cell. The grid size comes from a fixed table of row and
 * column pairs. applyOption writes a pair to the model, bindView preselects the matching spinner
 * entry, and releaseView commits the spinner's position.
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
import android.widget.Spinner;

import com.dtadroid.R;
import com.elleren.dashboard.gauge.IndicatorRenderer;
import com.elleren.dashboard.pagesettings.PageUpdateListener;
import com.elleren.dashboard.pagesettings.RepeatXYAdapter;
import com.elleren.dashboard.persistence.ComponentModelBase;
import com.elleren.dashboard.persistence.IndicatorComponentModel;
import com.elleren.ecu.EcuSession;
import com.elleren.h.lookup.GaugeRegistry;
import com.elleren.gauge.GaugeBase;
import com.elleren.gauge.StatusGauge;
import com.trevorpage.tpsvg.k;

import java.util.ArrayList;
import java.util.List;

public final class MultipleRowComponent extends SvgComponent
{
    private List<IndicatorRenderer> bindings;
    private int cellIndex;

    @Override
    public final GaugeBase getPrimaryVariable(EcuSession session)
    {
        // The primary variable is the first status gauge in the session's profile catalog,
        // whatever gauges are bound.
        return session.getProfileCatalog().getStatusGauges().get(0);
    }

    /**
     * Each entry is {rows, columns}, and its index is the spinner position. Option 3, for example,
     * gives a 2 x 2 grid of 4 cells.
     */
    private static byte[][] rowColumnOptions = new byte[][] {
            new byte[] {1, 1},
            new byte[] {1, 2},
            new byte[] {2, 1},
            new byte[] {2, 2},
            new byte[] {4, 4}};
    Spinner repeatSpinner;

    boolean initializing = true;

    /**
     * Needs at least four output channels in the registry. setDesignResource must run before
     * setVariables, because setVariables calls into svgDocument, which the default constructor
     * leaves unloaded.
     */
    public static MultipleRowComponent createDefault()
    {
        StatusGauge status1 = GaugeRegistry.getAllOutputChannels().get(0);
        StatusGauge status2 = GaugeRegistry.getAllOutputChannels().get(1);
        StatusGauge status3 = GaugeRegistry.getAllOutputChannels().get(2);
        StatusGauge status4 = GaugeRegistry.getAllOutputChannels().get(3);
        List<StatusGauge> statuses = new ArrayList<StatusGauge>();
        statuses.add(status1);
        statuses.add(status2);
        statuses.add(status3);
        statuses.add(status4);
        MultipleRowComponent rebuiltComponent = new MultipleRowComponent();
        rebuiltComponent.setDesignResource("indicator_1.svg");
        rebuiltComponent.setVariables(statuses);
        rebuiltComponent.setPosition(250, 130);
        // With the default PRESERVE constraint, the 200 height is replaced by 500 divided by the
        // design's aspect ratio.
        rebuiltComponent.resize(500, 200, true);
        return rebuiltComponent;
    }

    @Override
    protected final int getCellWidth()
    {
        // The cast applies to getWidth() before the integer division, so any remainder is dropped.
        // A width of 501 with 2 columns gives 250.
        return (int) getWidth() / model.getColumns();
    }

    @Override
    protected final int getCellHeight()
    {
        return (int) getHeight() / model.getRows();
    }

    public MultipleRowComponent()
    {
        // The superclass constructor has already created the model, so option 0 makes a new
        // component a single 1 x 1 cell.
        applyOption(0);
    }

    public MultipleRowComponent(IndicatorComponentModel model)
    {
        super(model);
        List<GaugeBase> gauges = new ArrayList<GaugeBase>();
        // Gauges are looked up by their saved names in the order they were stored, which keeps
        // each name paired with the same cell.
        for (String s : model.getSourceVariableNames())
        {
            gauges.add(GaugeRegistry.findOutputChannel(s));
        }
        setVariables(gauges);
    }

    @Override
    protected final void drawPointers(Canvas canvas1)
    {
        // Cells are numbered row-major from 0. In a 2 x 2 grid, the cell at row 1, column 0 is
        // index 2, so it uses the third binding.
        cellIndex = 0;
        canvas1.save();
        for (int yc = 0; yc < model.getRows(); yc++)
        {
            // This inner save and the restore after the loop undo the column translations, so each
            // row starts at the left edge before moving down one cell height.
            canvas1.save();
            for (int xc = 0; xc < model.getColumns(); xc++)
            {
                svgDocument.a(canvas1, "pointergroup", getCellWidth(), getCellHeight(), this);
                cellIndex++;
                canvas1.translate(getCellWidth(), 0);
            }
            canvas1.restore();
            canvas1.translate(0, getCellHeight());
        }
        canvas1.restore();
    }

    @Override
    public final boolean applyPathAnimation(String id, int index, Path shape, Matrix bounds, Paint paint)
    {
        // Cells past the bound gauges return false instead of indexing past the list. A 4 x 4 grid
        // with four gauges leaves cells 4 to 15 unbound.
        if (cellIndex >= bindings.size())
        {
            return false;
        }
        else
        {
            return bindings.get(cellIndex).applyIndicatorPaint(id, paint);
        }
    }

    @Override
    public final boolean applyTextAnimation(String id, int index, Matrix currentMatrix, Paint paint, k drawText,
            float pointX, float pointY)
    {
        if (cellIndex >= bindings.size())
        {
            return false;
        }
        return bindings.get(cellIndex).applyText(id, drawText);
    }

    @Override
    public final boolean addArcSegment(String id, Path pointer, float startX, float startY,
            RectF frameRect)
    {
        return false;
    }

    @Override
    public final boolean hasCustomHitTest()
    {
        return true;
    }

    @Override
    public final int getCellCount()
    {
        // For example, option 4 gives 4 x 4 = 16 cells.
        return model.getRows() * model.getColumns();
    }


    @Override
    public final void setVariables(List<? extends GaugeBase> gauges)
    {
        List<String> names = new ArrayList<String>();

        // The list is replaced, not appended to, so the previous bindings are dropped.
        this.bindings = new ArrayList<IndicatorRenderer>();
        for (GaugeBase b : gauges)
        {
            // Each gauge is cast to StatusGauge, so any other GaugeBase subtype throws
            // ClassCastException here.
            bindings.add(new IndicatorRenderer(this, (StatusGauge)b));
            names.add(b.getTranslatedName());
        }

        // Hands this component to the parsed document, as setDesignResource does, then marks both
        // layers dirty so the new bindings are drawn.
        svgDocument.a(this);
        // Force the face and pointers to be redrawn
        markDirty();

        // The names are saved in binding order, which is the order the model constructor reads
        // them back.
        model.setSourceVariableNames(names);
    }

    @Override
    public final List<GaugeBase> getVariables()
    {
        List<GaugeBase> variables = new ArrayList<GaugeBase>();
        for (IndicatorRenderer r : bindings)
        {
            // The result follows binding order, so index i is the gauge drawn in cell i.
            variables.add(r.getIndicatorSettings());
        }
        return variables;
    }

    @Override
    public final boolean isRepeatable()
    {
        return true;
    }

    @Override
    public final byte[][] getOptions()
    {
        // Callers get the shared static table itself, so any write into it changes the options for
        // every instance.
        return rowColumnOptions;
    }

    @Override
    public final void applyOption(int i)
    {
        // i must be from 0 to 4, or the array access throws ArrayIndexOutOfBoundsException.
        model.setRows(rowColumnOptions[i][0]);
        model.setColumns(rowColumnOptions[i][1]);
    }

    @Override
    public final void onValueChanged()
    {
        markDirty();
    }

    @Override
    public final DashboardComponent copy()
    {
        return new MultipleRowComponent(new IndicatorComponentModel((IndicatorComponentModel) model));
    }

    @Override
    protected final ComponentModelBase createModel()
    {
        return new IndicatorComponentModel();
    }

    @Override
    public final void bindView(ViewGroup panel, Context context,
            PageUpdateListener pageUpdateHandler)
    {
        View varLayout = panel.findViewById(R.id.multiple_row);
        varLayout.setVisibility(View.VISIBLE);

        repeatSpinner = (Spinner) panel.findViewById(R.id.repeat_xy_spinner);
        RepeatXYAdapter adapter = new RepeatXYAdapter(this);
        repeatSpinner.setAdapter(adapter);

        // Finds the option that matches the model's current rows and columns. If none matches, the
        // spinner falls back to entry 0.
        int i = 0;
        int currentItem = 0;
        for (byte[] rc : rowColumnOptions)
        {
            if (rc[0] == model.getRows() && rc[1] == model.getColumns())
            {
                currentItem = i;
                break;
            }
            i++;
        }
        // The selection is set before the listener is attached. The listener's initializing flag
        // then makes it ignore the first selection event it receives.
        repeatSpinner.setSelection(currentItem);
        repeatSpinner.setOnItemSelectedListener(new RepeatSelectionListener(this,
                pageUpdateHandler));
    }

    @Override
    public final void releaseView()
    {
        if (repeatSpinner != null)
        {
            // Commits the spinner's last position to the model when the settings panel closes.
            applyOption(repeatSpinner.getSelectedItemPosition());
        }
        repeatSpinner = null;
    }

    @Override
    public final String getResourceFolder()
    {
        return "svg_indicators";
    }

    @Override
    public final void setProperty(String name, String value)
    {
        // bindings is null until setVariables runs. This override does not call
        // SvgComponent.setProperty, so the constrainAspect property is not handled for this
        // component, only passed to the renderers.
        if (bindings != null)
        {
            for (IndicatorRenderer r : bindings)
            {
                r.applyColor(name, value);
            }
        }
    }
}
