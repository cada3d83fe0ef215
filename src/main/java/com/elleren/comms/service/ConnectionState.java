/*
 * Drives the ECU link as a state machine whose constants all share static fields: the service set
 * by attach, the reconnect try count, the signature query and whether it was read. Each state's
 * enter starts its work and publish reports it. Replies come back through onSuccess,
 * onSyncComplete, toggle, setResponding and handleTimeout, and only the linked states act on
 * errors, timeouts and lost links. A lost link resets the try count and loops through
 * RECONNECT_ATTEMPT back to CONNECTING. attach must run before any state uses the shared service.
 */
package com.elleren.comms.service;

import com.elleren.ElleRenApplication;
import com.elleren.command.CommandListener;
import com.elleren.command.ReadMemoryCommand;
import com.elleren.command.SignatureQueryCommand;
import com.elleren.comms.ConnectionManager;
import com.elleren.comms.config.ConnectionFactory;
import com.elleren.connection.ProgressReporter;
import com.elleren.event.EventBus;
import com.elleren.event.TextEvent;
import com.elleren.project.DeviceSyncTask;
import com.elleren.project.SyncListener;

/**
 * States of the ECU connection, run on the main thread by CommService.setState. A connect goes
 * Connecting, Reading signature (the signature goes to the project manager as a TextEvent, which
 * answers with a ToggleEvent telling whether the project fits), Initialise project (page sync of
 * every session), Reading version, then Connected, where the realtime polling runs. A lost link,
 * or a command that gave up, goes to Reconnecting, which tries to connect again a few times before
 * giving up.
 */
public enum ConnectionState implements CommandListener, SyncListener
{
   DISCONNECTED(false)
   {
      @Override
      void enter(CommService service)
      {
         // Clearing the count makes the next CONNECTING failure count as a first connect, which
         // failed sends straight back here.
         tries = 0;
         // Drops any pending reconnect tick, so a scheduled move to CONNECTING cannot arrive after
         // the disconnect.
         service.tickHandler.removeCallbacksAndMessages(null);
         tearDown(service);
      }

      @Override
      void publish(ProgressReporter reporter)
      {
         reporter.setDisconnected();
      }
   },
   CONNECTING(false)
   {
      @Override
      void enter(CommService service)
      {
         // Each connect asks the factory afresh; with a null result there is nothing to attach,
         // and the state falls back to DISCONNECTED without counting a try.
         service.connection = ConnectionFactory.INSTANCE.getConnection();
         if (service.connection == null)
         {
            service.setState(DISCONNECTED);
            return;
         }
         // A fresh manager is made for each attempt; tearDown shuts the previous one down and
         // clears the field.
         service.connectionManager = new ConnectionManager(service.connection, service);
         // The transport reports the outcome through the message handler: 1 connected, 4 failed.
         service.connection.attach(service.messageHandler);
      }

      @Override
      void publish(ProgressReporter reporter)
      {
         reporter.setConnecting();
      }

      // CONNECTING is not linked, so the base versions would ignore these events; here a response
      // starts the signature read and a failure goes to failed.
      @Override
      void setResponding(boolean responding)
      {
         if (responding)
         {
            service.setState(READING_SIGNATURE);
         }
         else
         {
            failed();
         }
      }

      @Override
      void handleTimeout()
      {
         failed();
      }

      /**
       * A first connect that fails gives up at once; a reconnect tries again, MAX_TRIES times.
       */
      private void failed()
      {
         // Trace after a lost link: lost sets tries to 0 and RECONNECT_ATTEMPT raises it to 1; a
         // failure at 1 or 2 goes back to RECONNECT_ATTEMPT (tries 2, then 3), and at 3 the test 3
         // < MAX_TRIES fails, so three connects are tried before DISCONNECTED.
         service.setState(tries > 0 && tries < MAX_TRIES ? RECONNECT_ATTEMPT : DISCONNECTED);
      }
   },
   READING_SIGNATURE(true)
   {
      @Override
      void enter(CommService service)
      {
         // A link that answered earns a full set of tries for its next loss.
         tries = 0;
         signatureRead = false;
         query = new SignatureQueryCommand(this);
         ElleRenApplication.postMessage(query);
      }

      @Override
      void publish(ProgressReporter reporter)
      {
         reporter.setReadingSignature();
      }

      @Override
      public void onSuccess()
      {
         // Replies that arrive after the state has moved on, for example after a lost link, are
         // dropped.
         if (service.state == this)
         {
            signatureRead = true;
            EventBus.INSTANCE.post(new TextEvent(service, query.getSignature()));
         }
      }

      @Override
      void toggle(boolean matches)
      {
         // A toggle from before the signature was read belongs to an earlier project load.
         if (signatureRead)
         {
            super.toggle(matches);
         }
      }
   },
   INIT_PROJECT(true)
   {
      @Override
      void enter(CommService service)
      {
         // This state is the sync's listener; onSyncComplete advances to the version read.
         new DeviceSyncTask().startSync(
               ElleRenApplication.getProject().getECUDefinitionProvider().getDefinitions(), this);
      }

      @Override
      void publish(ProgressReporter reporter)
      {
         reporter.setInitialisingProject();
      }

      @Override
      public void onSyncComplete()
      {
         if (service.state == this)
         {
            service.setState(READING_VERSION);
         }
      }

      // Empty, so a signature answer arriving during the sync does not stop the connection and
      // restart INIT_PROJECT.
      @Override
      void toggle(boolean matches)
      {
      }
   },
   READING_VERSION(true)
   {
      // Reads VERSION_LENGTH bytes at offset 0 of VERSION_TABLE in the main definition, with this
      // state as the listener; only a successful read moves on, to CONNECTED.
      @Override
      void enter(CommService service)
      {
         // The reply text becomes the main session's display name, shown as the ECU version.
         ElleRenApplication.postMessage(new ReadMemoryCommand(this,
               ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition(),
               VERSION_TABLE, 0, VERSION_LENGTH));
      }

      @Override
      void publish(ProgressReporter reporter)
      {
         reporter.setReadingVersion();
      }

      @Override
      public void onSuccess()
      {
         if (service.state == this)
         {
            service.setState(CONNECTED);
         }
      }

      // Ignored here too, so a late signature answer cannot restart the project sync.
      @Override
      void toggle(boolean matches)
      {
      }
   },
   CONNECTED(true)
   {
      @Override
      void enter(CommService service)
      {
         service.startConnection();
      }

      @Override
      void publish(ProgressReporter reporter)
      {
         reporter.setConnected();
      }
   },
   RECONNECT_ATTEMPT(false)
   {
      @Override
      void enter(CommService service)
      {
         // Published once before this with the old count: a try of 0 counts a new reconnect.
         tries++;
         // Stops the polling and the command manager first, so nothing posts commands on the link
         // while it is closed.
         tearDown(service);
         // A lost link is already down; one that gave up on commands is closed first.
         if (service.connection != null && service.connection.isConnected())
         {
            service.connection.close();
         }
         // After RECONNECT_DELAY, tick moves to CONNECTING; while waiting this state is not
         // linked, so errors, timeouts and lost-link reports are ignored.
         CommService.scheduleTick(service, RECONNECT_DELAY);
      }

      @Override
      void publish(ProgressReporter reporter)
      {
         reporter.setReconnecting(tries);
      }

      @Override
      void tick(CommService service)
      {
         service.setState(CONNECTING);
      }
   },
   DISCONNECTING(false)
   {
      @Override
      void enter(CommService service)
      {
         if (service.connection != null)
         {
            service.connection.close();
         }
         // DISCONNECTED then tears down the polling and the manager, so this state only closes the
         // link.
         service.setState(DISCONNECTED);
      }

      @Override
      void publish(ProgressReporter reporter)
      {
         reporter.setDisconnected();
      }
   },
   SHUTDOWN(false)
   {
      @Override
      void enter(CommService service)
      {
         service.stopConnection();
         service.tickHandler.removeCallbacksAndMessages(null);
      }

      @Override
      void publish(ProgressReporter reporter)
      {
         reporter.setDisconnected();
      }
   };

