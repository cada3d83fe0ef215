/*
 * Main dashboard screen. It binds to CommService and, once the binding arrives, drives connection
 * through the service's message handler (2 refresh, 3 connect, 4 disconnect) and starts or stops
 * data logging from the menu. The dashboard fragment is built in onResume if the project is
 * already valid, or when the project-complete broadcast arrives while the activity is resumed.
 * Editor callbacks store the selected widget, page and page set in fields that later callbacks act
 * on. When the activity finishes, the service is stopped unless it is logging.
 */
package com.elleren.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dtadroid.R;
import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.activity.AboutActivity;
import com.elleren.activity.AppSettingsActivity;
import com.elleren.activity.ECUSettingsActivity;
import com.elleren.activity.FilePickerActivity;
import com.elleren.activity.LogFileListActivity;
import com.elleren.activity.ElleRenFragmentActivityBase;
import com.elleren.activity.StartupDialogHelper;
import com.elleren.activity.StatusPageActivity;
import com.elleren.command2.CommandDispatcher;
import com.elleren.comms.ConnectionAction;
import com.elleren.comms.config.CommsTransport;
import com.elleren.comms.config.ConnectionFactory;
import com.elleren.comms.service.CommService;
import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.dashboard.editor.DashboardEditor;
import com.elleren.dashboard.editor.DashboardPage;
import com.elleren.dashboard.pagesettings.WidgetSettingsDialog;
import com.elleren.ecu.EcuSession;
import com.elleren.event.EventBus;
import com.elleren.h.model.DataField;
import com.elleren.event.NotifyEvent;
import com.elleren.log.DebugLog;
import com.elleren.msq.MsqReader;
import com.elleren.notification.ConnectionStatus;
import com.elleren.notification.ConnectionStatusListener;
import com.elleren.project.persisted.Project;
import com.elleren.sensor.SensorGpsMonitor;
import com.elleren.tuningui.TuningActivity;
import com.elleren.util.ActionBarHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DashboardActivity 
   extends ElleRenFragmentActivityBase
   implements DashboardEditorListener, ConnectionStatusListener
{
   /**
    * The menu item and connection action waiting on an activation activity. onActivityResult
    * repeats the item when the result's request code matches the action's.
    */
   private MenuItem pendingMenuItem;
   private ConnectionAction pendingConnectAction;
   /**
    * Set by DashboardServiceConnection once binding completes and cleared if the service is lost,
    * so callers check it before reading the service's state.
    */
   CommService commService;
   /**
    * The service's StateMessageHandler, set together with commService. sendRefreshMessage and
    * sendConnectMessage use it, so they must only run after binding.
    */
   Handler messageHandler;
   /**
    * The widget, page and page set last reported by the editor callbacks below; later callbacks
    * act on these selections.
    */
   private DashboardComponent gaugeConfig;
   private DashboardPage paneLayout;
   private DashboardEditor paneConfig;
   /**
    * True once onResume has made its single build attempt or the activity was restored, so later
    * resumes never rebuild.
    */
   private boolean dashboardBuilt;
   /**
    * Holds the result of bindService; unbindService is only called while this is true.
    */
   private boolean serviceBound = false;

   /**
    * Set this flag to false to bypass
    * auto-connecting e.g. if a modal dialog will
    * shortly be launched.
    */
   boolean autoConnectAllowed = true;

   /**
    * DashboardHandler ignores every message, so posting to this handler has no effect.
    */
   final Handler uiHandler = new DashboardHandler(this);

   private boolean mReceiversRegistered = false;

    /**
    * Called when the activity is first created.
    * @param savedInstanceState Bundle pack of any current values
    */
   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      DebugLog.getInstance().logDebug("Dashboard activity creation");
      setContentView(R.layout.dashboard_activity_fragment_layout);

      // Skip auto-connecting while the startup dialog is shown.
      final StartupDialogHelper dialogHelper = new StartupDialogHelper(this);
      if (dialogHelper.shouldShow())
      {
         autoConnectAllowed = false;
         final AlertDialog dialog = dialogHelper.createDialog();
         dialog.show();
         // The listener's onDismiss takes no action, so autoConnectAllowed is not set back to true
         // when the dialog closes.
         dialog.setOnDismissListener(new DialogDismissListener(this));
      }

      loggingIcon.setImageDrawable(ActionBarHelper.loadSvgIcon("datalogging_off.svg"));

       // Bind to the comms service, creating it if needed.
       serviceBound = bindService(new Intent(this, CommService.class),
               serviceConnection, Context.BIND_AUTO_CREATE);

       setDashStatusIconsVisible(true);

       TypedValue.applyDimension(
              TypedValue.COMPLEX_UNIT_DIP, 110,
              getResources().getDisplayMetrics());


       // Both icons are found in the action bar's custom view, and the logging icon starts with
       // its off image.
       connectionIcon =  (ImageView)actionBar.getCustomView().findViewById(R.id.actionbar_connection_icon);
       loggingIcon =  (ImageView)actionBar.getCustomView().findViewById(R.id.actionbar_logging_icon);
       loggingIcon.setImageDrawable(ActionBarHelper.loadSvgIcon("datalogging_off.svg"));

      ElleRenApplication.getDataContainer().addListener(this);

      // Skip the manual dashboard build when restoring saved state
      if (savedInstanceState != null)
      {
         // A recreated activity gets its dashboard fragment back from the saved state, so onResume
         // must not replace it with a new one.
         dashboardBuilt = true;
      }
   }

   @Override
   protected void onDestroy()
   {
      // A NotifyEvent carrying this activity tells other event-bus listeners that it is being
      // destroyed.
      super.onDestroy();
      final NotifyEvent destroyEvent = new NotifyEvent(this);
      EventBus.INSTANCE.post(destroyEvent);

      Log.d("DashboardActivity", String.format("onDestroy()."  +
         " isFinishing() returns %s", isFinishing() ? "true" : "false"));

      /**
       * If certainly leaving the activity,
       * stop the service unless it is logging. But if we are simply
       * rotating the screen it will be re-created
       * so should not be killed.
       */
      if (!isFinishing())
      {
         // When the activity is not finishing, for example on rotation, starting the service keeps
         // it alive after this instance unbinds below. The new instance then binds to the same
         // service and state.
         startService(new Intent(this, CommService.class));
      }
      else
      {
         // When the activity is finishing, the service is stopped unless a bound service reports
         // it is logging. A stopped service ends once the unbind below leaves it with no clients,
         // while a logging service, started by the logging menu, keeps running.
         if (commService == null || !commService.isLogging())
         {
            stopService(new Intent(this, CommService.class));
         }
      }

      // unbindService throws for a connection that is not bound, so this flag guards the call,
      // which also covers a failed bindService.
      if (serviceConnection != null && serviceBound)
      {
         unbindService(serviceConnection);
         serviceBound = false;
      }

      ElleRenApplication.getDataContainer().removeListener(this);
   }

   @Override
   public void onAttachedToWindow()
   {
      super.onAttachedToWindow();
      getWindow().setFormat(PixelFormat.RGBA_8888);
   }

   @Override
   public void onResume()
   {
      super.onResume();

      // GPS monitoring restarts on every resume, and onPause stops it again unless a log is
      // running.
      SensorGpsMonitor.INSTANCE.start2();
      final boolean screenLockOn =
         AppPreferences.getBooleanByResId(R.string.prefkey_prevent_sleep_mode);

      final View v = findViewById(android.R.id.content);
      v.setKeepScreenOn(screenLockOn);

      boolean connectionUsable = ConnectionFactory.INSTANCE.isConnectionUsable();
      final boolean autoConnectSelected =
         AppPreferences.getBooleanByResId(R.string.prefkey_auto_connect_is_selected);
      boolean isConnecting = false;
      boolean isConnected = false;

      if (commService != null)
      {
         isConnecting = commService.isConnecting();
         isConnected = commService.isStable();
      }

      // Auto-connect needs the allowed flag, a usable connection, the preference, and a bound
      // service that is neither connecting nor stable. If the binding has not arrived yet,
      // DashboardServiceConnection makes the same check when it does.
      if (autoConnectAllowed && connectionUsable && autoConnectSelected)
      {
         if ((commService != null) &&
             !isConnecting && !isConnected)
         sendConnectMessage();
      }

      // Implement a callback for once the loading of the project
      // is complete. Can then build the dashboard.
      Log.d("DashboardActivity",
         "Register broadcast receivers for project initialise complete and send logs");
      // Both receivers are registered on each resume and unregistered in onPause, so a
      // project-complete broadcast sent while paused is missed.
      registerReceiver(projectLoadedReceiver,
         new IntentFilter("com.elleren.BROADCAST_ACTION_PROJECT_INITIALISE_COMPLETE"));

      registerReceiver(sendLogsReceiver,
         new IntentFilter("com.elleren.SEND_LOGS"));


      // The flag is set even when the project is not yet VALID, and in that case only the
      // project-complete broadcast builds the dashboard. For example, a project still loading at
      // the first resume leaves the pane empty until ProjectLoadedReceiver calls buildDashboard.
      if (!dashboardBuilt)
      {
         final Project currentProject = ElleRenApplication.getProject();
         if (currentProject.getState() == Project.State.VALID)
         {
            Log.d("DashboardActivity", "Manually updating dashboard");
            buildDashboard();
         }
         else
         {
            Log.d("DashboardActivity", "Current project not VALID so not yet building dashboard");
         }
         dashboardBuilt = true;
      }
   }

   @Override
   protected void onPause()
   {
      super.onPause();

      Log.d("DashboardActivity", "Unregister broadcast receivers");
      unregisterReceiver(projectLoadedReceiver);
      unregisterReceiver(sendLogsReceiver);

      // GPS monitoring keeps running only while a bound service is logging; without a bound
      // service it is stopped.
      if (commService == null || !commService.isLogging())
      {
         SensorGpsMonitor.INSTANCE.stop2();
      }
   }

   final void sendRefreshMessage()
   {
      // Code 2 makes StateMessageHandler republish the service's current state.
      final Message m = Message.obtain();
      m.what = 2;
      messageHandler.sendMessage(m);
   }

   final void sendConnectMessage()
   {
      // Code 3 asks for a connection, and StateMessageHandler acts on it only while the state is
      // DISCONNECTED.
      final Message m = Message.obtain();
      m.what = 3;
      messageHandler.sendMessage(m);
   }

   /**
    * This is passed the connection status, i.e. ok, warning etc.
    */
   @Override
   public final void onPageSelected(final ConnectionStatus cs)
   {
      new WidgetImageRefresher(this, this, cs, connectionIcon).refresh();
   }

   @Override
   public final void onValueChanged()
   {
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      // Titles follow the service state. The logging item reads stop or start. The connect item
      // reads cancel while connecting, disconnect while stable, and connect otherwise, including
      // before binding.
      final MenuItem datalog = menu.findItem(R.id.datalogging);
      if (commService != null && commService.isLogging())
         datalog.setTitle(R.string.stop_logging);
      else
         datalog.setTitle(R.string.start_logging);
      
      // Logging can only be toggled while the service is bound and stable.
      datalog.setEnabled(commService != null && commService.isStable());
         
      final MenuItem connect = menu.findItem(R.id.connect);
      if (commService != null && 
         (commService.isConnecting() || commService.isStable()))
      {
         if (commService.isConnecting())
            connect.setTitle(R.string.cancel_connection);
         else
            connect.setTitle(R.string.disconnect);
      }
      else
         connect.setTitle(R.string.connect);

      // The logging, tune loading, tuning, project loading and tune saving items are hidden each
      // time the menu is prepared.
      datalog.setVisible(false);

      MenuItem item = menu.findItem(R.id.load_tune);
      item.setVisible(false);

      item = menu.findItem(R.id.tuning);
      item.setVisible(false);

      item = menu.findItem(R.id.project_load);
      item.setVisible(false);

      item = menu.findItem(R.id.save_tune);
      item.setVisible(false);
      
      return true;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      getSupportMenuInflater().inflate(R.menu.option_menu, menu);

      // The alert item is shown and enabled only while the data container reports a storage error,
      // checked when the menu is created.
      MenuItem item = menu.findItem(R.id.alert);
      if (item != null)
      {
         item.setEnabled(ElleRenApplication.getDataContainer().hasStorageError());
         item.setVisible(ElleRenApplication.getDataContainer().hasStorageError());
      }
      
      return true;
   }

   /**
    * Respond to menu item selections.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean handled = true;

      final int itemId = item.getItemId();
      if (itemId == R.id.connect)
      {
         // A null transport means no connection path is configured, so the user is told and no
         // message is sent.
         final CommsTransport bd = ConnectionFactory.INSTANCE.getConnection();

         if (bd == null)
         {
            new AlertDialog.Builder(this).
               setMessage(R.string.no_connection_path_available).show();
         }
         else
         {
            // A non-null action means an activity must run before connecting; its request code
            // lets onActivityResult repeat this item afterwards.
            final ConnectionAction action = bd.getActivationRequest(this);

            // If the connection needs an activity first, repeat this
            // menu action once that activity returns.
            if (action != null)
            {
               if (item != null)
               {
                  pendingMenuItem = item;
               }
               pendingConnectAction = action;

               startActivityForResult(action.getIntent(), action.getRequestCode());
            }
            else
            {
               pendingMenuItem = null;
               pendingConnectAction = null;
               if (commService == null)
               {
                  // The service is not bound yet (messageHandler is set with it), so there is
                  // nothing to send to.
               }
               else if (!commService.isConnecting() && !commService.isStable())
               {
                  // The service is neither connecting nor stable, so the press connects; otherwise
                  // code 4 below cancels a connect in progress or disconnects. For example, in
                  // RECONNECT_ATTEMPT this sends 3, which StateMessageHandler ignores because the
                  // state is not DISCONNECTED.
                  sendConnectMessage();
               }
               else
               {
                  final Message message = Message.obtain();
                  message.what = 4;
                  messageHandler.sendMessage(message);
               }
            }
         }
      }
      else if(itemId == R.id.datalogging)
      {         
         // This branch requires a bound service; onPrepareOptionsMenu enables the item only when
         // commService is bound and stable.
         if(commService.isLogging())
         {
            commService.stopLogging();
            // Once the log stops, the started service is stopped, though it keeps running while
            // this activity stays bound.
            stopService(new Intent(this, CommService.class));
         }
         else
         {
            // Starting the service before logging keeps it, and the log, running after this
            // activity unbinds.
            startService(new Intent(this, CommService.class));

            commService.startLogging();
            sendRefreshMessage();
         }
      }
      else if(itemId == R.id.project_load)
      {
         ElleRenApplication.getProjectManager().showAvailableProjects();
      }
      else if (itemId == R.id.ecu_settings)
      {
         final Intent intent = new Intent(this, ECUSettingsActivity.class);
         startActivity(intent);
      }
      else if (itemId == R.id.app_settings)
      {
         final Intent intent = new Intent(this, AppSettingsActivity.class);
         startActivity(intent);
      }
      else if (itemId == R.id.tuning)
      {
         final Intent intent = new Intent(this, TuningActivity.class);
         startActivity(intent);
      }
      else if (itemId == R.id.viewlogs)
      {
         final Intent intent = new Intent(this, LogFileListActivity.class);
         startActivity(intent);
      }
      else if (itemId == R.id.status || itemId == R.id.alert)
      {
         final Intent i = new Intent(this, StatusPageActivity.class);
         startActivity(i);
      }
      else if (itemId == R.id.load_tune)
      {
         // The picker is locked to the project's tune folder and accepts only .msq files; its
         // result returns to onActivityResult under request code 2.
         final Intent intent = new Intent(this, FilePickerActivity.class);
         intent.putExtra("file_path",
            ElleRenApplication.getProject().getMsqDirectory().
               getAbsolutePath());
         intent.putExtra("File picker",
            "Select a tune file (.msq)");
         intent.putExtra("lock_in_folder", true);
         final ArrayList<String> acceptedExtensions = new ArrayList<String>();
         acceptedExtensions.add(".msq");
         intent.putExtra("accepted_file_extensions", acceptedExtensions);
         startActivityForResult(intent, 2);
      }
      else if (itemId == R.id.save_tune)
      {
         // Handled, nothing to do.
      }
      else if (itemId == R.id.about)
      {
         final Intent intent = new Intent(this, AboutActivity.class);
         startActivity(intent);
      }
      else
      {
         // Default handler.
         handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }


   /**
    * Called from onResume for a project that is already valid and from ProjectLoadedReceiver on
    * each completion broadcast; each call creates a fresh fragment.
    */
   protected final void buildDashboard()
   {
      Log.d("DashboardActivity", "creating dashboard fragment");
      final DashboardFragment dashFragment = DashboardFragment.newInstance();
      final FragmentTransaction transaction =
         getSupportFragmentManager().beginTransaction();
      // The new fragment replaces whatever is in the pane, under the tag the editor callbacks
      // search for.
      transaction.replace(R.id.fragment_pane, dashFragment, FRAGMENT_DASHBOARD);
      // commit is asynchronous, so the fragment is not yet attached when resetLongPress runs
      // below.
      transaction.commit();

      final EcuSession ecuDefinition =
         ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();
      if (ecuDefinition != null)
      {
         ecuDefinition.getObservers().size();
      }

      dashFragment.resetLongPress();

      ElleRenApplication.getProjectManager().showDemoWelcome();
   }


   private static final String FRAGMENT_DASHBOARD = "dashboard_fragment";

   final private ServiceConnection serviceConnection =
      new DashboardServiceConnection(this);

   /**
    * The following is triggered in response to an intent triggered
    * when the project load is complete. The dashboard data can then
    * be set up.
    */
   private final BroadcastReceiver projectLoadedReceiver = new ProjectLoadedReceiver(this);

    /**
    * Receiver for the send logs broadcast.
    */
   private final BroadcastReceiver sendLogsReceiver = new SendLogsReceiver(this);

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Only request code 2, the tune picker, is handled here, and only for RESULT_OK with a file
      // path.
      switch (requestCode)
      {
         case 2:
          
             switch (resultCode)
             {
                case Activity.RESULT_OK:
                    
                    // Check if a file was returned from the picker
                    if (data.hasExtra("file_path")) 
                    {
                        String filePath = data.getStringExtra("file_path");
                       final Project project = ElleRenApplication.getProject();
                       final EcuSession session = project.getECUDefinitionProvider().getMainDefinition();
                       try
                       {
                          // The tune is read into the main session's fields; when the data
                          // container reports a connection, each loaded field is also queued for
                          // the ECU.
                          final InputStream tune = project.getMsqFile(filePath);
                          final List<DataField> loaded = MsqReader.read(tune, session);
                          tune.close();
                          // The loaded constants go to a connected ECU as the tuning screen sends an edit.
                          if (ElleRenApplication.getDataContainer().isConnected())
                          {
                             for (DataField field : loaded)
                             {
                                CommandDispatcher.queueParameter(session, field);
                             }
                          }
                          // The project is saved whether or not the ECU is connected.
                          session.saveProject();
                       }
                       catch (IOException e)
                       {
                          // If the file cannot be opened or read, queuing and saving are skipped
                          // and the error is printed.
                          e.printStackTrace();
                       }
                    }
                    break;
             }
          break;
      }

      // Repeat the menu action that was waiting for the connection activity
      if ((pendingConnectAction != null) &&
          (pendingConnectAction.getRequestCode() == requestCode))
      {
         // The result code is not checked, so the pending item runs again after the activation
         // activity returns, even if it was cancelled. That repeated call sets or clears the
         // pending fields again.
         if (pendingMenuItem != null)
         {
            final MenuItem mi = pendingMenuItem;
            onOptionsItemSelected(mi);
         }
      }
   }

   @Override
   public final void onPageSelected(final DashboardComponent component)
   {
      gaugeConfig = component;
   }

   @Override
   public final DashboardComponent getSelectedWidget()
   {
      return gaugeConfig;
   }

   /**
    * Stores the page that onWidgetDeselected, onEditStarted and onSelectionChanged act on.
    */
   @Override
   public final void onDashboardPageSelected(final DashboardPage pageLayout)
   {
      paneLayout = pageLayout;
   }

   @Override
   public final DashboardPage getSelectedPage()
   {
      return paneLayout;
   }

   @Override
   public final void onDashboardSetSelected(final DashboardEditor paneConfiguration)
   {
      paneConfig = paneConfiguration;
   }

   @Override
   public final DashboardEditor getDashboardSet()
   {
      return paneConfig;
   }

   private static final String DIALOG_FRAGMENT_COMPONENT_SETTINGS =
      "fragment_component_settings";

   /**
    * Display the settings for this dashboard component.
    */
   @Override
   public final void onWidgetDeselected(final DashboardComponent component)
   {
      // The component becomes the selection and is added to the current page, so a page must have
      // been selected first; its settings dialog is then shown.
      gaugeConfig = component;
      paneLayout.addComponent(component);
      
      final FragmentManager manager = getSupportFragmentManager();
      
      final WidgetSettingsDialog dialog =
         new WidgetSettingsDialog();
      dialog.show(manager, DIALOG_FRAGMENT_COMPONENT_SETTINGS);
      
   }

   @Override
   public final void onEditStarted()
   {
      // A new page is inserted after the current one and becomes current. The dashboard fragment,
      // found by its tag, reloads and receives the new page's index.
      paneLayout = paneConfig.addPageAfter(paneLayout);
      final int p = paneConfig.indexOfPage(paneLayout);

      final DashboardFragment frag = (DashboardFragment)
         getSupportFragmentManager().findFragmentByTag(
            FRAGMENT_DASHBOARD);
      frag.reloadPages(p);
   }

   @Override
   public final void onEditFinished()
   {
      // Needs the fragment that buildDashboard added under this tag.
      final DashboardFragment frag = (DashboardFragment)
         getSupportFragmentManager().findFragmentByTag(
            FRAGMENT_DASHBOARD);
      frag.reloadPages();
   }

   @Override
   public final void onSelectionChanged()
   {
      // The current page is removed from the set, but paneLayout keeps referring to it until
      // another page is selected.
      paneConfig.removePage(paneLayout);
      final DashboardFragment frag = (DashboardFragment)
         getSupportFragmentManager().findFragmentByTag(
            FRAGMENT_DASHBOARD);
      frag.onPageRemoved();
   }
}
