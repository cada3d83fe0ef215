/*
 * Turns taps and long presses on the table editor's cell buttons into changes to the fragment's
 * selection. The increment and decrement buttons act at once by one displayScale step, or five on
 * a long press. Multiply, increment-by and decrement-by instead open a text-entry dialog. That
 * dialog's OK listener is built with this object and the EditText, and it acts only when OK is
 * pressed.
 */
package com.elleren.tuningui.curve;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;

import com.dtadroid.R;

final class CellButtonListener implements View.OnClickListener, View.OnLongClickListener {
    final TableEditorFragment fragment;

    CellButtonListener(TableEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.increment) {
            // One tap moves the selection by one displayScale step; decrement passes the same step
            // negated.
            fragment.addToSelection(fragment.displayScale);
        } else if (v.getId() == R.id.decrement) {
            fragment.addToSelection(-fragment.displayScale);
        } else if (v.getId() == R.id.multiply) {
            EditText editText = fragment.createEditText();
            // Wrapping the fragment's activity in a ContextThemeWrapper gives the dialog the
            // Sherlock light dialog style.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(fragment.getActivity(), R.style.Theme_Sherlock_Light_Dialog));
            builder.setTitle(R.string.multiply_cells_by);
            builder.setView(editText);
            // ConfirmValueListener reads the EditText only when OK is pressed, reaching the
            // fragment through this object's fragment field.
            builder.setPositiveButton(android.R.string.ok, new ConfirmValueListener(this, editText));
            builder.setNegativeButton(android.R.string.cancel, new CancelEntryListener(this));
            builder.show();
        } else if (v.getId() == R.id.increment_by) {
            EditText editText = fragment.createEditText();
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(fragment.getActivity(), R.style.Theme_Sherlock_Light_Dialog));
            builder.setTitle(R.string.increment_cells_by);
            builder.setView(editText);
            builder.setPositiveButton(android.R.string.ok, new SetEntryValueListener(this, editText));
            builder.setNegativeButton(android.R.string.cancel, new CancelNegativeListener(this));
            builder.show();
        } else if (v.getId() == R.id.decrement_by) {
            EditText editText = fragment.createEditText();
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(fragment.getActivity(), R.style.Theme_Sherlock_Light_Dialog));
            builder.setTitle(R.string.decrement_cells_by);
            builder.setView(editText);
            builder.setPositiveButton(android.R.string.ok, new SetNegatedEntryValueListener(this, editText));
            builder.setNegativeButton(android.R.string.cancel, new CancelOffsetListener(this));
            builder.show();
        }

    }

    @Override
    public final boolean onLongClick(View v) {
        if (v.getId() == R.id.increment) {
            // A long press applies five steps at once; with displayScale 0.5 the selection moves
            // by 2.5.
            fragment.addToSelection(5D * fragment.displayScale);
        } else if (v.getId() == R.id.decrement) {
            fragment.addToSelection(-5D * fragment.displayScale);
        }

        // For other views the long press stays unconsumed, so Android can also deliver onClick
        // when the finger lifts.
        return v.getId() == R.id.increment || v.getId() == R.id.decrement;
    }
}
