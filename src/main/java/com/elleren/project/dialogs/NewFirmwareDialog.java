/*
 * Asks the user to name a new firmware project and pre-fills an editable field with the name
 * passed to newInstance. The field is handed to NewFirmwareClickListener, which reads it when OK
 * is pressed.
 */
package com.elleren.project.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dtadroid.R;
import com.elleren.dialog.QueuedDialogFragment;

public final class NewFirmwareDialog extends QueuedDialogFragment {
    public static NewFirmwareDialog newInstance(final String proposedName) {
        final NewFirmwareDialog dialog = new NewFirmwareDialog();
        final Bundle args = new Bundle();
        // Stored with putString and read back with getCharSequence; a String is a CharSequence, so
        // the same value comes back.
        args.putString("KEY_PROPOSED_NAME", proposedName);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_new_firmware, null);
        final EditText nameView = (EditText)view.findViewById(R.id.name);
        nameView.setText(getArguments().getCharSequence("KEY_PROPOSED_NAME"));

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.new_firmware_dialog_title);
        builder.setMessage(R.string.new_firmware_dialog_message);
        builder.setPositiveButton(R.string.ok, new NewFirmwareClickListener(this, nameView));
        builder.setView(view);

        final Dialog dialog = builder.create();
        // Unlike the other dialogs here, neither the fragment nor the dialog is made
        // non-cancelable, so the back key can close it without creating a project.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
