/*
 * Runs each posted command to completion on the connection's looper thread. For each step it
 * writes the command's packet, optionally pauses, reads a reply, and hands replies that pass
 * validation back to the command. If the transport is not connected when a message arrives, it
 * shuts the manager's looper down instead. Finishing, or losing the link, clears queued messages
 * and tells the listener.
 */
package com.elleren.comms;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elleren.command.Command;
import com.elleren.packet.Packet;
import com.elleren.packet.PacketException;
import com.elleren.packet.PacketRequest;

final class CommandHandler extends Handler {
    final ConnectionManager owner;

    private CommandHandler(ConnectionManager manager) {
        owner = manager;
    }

    /**
     * The byte argument only selects this constructor; its value is ignored.
     */
    CommandHandler(ConnectionManager manager, byte unused) {
        this(manager);
    }

    /**
     * Handle a message containing a full command
     */
    @Override
    public final void handleMessage(Message msg) {
        if (!owner.connection.isConnected()) {
            owner.shutdown();
            return;
        }

        Command command = (Command)msg.obj;
        command.start();

        // A do-while, so the first step always runs before advance is consulted.
        do {
            Packet packet;
            if ((packet = command.readResponse()) != null) {
                if (owner.connection != null) {
                    long pause;
                    Packet received;

                    packet.write(owner.connection);
                    if (command.getStepDelay() > 0) {
                        pause = command.getStepDelay();
                        // Enforces a 300 ms floor: a step delay of 120 becomes 300, while 500
                        // stays 500.
                        pause = pause < 300 ? 300 : pause;
                        Log.d(ConnectionManager.TAG, "applying post command state delay " + pause);
                        try {
                            Thread.sleep(pause);
                        } catch (InterruptedException ignored) {}
                    }

                    PacketRequest protocol = command.getProtocol();
                    try {
                        received = Packet.read(protocol, owner.connection);
                        owner.connection.getFlags();
                        if (owner.validator.validate(received, protocol)) {
                            command.onResponse(received);
                        }
                    } catch (PacketException e) {
                        owner.connection.getFlags();
                    }
                }
            }
        } while (command.advance() && owner.connection.isConnected());

        // Passing null removes every pending message on this handler, so commands queued behind a
        // finished one are dropped.
        if (command.isDone() || !owner.connection.isConnected()) {
            removeCallbacksAndMessages(null);
            if (owner.listener != null) {
                owner.listener.onFinished();
            }
        }
    }
}
