/*
 * Component model with no fields of its own; each getComponent call wraps it in a new
 * MultipleRowComponent.
 */
package com.elleren.dashboard.persistence;

import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.dashboard.component.MultipleRowComponent;
import com.elleren.h.lookup.GaugeRegistry;

public class IndicatorComponentModel extends ComponentModelBase {

    public IndicatorComponentModel() {}

    /**
     * Copies only the base fields, including the 10-unit position shift.
     */
    public IndicatorComponentModel(IndicatorComponentModel cloneFrom) {
        super(cloneFrom);
    }

    @Override
    public DashboardComponent getComponent(GaugeRegistry gaugeRegistry) {
        return new MultipleRowComponent(this);
    }
}
