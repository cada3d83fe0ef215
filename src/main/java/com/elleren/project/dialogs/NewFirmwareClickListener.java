/*
 * Confirms NewFirmwareDialog by clearing the dialog queue's back stack, then asking the project
 * manager to initialise a project named with whatever the user typed.
 */
package com.elleren.project.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.elleren.ElleRenApplication;
import com.elleren.dialog.DialogQueue;

final class NewFirmwareClickListener implements DialogInterface.OnClickListener {
    final NewFirmwareDialog dialog;
    private final EditText nameField;

    NewFirmwareClickListener(final NewFirmwareDialog dialog, final EditText nameField) {
        this.dialog = dialog;
        this.nameField = nameField;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.dialog.getFragmentManager();
        DialogQueue.clearBackStack(this.dialog.getFragmentManager());

        // Reads the field at click time, so any edit to the proposed name is used, and an empty
        // field is passed on as an empty string.
        ElleRenApplication.getProjectManager().initialiseProject(nameField.getText().toString());
    }
}
