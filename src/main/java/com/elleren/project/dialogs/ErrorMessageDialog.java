/*
 * Shows a configuration error whose detail text is passed to newInstance and kept in the fragment
 * arguments. onCreateDialog reads that text back and puts it into a localized template, so the
 * text survives when the fragment is re-created.
 */
package com.elleren.project.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.dtadroid.R;
import com.elleren.dialog.QueuedDialogFragment;

public final class ErrorMessageDialog extends QueuedDialogFragment {
    public static ErrorMessageDialog newInstance(final String message) {
        final ErrorMessageDialog dialog = new ErrorMessageDialog();
        final Bundle args = new Bundle();
        // This key must match the one read back in onCreateDialog.
        args.putString("message", message);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.configuration_error);
        final Resources resources = getResources();
        final String message = getArguments().getString("message");
        // The template's format specifier receives the stored message; a null message is printed
        // as the text null by a %s specifier.
        builder.setMessage(String.format(resources.getString(R.string.configuration_error_explaination), message));
        builder.setPositiveButton(R.string.ok, new ErrorMessageClickListener(this));


        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }
}
