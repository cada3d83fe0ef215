/*
 * One GaugeListAdapter row, holding the display label, the ECU session name and the raw gauge
 * label.
 */
package com.elleren.dashboard.pagesettings;

final class GaugeListEntry {

    String label;

    String groupName;

    String gaugeName;

    final GaugeListAdapter adapter;

    GaugeListEntry(GaugeListAdapter adapter) {
        this.adapter = adapter;
    }

}
