/*
 * Keeps ECU session definitions in the order they were added and finds them by ECU name, treating
 * a null name as "main". A lookup scans the list and returns the first match, so a later
 * definition with a duplicate name is never found. getDefinitions returns a new list, so changing
 * that list does not change the registry.
 */
package com.elleren.h.lookup;

import com.elleren.ecu.EcuSession;

import java.util.ArrayList;
import java.util.List;

public final class EcuDefinitionRegistry {

    private List<EcuSession> definitions;

    public EcuDefinitionRegistry() {
        definitions = new ArrayList<EcuSession>();
    }

    public final void addDefinition(EcuSession def) {
        definitions.add(def);
    }

    public final EcuSession findDefinition(String name) {
        if (name == null) { //null is allowed, handle as "main"
            name = "main";
        }
        for (EcuSession def : definitions) {
            if (def.getEcuName().equals(name)) {
                return def;
            }
        }
        // No definition has this name.
        return null;
    }

    public final EcuSession getMainDefinition() {
        return findDefinition("main");
    }

    public final List<EcuSession> getDefinitions() {
        return new ArrayList<EcuSession>(definitions);
    }
}
