package com.elleren.gauge;

import com.elleren.ecu.EcuSession;
import com.elleren.ecu.NameUtil;

/** Base class for gauges */
public abstract class GaugeBase {
    protected final EcuSession connection;

    public GaugeBase(EcuSession connection) {
        this.connection = connection;
    }

    /** Get internal name of the gauge */
    public abstract String getName();

    /** Get the gauge name as resolved for the session */
    public final String getTranslatedName() {
        return NameUtil.qualify(connection, getName());
    }

    /** Get units that gauge measures */
    public abstract String getUnits();

    /** Get the units as resolved for the session */
    public final String getTranslatedUnits() {
        return NameUtil.qualify(connection, getUnits());
    }

    /** Get value to be displayed */
    public abstract String getDisplayName();
}
