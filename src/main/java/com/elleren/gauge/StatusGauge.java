/*
 * Represents a state-style gauge identified by a category and description, whose name and
 * displayed text are both the combined "category/description" string. Its status starts INACTIVE
 * and changes only through setStatusFromColor, which maps a color name onto a GaugeStatus. Units,
 * category and description are fixed at construction.
 */
package com.elleren.gauge;

import com.elleren.ecu.EcuSession;

public class StatusGauge extends GaugeBase {
    private final String units;

    /** Category + "/" + description */
    private final String fullName;

    private GaugeStatus status;
    private final String category;
    private final String description;
    /**
     * Set to ACTIVE in the constructor and only read back by getDefaultStatus.
     */
    private GaugeStatus defaultStatus;

    public StatusGauge(EcuSession connection, String units, String category, String description) {
        super(connection);
        this.units = units;
        fullName = category + "/" + description;
        this.category = category;
        this.description = description;
        status = GaugeStatus.INACTIVE;
        defaultStatus = GaugeStatus.ACTIVE;
    }

    /**
     * Matches case-insensitively against white, green, yellow and red; any other string returns
     * the given default, e.g. "Blue" with default ACTIVE yields ACTIVE. A null color throws
     * NullPointerException from equalsIgnoreCase.
     */
    private static GaugeStatus parseStatus(String backgroundColor, GaugeStatus defaultStatus) {
        GaugeStatus newStatus = defaultStatus;

        // derive status from background color
        if (backgroundColor.equalsIgnoreCase("white")) {
            newStatus = GaugeStatus.INACTIVE;
        } else if (backgroundColor.equalsIgnoreCase("green")) {
            newStatus = GaugeStatus.ACTIVE;
        } else if (backgroundColor.equalsIgnoreCase("yellow")) {
            newStatus = GaugeStatus.WARNING;
        } else if (backgroundColor.equalsIgnoreCase("red")) {
            newStatus = GaugeStatus.DANGER;
        }

        return newStatus;
    }

    /**
     * The stored status comes from the second parse, so an unrecognized color leaves the gauge
     * ACTIVE.
     */
    public final StatusGauge setStatusFromColor(String backgroundColor) {
        status = parseStatus(backgroundColor, GaugeStatus.INACTIVE);
        status = parseStatus(backgroundColor, GaugeStatus.ACTIVE);

        return this;
    }

    public final String getCategory() {
        return category;
    }

    public final String getDescription() {
        return description;
    }

    public final GaugeStatus getStatus() {
        return status;
    }

    public final GaugeStatus getDefaultStatus() {
        return defaultStatus;
    }

    @Override
    public final String getName() {
        return fullName;
    }

    @Override
    public final String getUnits() {
        return units;
    }

    @Override
    public final String getDisplayName() {
        return fullName;
    }
}
