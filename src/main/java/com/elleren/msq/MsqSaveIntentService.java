/*
 * Writes a tune file for one ECU definition in the background and then messages the caller.
 * IntentService runs onHandleIntent on a worker thread, one intent at a time. The definition id
 * and the filename come from the intent extras, and MsqWriter does the writing.
 */
package com.elleren.msq;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuSession;

import java.util.Arrays;

public class MsqSaveIntentService extends IntentService implements MsqSaveCallback {

    private Messenger messenger;
    private String filePath;
    
    public MsqSaveIntentService() {
        super(MsqSaveIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();        
        if (extras != null) {
            messenger = (Messenger) extras.get("messenger");
        }
        
        String ecuSessionId = intent.getStringExtra("INTENT_EXTRA_DEFINITION_INDEX");
        String filename = intent.getStringExtra("INTENT_EXTRA_FILENAME");
        
        EcuSession definition =  ElleRenApplication.getProject().getECUDefinitionProvider().findDefinition(ecuSessionId);
        // The version stays "unknown" if the package lookup fails; either way it ends up in the
        // file's author attribute.
        String version = "unknown";
        try {
			version = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        MsqWriter writer = new MsqWriter(this, version, definition);
        
        // filePath holds the written file name, or null when writeMsq failed.
        filePath = writer.writeMsq(filename);
        
        Message result = Message.obtain();
        // The reply is what = 0 whether or not the write succeeded, and a failure to send it is
        // only logged.
        result.what = 0;
        try {
            messenger.send(result);
        } catch (RemoteException e) {
            com.elleren.log.DebugLog.getInstance().logError(Arrays.toString(e.getStackTrace()));
        }
    }
}
