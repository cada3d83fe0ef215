/*
 * Callback run by Variable.notifyObservers, for example after each DataField write or each
 * TrackedField value change.
 */
package com.elleren.h.model;

public interface ValueObserver {
    public void onValueChanged();
}