   /**
    * Reconnect tries before giving up, and the pause before each.
    */
   static final int MAX_TRIES = 3;
   static final int RECONNECT_DELAY = 2000;
   /**
    * Where the ECU keeps its version text.
    */
   static final int VERSION_TABLE = 0x0E;
   static final int VERSION_LENGTH = 20;

   /**
    * Static, so all constants share one copy: a state change keeps the service, the try count and
    * the signature query.
    */
   static CommService service;
   static int tries;
   static SignatureQueryCommand query;
   static boolean signatureRead;

   /**
    * True for the states in which the link is up and the ECU is talked to.
    */
   private final boolean linked;

   ConnectionState(boolean linked)
   {
      this.linked = linked;
   }

   void enter(CommService service)
   {
   }

   /**
    * Setting it through any one constant sets it for all of them.
    */
   final void attach(CommService commService)
   {
      service = commService;
   }

   abstract void publish(ProgressReporter reporter);

   /**
    * Called on the command thread when a command gave up or found the link down.
    */
   final void connect()
   {
      if (linked)
      {
         // The command thread posts this to the tick handler, so lost runs on that handler's
         // thread; the check drops the report if the state changed before it ran.
         service.tickHandler.post(new Runnable()
         {
            @Override
            public void run()
            {
               if (service.state == ConnectionState.this)
               {
                  lost();
               }
            }
         });
      }
   }

   /**
    * The project manager's answer to the signature: a project that fits is synced, otherwise the
    * user chooses one.
    */
   void toggle(boolean matches)
   {
      // CONNECTED keeps this base version, so a matching answer there also stops the polling and
      // syncs the project again.
      if (linked)
      {
         if (matches)
         {
            service.stopConnection();
            service.setState(INIT_PROJECT);
         }
         else
         {
            ElleRenApplication.getProjectManager().promptForSignature();
         }
      }
   }

   /**
    * The ECU reported an error: stop talking to it.
    */
   final void handleError()
   {
      if (linked)
      {
         // DISCONNECTING closes the link and goes to DISCONNECTED; no reconnect follows.
         service.setState(DISCONNECTING);
      }
   }

   void handleTimeout()
   {
      if (linked)
      {
         lost();
      }
   }

   void setResponding(boolean responding)
   {
      if (!responding && linked)
      {
         lost();
      }
   }

   void tick(CommService service)
   {
   }

   @Override
   public void onSuccess()
   {
   }

   /**
    * A command that fails also finishes on the command thread, which calls connect.
    */
   @Override
   public void onFailure()
   {
   }

   @Override
   public void onSyncComplete()
   {
   }

   private void lost()
   {
      // Zero here becomes 1 when RECONNECT_ATTEMPT enters, the first of MAX_TRIES attempts.
      tries = 0;
      service.setState(RECONNECT_ATTEMPT);
   }

   /**
    * Stops the polling and the command thread.
    */
   static void tearDown(CommService service)
   {
      service.stopConnection();
      // Clearing the field lets a second tearDown, such as DISCONNECTED after RECONNECT_ATTEMPT,
      // skip the manager.
      if (service.connectionManager != null)
      {
         service.connectionManager.shutdown();
         service.connectionManager = null;
      }
   }
}
