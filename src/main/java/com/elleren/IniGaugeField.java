/*
 * Names the zero-based token positions of a gauge line. Each index equals the constant's ordinal,
 * so getIndex gives the token to read for that field.
 */
package com.elleren;

/**
 * Token positions of a gauge line in the [GaugeConfigurations] section of a definition file:
 * name = channel, "title", "units", lo, hi, loDanger, loWarn, hiWarn, hiDanger[, digits...].
 */
public enum IniGaugeField {
    INI_GAUGE_NAME(0),
    INI_GAUGE_VAR(1),
    INI_GAUGE_TITLE(2),
    INI_GAUGE_UNITS(3),
    INI_GAUGE_RANGE_LOWER(4),
    INI_GAUGE_RANGE_UPPER(5),
    INI_GAUGE_DANGER_LOWER(6),
    INI_GAUGE_WARNING_LOWER(7),
    INI_GAUGE_WARNING_UPPER(8),
    INI_GAUGE_DANGER_UPPER(9);

    private final int index;

    IniGaugeField(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }
}
