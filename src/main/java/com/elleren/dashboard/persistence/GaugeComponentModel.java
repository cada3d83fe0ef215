/*
 * Component model for a gauge. Its copy constructor relies entirely on the shared base copy, and
 * each getComponent call wraps this model in a new GaugeComponent.
 */
package com.elleren.dashboard.persistence;

import com.elleren.dashboard.DashboardException;
import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.dashboard.component.GaugeComponent;
import com.elleren.h.lookup.GaugeRegistry;

public class GaugeComponentModel extends ComponentModelBase {

    public GaugeComponentModel() {}

    public GaugeComponentModel(GaugeComponentModel cloneFrom) {
        super(cloneFrom);
    }

    @Override
    public DashboardComponent getComponent(GaugeRegistry gaugeRegistry) throws DashboardException {
        return new GaugeComponent(this);
    }

}
