/*
 * Turns a channel-qualified gauge name into a Gauge or StatusGauge. It splits the name with
 * NameUtil into an ECU prefix and a short name, then asks the project's ECU definition registry
 * for the session with that prefix. findGauge falls back to the "_dummy_" gauge of the main
 * definition when the prefix names no known ECU. When nothing is found it logs an error and
 * returns null. findOutputChannel has no fallback and returns null without logging. The enum holds
 * no state: every method is static and reads the registry again on each call.
 */
package com.elleren.h.lookup;

import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuSession;
import com.elleren.ecu.NameUtil;
import com.elleren.gauge.Gauge;
import com.elleren.gauge.StatusGauge;

import java.util.List;

public enum GaugeRegistry {
    INSTANCE;

    private static final String LOG_TAG = GaugeRegistry.class.getName();

    public static Gauge findGauge(String gaugeNameWithChannel) {
        String ecuName = NameUtil.getPrefix(gaugeNameWithChannel);
        String gaugeName = NameUtil.getShortName(gaugeNameWithChannel);

        EcuSession ecuSession = ElleRenApplication.getProject().getECUDefinitionProvider().findDefinition(ecuName);
        if (ecuSession == null) {
            // unknown ECU: fall back to the dummy gauge of the main definition
            ecuSession = ElleRenApplication.getProject().getECUDefinitionProvider().findDefinition("main");
            gaugeName="_dummy_";
        }
        // The main definition can also be missing, so the session may still be null here.
        if (ecuSession != null) {
            Gauge gauge = ecuSession.getGauge(gaugeName);

            if (gauge != null) {
                return gauge;
            } else {
                Log.e(LOG_TAG, "Could not find GaugeDefinition for " + gaugeNameWithChannel + " though ECUDefinition does exist");
            }
        } else {
            Log.e(LOG_TAG, "Could not find GaugeDefinition for " + gaugeNameWithChannel + " as ECUDefinition doesn't exist");
        }

        return null;
    }

    public static StatusGauge findOutputChannel(String gaugeNameWithChannel) {

        String ecuName = NameUtil.getPrefix(gaugeNameWithChannel);
        String gaugeName = NameUtil.getShortName(gaugeNameWithChannel);
        EcuSession ecuSession = ElleRenApplication.getProject().getECUDefinitionProvider().findDefinition(ecuName);

        if (ecuSession != null) {
            StatusGauge gauge = ecuSession.getStatusGauge(gaugeName);
            if (gauge != null) {
                return gauge;
            }
        }

        return null;
    }

    public static List<StatusGauge> getAllOutputChannels() {
        // Only the main definition's status gauges are listed, however many ECUs are registered.
        return ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition().getProfileCatalog().getStatusGauges();

    }
}
