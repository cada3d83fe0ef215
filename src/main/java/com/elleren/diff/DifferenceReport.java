/*
 * Walks the session's channels once in the constructor, writing start and end markers to the debug
 * log and logging the name of each qualifying channel between them. For RangedVariable channels it
 * also logs getValue as "msq" beside getTargetValue as "ecu"; callers afterwards only read the
 * flag.
 */
package com.elleren.diff;

import com.elleren.ecu.EcuSession;
import com.elleren.h.model.DataField;
import com.elleren.h.model.RangedVariable;
import com.elleren.log.DebugLog;

/**
 * Flags enabled, changed channels, skipping names that start with "ElleRen_". The result is fixed
 * at construction and is false when no channel qualifies.
 */
public final class DifferenceReport {
    private boolean differenceFound;

    public DifferenceReport(EcuSession session) {
        DebugLog.getInstance().logDebug("---- Start difference report ----");
        for (DataField field : session.getChannels()) {
            // The prefix test runs first, so internal channels are skipped before their enabled
            // and unchanged states are read.
            if (!field.getName().startsWith("ElleRen_")
                    && field.isEnabled()
                    && !field.isUnchanged()) {
                differenceFound = true;
                DebugLog.getInstance().logDebug("diff: " + field.getName());
                if (field instanceof RangedVariable) {
                    DebugLog.getInstance()
                            .logDebug(
                                    "msq: "
                                            + ((RangedVariable) field).getValue()
                                            + " ecu: "
                                            + ((RangedVariable) field).getTargetValue());
                }
            }
        }
        DebugLog.getInstance().logDebug("---- End difference report ----");
    }

    public final boolean getDifferenceFound() {
        return differenceFound;
    }
}
