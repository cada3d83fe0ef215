/*
 * Edits the project's list of CAN devices. A spinner picks a device, and text fields, two CAN id
 * spinners and a realtime checkbox show and collect its details. The listener objects wired up in
 * onCreate each receive this activity and work through its package-private views and the static
 * helpers below. The device list itself lives in the project. reloadDeviceList rebuilds the
 * spinner names from it in order, so a spinner position is also an index into that list.
 */
package com.elleren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.VariableInfo;

import java.util.List;

public class CANDevicesActivity extends ElleRenFragmentActivityBase {

   /**
    * Package-private so the static helpers, which take the activity as a parameter, can reach the
    * views.
    */
   EditText deviceNameEdit;
   Spinner deviceSpinner;
   private ArrayAdapter<String> deviceAdapter;
   private Button newButton;
   private Button deleteButton;
   EditText definitionFileEdit;
   private Button browseButton;
   Spinner slaveCanIdSpinner;
   Spinner mainControllerSpinner;
   private ArrayAdapter<CharSequence> slaveCanIdAdapter;
   private ArrayAdapter<CharSequence> mainControllerAdapter;
   CheckBox realtimeCheckBox;
   private Button saveButton;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Always call the superclass method first
      super.onCreate(savedInstanceState);
      setContentView(R.layout.can_devices);

      // Wire up the activity elements to members.
      deviceNameEdit = (EditText) findViewById(R.id.can_device_name);
      newButton = (Button) findViewById(R.id.new_button);
      deleteButton = (Button) findViewById(R.id.delete_button);
      definitionFileEdit = (EditText) findViewById(R.id.definition_file);
      // With no key listener the field cannot be typed into; its text is set from the file picker
      // result or the selected device.
      definitionFileEdit.setKeyListener(null);
      browseButton = (Button) findViewById(R.id.browse_button);
      realtimeCheckBox = (CheckBox) findViewById(R.id.enable_realtime_data);
      saveButton = (Button) findViewById(R.id.save_button);

      deviceSpinner = (Spinner) findViewById(R.id.current_can_device);
      deviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
      deviceSpinner.setAdapter(deviceAdapter);
      reloadDeviceList();

      slaveCanIdAdapter = ArrayAdapter.createFromResource(this, R.array.slaveDeviceCanIdLabels, android.R.layout.simple_spinner_item);
      slaveCanIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      slaveCanIdSpinner = (Spinner) findViewById(R.id.can_device_can_id);
      slaveCanIdSpinner.setAdapter(slaveCanIdAdapter);

      mainControllerAdapter = ArrayAdapter.createFromResource(this, R.array.mainControllerCanIdLabels, android.R.layout.simple_spinner_item);
      mainControllerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      mainControllerSpinner = (Spinner) findViewById(R.id.main_controller_can_id);
      mainControllerSpinner.setAdapter(mainControllerAdapter);

      // The select listener is attached after every spinner and adapter exists, because showing a
      // device reads all of them.
      deviceSpinner.setOnItemSelectedListener(new CanDeviceSelectListener(this));
      saveButton.setOnClickListener(new CanDeviceSaveListener(this));
      newButton.setOnClickListener(new CanDeviceAddListener(this));
      deleteButton.setOnClickListener(new CanDeviceRemoveListener(this));
      browseButton.setOnClickListener(new FilePickerLauncher(this));
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only successful results with request code 0 and a "file_path" extra change the definition
      // file field; all other results are ignored.
      if (resultCode == RESULT_OK) {
         switch (requestCode) {
            case 0:
               if (data.hasExtra("file_path")) {
                  String tuneFilePath = data.getStringExtra("file_path");
                  Toast.makeText(this, data.getStringExtra("file_path"), Toast.LENGTH_LONG).show();

                  definitionFileEdit.setText(tuneFilePath);
               }
               break;
         }
      }
   }

   final void reloadDeviceList() {
      // Clearing and re-adding in project order keeps position i in the spinner pointing to device
      // i in the project list.
      deviceAdapter.clear();
      for (VariableInfo dev : ElleRenApplication.getProject().getCanDevices())
         deviceAdapter.add(dev.getName());
   }

   /**
    * Fills the input views with the details of the device selected in the device spinner. A CAN
    * device is kept as a VariableInfo: name, label = definition file, size = CAN id, signed =
    * realtime data enabled.
    */
   static void showSelectedDevice(CANDevicesActivity activity) {
      // The spinner position is used directly as an index into the project's device list.
      VariableInfo dev = ElleRenApplication.getProject().getCanDevices()
            .get(activity.deviceSpinner.getSelectedItemPosition());
      activity.deviceNameEdit.setText(dev.getName());
      activity.definitionFileEdit.setText(dev.getLabel());

      // Find the spinner position of the device's CAN id, -1 if it is not listed
      Spinner canIdSpinner = activity.slaveCanIdSpinner;
      // The CAN id is kept in the size field. For example, if the values array were {"1", "2",
      // "5"} and the id were 5, the loop would end with selection 2.
      int canId = dev.getSize();
      String[] canIdValues = activity.getResources().getStringArray(R.array.slaveDeviceCanIdValues);
      int selection = -1;
      for (int i = 0; i < canIdValues.length; i++) {
         if (Integer.parseInt(canIdValues[i]) == canId) {
            selection = i;
            break;
         }
      }
      canIdSpinner.setSelection(selection);

      // The main controller CAN id is stored as a spinner position, not a parsed value, and
      // saveDevices writes the position back the same way.
      activity.mainControllerSpinner.setSelection(ElleRenApplication.getProject().getMainControllerCanID());
      activity.realtimeCheckBox.setChecked(dev.isSigned());
   }

   static void saveDevices(CANDevicesActivity activity, List<VariableInfo> devices) {
      ElleRenApplication.getProject().setCanDevices(devices);
      ElleRenApplication.getProject().setMainControllerCanID(activity.mainControllerSpinner.getSelectedItemPosition());
      // Reloads the names so added, renamed or removed devices appear in the spinner.
      activity.reloadDeviceList();
   }

   static int getSelectedSlaveCanId(CANDevicesActivity activity) {
      // The labels array and the values array share positions, so the selected label's position
      // picks the matching numeric CAN id.
      return Integer.parseInt(activity.getResources().getStringArray(R.array.slaveDeviceCanIdValues)[activity.slaveCanIdSpinner.getSelectedItemPosition()]);
   }

   /**
    * Checks that a device name and a definition file have been entered, flagging the missing ones.
    */
   static boolean validateInput(CANDevicesActivity activity) {
      // Both fields are checked even after a failure, so both can show an error at once.
      boolean valid = true;
      if (activity.deviceNameEdit.getText().toString().equals("")) {
         activity.deviceNameEdit.setError("You must enter a CAN device name");
         valid = false;
      }
      if (activity.definitionFileEdit.getText().toString().equals("")) {
         activity.definitionFileEdit.setError("You must select a definition file");
         valid = false;
      }
      return valid;
   }
}
