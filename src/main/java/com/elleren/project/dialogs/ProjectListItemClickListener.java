/*
 * Loads the project whose row was tapped in ProjectListDialog, taking its name from the dialog's
 * projectNames array at the tapped position.
 */
package com.elleren.project.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.elleren.ElleRenApplication;
import com.elleren.dialog.DialogQueue;

final class ProjectListItemClickListener implements AdapterView.OnItemClickListener {
    final ProjectListDialog owner;

    ProjectListItemClickListener(final ProjectListDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Clears the queue's back stack before loading, and dismisses the list dialog only after
        // loadProject returns.
        DialogQueue.clearBackStack(owner.getFragmentManager());
        ElleRenApplication.getProjectManager().loadProject(owner.projectNames[position]);

        owner.dismiss();
    }
}
