/*
 * Long-running service that owns the ECU connection state machine. The current ConnectionState
 * object changes only through setState, which runs the state's enter and attach with this service
 * and publishes it to the application's data container. Work reaches the state through the three
 * handlers built in onCreate and through the event-bus listener. Data logging attaches a
 * LogManager to the project's main ECU session, and it is stopped when a new project starts
 * initialising or when the service is destroyed.
 */
package com.elleren.comms.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.connection.ProgressReporter;
import com.elleren.comms.CommCallbacks;
import com.elleren.comms.ConnectionManager;
import com.elleren.comms.EcuConnection;
import com.elleren.comms.ProgressListener;
import com.elleren.comms.config.CommsTransport;
import com.elleren.datalog.LogManager;
import com.elleren.ecu.EcuSession;
import com.elleren.project.persisted.Project;
import com.elleren.sensor.SensorGpsMonitor;

public class CommService extends Service implements CommCallbacks, ProgressListener
{
   static final String TAG = CommService.class.getName();
   /**
    * The current state, first set to DISCONNECTED in onCreate. Every handler and the bus listener
    * act through whichever object is held here when they run.
    */
   ConnectionState state;
   public String label;
   CommMessageHandler messageHandler;
   /**
    * The listener registers with the event bus in its constructor, so bus events can reach this
    * service as soon as the object exists, and until onDestroy.
    */
   ServiceEventListener busListener = new ServiceEventListener(this);
   ConnectionManager connectionManager;
   CommsTransport connection;
   /**
    * Null until the first startLogging and kept after stopLogging, so isLogging, not a null check,
    * tells whether a log is running.
    */
   LogManager logger = null;
   private boolean logging = false;
   private final IBinder binder = new LocalBinder(this);
   /**
    * The application's data container. It is null before onCreate sets it and after onDestroy
    * clears it, so each publish below checks it first.
    */
   private ProgressReporter appState;

   @Override
   public void onCreate()
   {
      super.onCreate();
      Log.d(TAG, "onCreate()");

      // A Handler built without a Looper binds to the calling thread's Looper, so ticks and
      // messages are handled on the main thread that runs onCreate.
      tickHandler = new TickHandler(this);
      messageHandler = new CommMessageHandler(this);
      logging = false;

      // Register a listener to receive a signal that a project is being initialised.
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.elleren.BROADCAST_ACTION_PROJECT_INITIALISE_START");
      registerReceiver(projectInitReceiver, filter);

      appState = ElleRenApplication.getDataContainer();
      setState(ConnectionState.DISCONNECTED);
   }

   @Override
   public int onStartCommand (Intent intent, int flags, int startId)
   {
      super.onStartCommand(intent, flags, startId);
      Log.d(TAG, "onStartCommand()");
      return START_STICKY;
   }

   @Override
   public void onDestroy()
   {
      // SHUTDOWN is entered and published while appState is still set. The cleanup below then
      // clears appState, so later publishes are skipped.
      setState(ConnectionState.SHUTDOWN);
      super.onDestroy();
      stopLogging();
      if(connection != null)
      {
         connection.close();
      }
      Log.d(TAG, "onDestroy()");

      if (connectionManager != null)
      {
          connectionManager.shutdown();
      }

      unregisterReceiver(projectInitReceiver);
      busListener.unregister();

      appState = null;

      // The dashboard leaves GPS monitoring running when it pauses during a log, so it is stopped
      // here.
      SensorGpsMonitor.INSTANCE.stop2();
   }

   public static void reset()
   {

   }

   public final void setState(ConnectionState state)
   {
      // A changed state is published twice, once through refreshState and once at the end; an
      // unchanged state is published once. Enter and attach run in both cases, so setting the same
      // state again re-runs its entry, as onSignal does for DISCONNECTED.
      Log.d(TAG, "toState(): " + state.name());

      // Set/change the state
      if(this.state != state)
      {
         this.state = state;
         refreshState();
      }
      else
      {
         this.state = state;
      }

      this.state.enter(this);

      this.state.attach(this);

      if(appState != null)
      {
         this.state.publish(appState);
      }
   }

