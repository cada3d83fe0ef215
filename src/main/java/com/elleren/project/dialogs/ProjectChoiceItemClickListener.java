/*
 * Carries out the row picked in ProjectChoiceDialog, matching each position to the order of that
 * dialog's OPTIONS array.
 */
package com.elleren.project.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.elleren.ElleRenApplication;
import com.elleren.dialog.DialogQueue;
import com.elleren.event.EventBus;
import com.elleren.event.SignalEvent;

final class ProjectChoiceItemClickListener implements AdapterView.OnItemClickListener {
    final ProjectChoiceDialog owner;

    ProjectChoiceItemClickListener(final ProjectChoiceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        switch(position) {
            case 0:
                // Positions 0 (Create new project) and 1 (Use existing project) first call
                // requestBackStack on the queue, then hand off to the project manager: 0 exports
                // the definition and 1 shows the matching projects.
                DialogQueue.requestBackStack();
                ElleRenApplication.getProjectManager().exportDefinition();
                break;
            case 1:
                DialogQueue.requestBackStack();
                ElleRenApplication.getProjectManager().showMatchingProjects();
                break;
            case 2:
                // Disconnect posts a SignalEvent with this listener as its source, then dismisses
                // the dialog and clears the queue's back stack.
                EventBus.INSTANCE.post(new SignalEvent(this));
                owner.dismiss();
                DialogQueue.clearBackStack(owner.getFragmentManager());
                break;
        }
    }
}
