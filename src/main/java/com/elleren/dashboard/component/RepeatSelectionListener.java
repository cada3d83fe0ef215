/*
 * Reacts to the grid-size spinner. The first selection event after initializing is set is ignored.
 * Each later one applies the spinner's current position as the component's row and column option,
 * then tells the page callback that the page changed.
 */
package com.elleren.dashboard.component;

import android.view.View;
import android.widget.AdapterView;

import com.elleren.dashboard.pagesettings.PageUpdateListener;

final class RepeatSelectionListener implements AdapterView.OnItemSelectedListener
{
    final MultipleRowComponent component;
    private final PageUpdateListener callback;

    RepeatSelectionListener(MultipleRowComponent owner, PageUpdateListener listener)
    {
        component = owner;
        callback = listener;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View arg1, int pos, long id)
    {
        if (!component.initializing)
        {
            if (component.isRepeatable())
            {
                component.applyOption(component.repeatSpinner.getSelectedItemPosition());
            }
            callback.onPageChanged();
        }
        // The flag is cleared on every call, so only the first event is skipped.
        component.initializing = false;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
    }
}