   /**
    * Posts a tick to the tick handler after the given delay.
    */
   static void scheduleTick(CommService service, int delay)
   {
      // Queues one empty message after delay milliseconds, and TickHandler turns it into a single
      // state.tick call. A repeating tick therefore needs a new call each time.
      service.tickHandler.sendEmptyMessageDelayed(0, delay);
   }

   /**
    * Bound activities get this handler through getHandler and send 2 to refresh, 3 to connect and
    * 4 to disconnect.
    */
   private final Handler handler = new StateMessageHandler(this);

   @Override
   public IBinder onBind(Intent intent)
   {
      return binder;
   }

   public final Handler getHandler()
   {
      return handler;
   }

   final void refreshState()
   {
      if(appState != null)
      {
         state.publish(appState);
      }
   }

   TickHandler tickHandler;

   private EcuConnection ecuComms;

   public final void startConnection()
   {
      ecuComms  = new EcuConnection(ElleRenApplication.
          getProject().getECUDefinitionProvider().getDefinitions());
      ecuComms.setRateListener(this);
      ecuComms.start();
   }

   public final void stopConnection()
   {
      if(ecuComms != null)
      {
         ecuComms.stop();
      }
   }

   /**
    * Start a log file and show a toast with its name.
    */
   public final void startLogging()
   {
      logger = new LogManager();
      logger.startLogging();
      EcuSession session = ElleRenApplication.getProject().
         getECUDefinitionProvider().getMainDefinition();

      if (session != null)
      {
         session.addDataCallback(logger);
      }
      logging = true;
      Toast.makeText(
         this,
         getString(R.string.logging_started) +
            " " +
            logger.getLogFileName(),
         Toast.LENGTH_SHORT).show();
      ElleRenApplication.getDataContainer().setBlocked(true);
   }

   /**
    * Stop logging and show a toast if a log was running.
    */
   public final void stopLogging()
   {
      final Project project;
      project = ElleRenApplication.getProject();
      if(project != null)
      {
         EcuSession session =
            project.getECUDefinitionProvider().getMainDefinition();
         if(session != null)
         {
            session.removeDataCallback(logger);
         }
      }

      if(logger != null)
      {
         // The toast appears only when a log was running, so the calls from onDestroy and from
         // project initialisation show nothing otherwise.
         if(logging)
         {
            logger.stopLogging();
            Toast.makeText(
               this,
               R.string.logging_stopped,
               Toast.LENGTH_SHORT).show();
         }
      }
      logging = false;
      ElleRenApplication.getDataContainer().setBlocked(false);
   }

   public final boolean isLogging()
   {
      return logging;
   }

   public final boolean isStable()
   {
      // True for every state other than these four, so SHUTDOWN also counts as stable.
      return !(
         (state == ConnectionState.CONNECTING) ||
         (state == ConnectionState.DISCONNECTING) ||
         (state == ConnectionState.DISCONNECTED) ||
         (state == ConnectionState.RECONNECT_ATTEMPT));
   }

   public final boolean isConnecting()
   {
      return state == ConnectionState.CONNECTING;
   }

   @Override
   public final void onRate(float progress)
   {
      if(appState != null)
      {
         appState.setVersion(progress);
      }
   }

   @Override
   public final void onFinished()
   {
      state.connect();
   }

   private final BroadcastReceiver projectInitReceiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String msg = intent.getAction();

         // Stopping here detaches the logger from the old project's session before the new project
         // replaces it.
         if(msg.equals("com.elleren.BROADCAST_ACTION_PROJECT_INITIALISE_START"))
         {
            Log.d(TAG, "Project initialisation is starting");
            // Clean up an old project.
            stopLogging();
         }
      }
   };


}
