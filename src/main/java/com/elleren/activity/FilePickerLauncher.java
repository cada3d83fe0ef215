/*
 * Handles a click by opening the file picker for a CAN device definition file. The picker starts
 * in the app's ini folder and is limited to ".ini" files. The result returns to the activity with
 * request code 0.
 */
package com.elleren.activity;

import android.content.Intent;
import android.view.View;

import com.elleren.file_io.FileManager;

import java.util.ArrayList;

final class FilePickerLauncher implements View.OnClickListener
{
    final CANDevicesActivity activity;
    FilePickerLauncher(CANDevicesActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra("file_path", FileManager.getIniDir().getAbsolutePath());
        intent.putExtra("File picker", "Select a definition file (.ini)");
        ArrayList<String> extensions = new ArrayList<String>();
        extensions.add(".ini");
        // These extra keys are plain strings that FilePickerActivity must read with exactly the
        // same spelling.
        intent.putExtra("accepted_file_extensions", extensions);
        activity.startActivityForResult(intent, 0);
    }
}
