/*
 * Component model that adds a trend-line colour to the shared base fields and is turned into an
 * ImageComponent when live components are built.
 */
package com.elleren.dashboard.persistence;

import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.dashboard.component.ImageComponent;
import com.elleren.h.lookup.GaugeRegistry;

public class HistogramComponentModel extends ComponentModelBase {

    private int trendLineColour;

    public HistogramComponentModel() {}

    /**
     * The base copy runs first, including its 10-unit position shift, and then the one extra field
     * is copied.
     */
    public HistogramComponentModel(HistogramComponentModel cloneFrom) {
        super(cloneFrom);
        this.trendLineColour = cloneFrom.trendLineColour;
    }

    @Override
    public DashboardComponent getComponent(GaugeRegistry gaugeRegistry) {
        return new ImageComponent(this);
    }

    public int getTrendLineColour() {
        return trendLineColour;
    }

    public void setTrendLineColour(int trendLineColour) {
        this.trendLineColour = trendLineColour;
    }
}
