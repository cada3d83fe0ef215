/*
 * Singleton that finds variables by a channel-qualified name, looking first in the named ECU
 * session and then in a name-keyed map of global ObservableVariables. getOrCreateVariable is
 * synchronized and creates at most one global variable per name, so repeated calls with the same
 * name return the same instance. getOutputVariable splits the name with NameUtil, picks the
 * session through the project's ECU registry (findDefinition treats a null name as main) and hands
 * off to findVariable.
 */
package com.elleren.h.lookup;

import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuSession;
import com.elleren.ecu.FieldDefinition;
import com.elleren.ecu.NameUtil;
import com.elleren.h.model.Entity;
import com.elleren.h.model.ObservableVariable;
import com.elleren.h.model.Variable;
import com.elleren.log.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum OutputVariableRegistry {
    INSTANCE;

    private static final String LOG_TAG = OutputVariableRegistry.class.getName();

    List<FieldDefinition> bitRanges = null;
    Map<String, ObservableVariable> variables;

    OutputVariableRegistry() {
        variables = new HashMap<String, ObservableVariable>();
    }

    /**
     * A first call for a name creates and stores the variable, and later calls return that same
     * object.
     */
    public final synchronized ObservableVariable getOrCreateVariable(String name) {
        ObservableVariable res = variables.get(name);
        if (res == null) {
            res = new ObservableVariable(name);
            variables.put(name, res);
        }
        return res;
    }

    /**
     * The short name is resolved only against the session passed in. The prefix does not pick the
     * session.
     */
    public static Entity resolve(String channelName, Variable variable, EcuSession die) {
        NameUtil.getPrefix(channelName);
        return die.resolveVariable(NameUtil.getShortName(channelName),variable);
    }


    public final Variable getOutputVariable(String gaugeNameWithChannel) {
        // accepted forms: ecu.tp2.label1, tp2.label1, label1
        String ecuName = NameUtil.getPrefix(gaugeNameWithChannel);
        String variableName = NameUtil.getShortName(gaugeNameWithChannel);
        EcuSession ecuSession = ElleRenApplication.getProject().getECUDefinitionProvider().findDefinition(ecuName);
        Log.d(LOG_TAG,"obtain output variable "+gaugeNameWithChannel+" using "+(ecuSession==null?"null":ecuSession.getEcuName()));
        // ecuSession is null when the prefix names no registered ECU, and findVariable then
        // searches only the global map.
        return findVariable(variableName, ecuSession);
    }

    public final Variable findVariable(String name, EcuSession ecuSession) {
        Variable ev = null;
        if (ecuSession != null) {
                ev=ecuSession.findVariable(name);
        }
        // Session variables shadow global ones with the same name, because the map is consulted
        // only when the session finds nothing.
        if (ev==null){
            //search global variables
            ev= variables.get(name);
        }
        DebugLog.getInstance().logDebug("OVP: "+name+" "+(ecuSession==null?"null":ecuSession.getEcuName())+" "+(ev==null?"null!!!":"OK")+" "+variables.size());
        return ev;
    }

}
