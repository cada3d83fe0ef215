/*
 * Supplies one shared StatusGauge with empty units and "Assign me!" as both category and
 * description, so its name reads "Assign me!/Assign me!". It is created on the first getInstance
 * call, and later sessions are ignored.
 */
package com.elleren.gauge;

import com.elleren.ecu.EcuSession;

/** A placeholder status gauge shared as a single instance */
public final class PlaceholderGauge extends StatusGauge {
    private static PlaceholderGauge instance;

    private PlaceholderGauge(EcuSession connection) {
        super(connection, "", "Assign me!", "Assign me!");
    }

    public static PlaceholderGauge getInstance(EcuSession connection) {
        if (instance == null) {
            instance = new PlaceholderGauge(connection);
        }

        return instance;
    }
}
