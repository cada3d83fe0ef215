/*
 * Shows a fixed alert, with its title and text taken from string resources, that has only an OK
 * button handled by NoSuitableProjectsClickListener.
 */
package com.elleren.project.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.dtadroid.R;
import com.elleren.dialog.QueuedDialogFragment;

public final class NoSuitableProjectsDialog extends QueuedDialogFragment {
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.no_suitable_projects);
        builder.setMessage(R.string.no_projects_matching_signature);
        builder.setPositiveButton(R.string.ok, new NoSuitableProjectsClickListener(this));


        final Dialog dialog = builder.create();
        // Outside taps and back presses are both ignored, so OK is the only way to close it; the
        // fragment's own cancel flag keeps its default value.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

}
