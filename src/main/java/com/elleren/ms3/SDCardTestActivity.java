/*
 * Shows card status text above a directory list and drives the card helper as its listener. Helper
 * callbacks may arrive off the UI thread, so status and list updates are posted to the UI thread
 * as runnables.
 */
package com.elleren.ms3;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dtadroid.R;

public class SDCardTestActivity extends Activity implements SdCardListener {

    SdCardHelper sdCardHelper;
    TextView statusView;   
    DirectoryAdapter directoryAdapter;
    
    // Makes sure the directory listing is only requested once.
    private boolean listRequested = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        statusView = new TextView(this);
        root.addView(statusView);
        root.addView(getLayoutInflater().inflate(R.layout.sdcard_access, root, false));
        setContentView(root);
        
        sdCardHelper = new SdCardHelper();
        // The listener is set before prepareCard, so any callback raised while the first state is
        // entered reaches this activity.
        sdCardHelper.setListener(this);
        sdCardHelper.prepareCard();
         
        directoryAdapter = new DirectoryAdapter(this, this);
        
        ListView lv = (ListView)findViewById(R.id.directoryList);
        lv.setAdapter(directoryAdapter);
        lv.setOnItemClickListener(new DirectoryClickListener(this));
    }
    
    
    @Override
    public final void showStatus(String statusText)
    {
        // setText happens later, on the UI thread, inside StatusTextUpdater.
        runOnUiThread(new StatusTextUpdater(this, statusText));
    }
    
    @Override
    public final void requestDirectoryListing()
    {
        // The flag turns repeat requests into no-ops, so listDirectory runs at most once per
        // activity instance.
        if (listRequested == false)
        {
            listRequested = true;
            sdCardHelper.listDirectory();           
        }
    }
    
    @Override
    public final void refreshDirectory()
    {
        runOnUiThread(new DirectoryRefresher(this));
    }
    
}
