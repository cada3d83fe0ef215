/*
 * Handles the save click for the CAN device form once the activity has validated the input. It
 * copies the chosen definition file into the project folder under a name derived from the device
 * name. It then builds a VariableInfo from the form, adds it or replaces the selected entry, and
 * saves the list through the activity.
 */
package com.elleren.activity;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.VariableInfo;
import com.elleren.file_io.FileException;
import com.elleren.file_io.FileManager;

import java.util.List;

final class CanDeviceSaveListener implements View.OnClickListener
{
    final CANDevicesActivity activity;
    CanDeviceSaveListener(CANDevicesActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
        if (CANDevicesActivity.validateInput(activity))
        {
            List<VariableInfo> canDevices = ElleRenApplication.getProject().getCanDevices();

            // let's save the definition file first
            String label = activity.deviceNameEdit.getText().toString().replaceAll("\\W+", "");
            String targetFileName = label + ".ini";
            try
            {
                final String projectName = ElleRenApplication.getProject().getName();
                // The picker returns an absolute path; the copy takes it from the storage root.
                String root = Environment.getExternalStoragePublicDirectory("").getAbsolutePath() + "/";
                String source = activity.definitionFileEdit.getText().toString();
                // For example, if the root is "/storage/emulated/0/", a picked
                // "/storage/emulated/0/ini/a.ini" is passed as "ini/a.ini". A path that does not
                // start with the root is passed unchanged.
                FileManager.copyIniToProject(source.startsWith(root) ? source.substring(root.length()) : source,
                                             targetFileName, projectName);

                Toast.makeText(activity, "success", Toast.LENGTH_LONG).show();
            }
            catch (FileException e)
            {
                // A failed copy is only reported with a toast, and the device entry below is still
                // built and saved with the target file name.
                Toast.makeText(activity, "fail", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            VariableInfo newInfo = new VariableInfo(activity.deviceNameEdit.getText().toString(),
                                                    targetFileName, CANDevicesActivity.getSelectedSlaveCanId(activity), activity.realtimeCheckBox.isChecked());

            // With no selection the new device is appended. Otherwise it overwrites the entry at
            // the selected position.
            if (activity.deviceSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION)
            {
                canDevices.add(newInfo);
            }
            else
            {
                canDevices.set(activity.deviceSpinner.getSelectedItemPosition(), newInfo);
            }

            CANDevicesActivity.saveDevices(activity, canDevices);
        }
    }
}
