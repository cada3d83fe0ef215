/*
 * Keeps a curve editor in step with its enable switch: each change stores the inverse in
 * curveDisabled and grays or restores the graph.
 */
package com.elleren.tuningui.curve;

import android.util.Log;

import com.elleren.dialog2.StateListener;

final class CurveEnabledListener implements StateListener {

    final CurveEditorFragment owner;

    CurveEnabledListener(CurveEditorFragment curveEditorFragment) {
        owner = curveEditorFragment;
    }

    @Override
    public final void onChanged(boolean enabled) {
        Log.d(CurveEditorFragment.TAG, "curve enabled: " + enabled);
        owner.curveDisabled = !enabled;
        owner.curveEditor.setGrayscale(owner.curveDisabled);
    }

}
