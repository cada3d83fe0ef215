/*
 * Handles a click by removing the spinner's selected device from the current project's CAN device
 * list. It first deletes that device's copied definition file from the project folder, then saves
 * the shortened list. Nothing happens when the spinner has no selection.
 */
package com.elleren.activity;

import android.view.View;
import android.widget.AdapterView;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.VariableInfo;
import com.elleren.file_io.FileManager;
import com.elleren.project.persisted.Project;

import java.io.File;
import java.util.List;

final class CanDeviceRemoveListener implements View.OnClickListener
{
    final CANDevicesActivity activity;
    CanDeviceRemoveListener(CANDevicesActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
        // INVALID_POSITION means the spinner is empty, and without this guard the list would be
        // indexed with -1.
        if (activity.deviceSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
        {
            List<VariableInfo> canDevices = ElleRenApplication.getProject().getCanDevices();

            // Deletes the definition file that saving the device copied into the project folder.
            String iniFile = canDevices.get(activity.deviceSpinner.getSelectedItemPosition()).getLabel();
            if (iniFile != null)
            {
                // The file is resolved inside the project's own folder under the project root,
                // using the entry's label as the file name.
                new File(FileManager.getOrCreateDir(Project.PROJECT_ROOT + "/" + ElleRenApplication.getProject().getName()), iniFile).delete();
            }

            // One spinner position indexes both the spinner and the project list, so the two have
            // to stay in the same order.
            canDevices.remove(activity.deviceSpinner.getSelectedItemPosition());

            CANDevicesActivity.saveDevices(activity, canDevices);
        }
    }
}
