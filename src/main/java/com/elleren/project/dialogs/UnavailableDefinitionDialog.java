/*
 * Shows a fixed alert, with its title and text taken from string resources, whose single OK button
 * is handled by UnavailableClickListener.
 */
package com.elleren.project.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.dtadroid.R;
import com.elleren.dialog.QueuedDialogFragment;

public final class UnavailableDefinitionDialog extends QueuedDialogFragment {
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.definition_unavailable_title);
        builder.setMessage(R.string.definition_unavailable_message);
        builder.setPositiveButton(R.string.ok, new UnavailableClickListener(this));


        final Dialog dialog = builder.create();
        // Outside taps and the back key are both disabled on the dialog, so OK is the only way to
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

}
