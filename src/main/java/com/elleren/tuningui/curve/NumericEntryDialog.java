/*
 * Shows an untitled dialog with a caption and one numeric field, and hands the typed text to the
 * host activity when the keyboard's Done action fires. newInstance stores the caption and initial
 * value in the arguments bundle, and onCreateView reads them back and opens the soft keyboard. The
 * back key closes the dialog without reporting a value.
 */
package com.elleren.tuningui.curve;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.widget.BackButtonInterceptEditText;
import com.elleren.widget.BackPressListener;

public final class NumericEntryDialog extends DialogFragment implements
        TextView.OnEditorActionListener, BackPressListener {

    private EditText valueEdit;

    /**
     * The text travels in the arguments bundle rather than in fields, so the framework can rebuild
     * the fragment with the same caption and value.
     */
    public static NumericEntryDialog newInstance(final String caption,
            final String initialValue) {
        final NumericEntryDialog dialog = new NumericEntryDialog();
        final Bundle args = new Bundle();
        args.putString("value", initialValue);
        args.putString("caption", caption);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        final ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.dialog_numeric_entry, container, false);
        final TextView label = (TextView) v.findViewById(R.id.caption);
        label.setText(getArguments().getString("caption"));

        valueEdit = (EditText) v.findViewById(R.id.value);
        valueEdit.setText(getArguments().getString("value"));

        // Show soft keyboard vs. only physical keyboard
        valueEdit.setOnEditorActionListener(this);
        valueEdit.requestFocus();
        // Puts the cursor after the initial text so that typing appends to it.
        valueEdit.setSelection(valueEdit.getText().length());
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        ((BackButtonInterceptEditText) valueEdit).setBackListener(this);

        return v;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Only Done is consumed; other actions return false so their default handling runs. The
        // host activity must implement NumericEntryListener, or the cast fails.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            ((NumericEntryListener) getActivity())
                    .onValueEntered(valueEdit.getText().toString());
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onBack() {
        // The intercepting edit field calls this on back; it dismisses without calling
        // onValueEntered.
        dismiss();
    }

}
