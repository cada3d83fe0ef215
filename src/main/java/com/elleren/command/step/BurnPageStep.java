/*
 * Command step for one page: it logs the page number, asks CommandDispatcher for the bytes to
 * send, and ignores the reply.
 */
package com.elleren.command.step;

import com.elleren.command2.CommandDispatcher;
import com.elleren.ecu.EcuSession;
import com.elleren.log.DebugLog;

/**
 * Single-chunk command; the response is ignored.
 */
public final class BurnPageStep extends CommandStep {
    private int page;

    public BurnPageStep(EcuSession connection, int page) {
        super(connection);
        this.page = page;
    }

    @Override
    public final byte[] buildCommand() {
        // Logged every time the command is built, not once per step.
        DebugLog.getInstance().logDebug("Burn page " + page);

        return CommandDispatcher.readRaw(connection, page);
    }

    @Override
    public final void handleResponse(byte[] response) {
    }

    @Override
    public final int timeout() {
        // Waits as long as the session poll delay.
        return connection.getPollDelay();
    }
}
