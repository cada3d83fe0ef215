/*
 * Both lists are created empty, never replaced and handed out directly, so anything a caller adds
 * or removes changes the catalog itself.
 */
package com.elleren.profile;

import com.elleren.gauge.Gauge;
import com.elleren.gauge.StatusGauge;

import java.util.ArrayList;
import java.util.List;

/**
 * The gauges and indicators an ECU definition declares, in declaration order. The lists are
 * returned live, so the parser fills them in place.
 */
public final class ProfileCatalog {
    private final List<Gauge> gauges = new ArrayList<Gauge>();
    private final List<StatusGauge> statusGauges = new ArrayList<StatusGauge>();

    public final List<Gauge> getGauges() {
        return gauges;
    }

    public final List<StatusGauge> getStatusGauges() {
        return statusGauges;
    }
}
