/*
 * Callback that Panel.notifyListener invokes with the panel's freshly evaluated enabled state.
 */
package com.elleren.dialog2;

public interface StateListener
{
    void onChanged(boolean isEnabled);
}
