/*
 * Command step that reads a page from the ECU, but only when the page's activate command is
 * supported and the index differs from CommandDispatcher.defaultValue. Responses are ignored, and
 * the timeout is the session's poll delay.
 */
package com.elleren.operation.command;

import android.util.Log;

import com.elleren.command.step.CommandStep;
import com.elleren.command2.CommandDispatcher;
import com.elleren.ecu.EcuSession;
import com.elleren.util.ParseUtils;

public class CrcCheckCommand extends CommandStep {
    private int page;

    // log
    private static final String tag = CrcCheckCommand.class.getName();

    public CrcCheckCommand(EcuSession connection, int page) {
        super(connection);
        this.page = page;
    }

    @Override
    public final byte[] buildCommand() {
        // Stays null when the page has no activate command or equals CommandDispatcher.defaultValue.
        // Callers then get no command bytes.
        byte[] cmd = null;
        // getPageStates is indexed before the defaultValue comparison, so page must be a valid
        // index even when it equals that value.
        if (connection.getPageStates()[page].getActivateCommand().isSupported()
                && page != CommandDispatcher.defaultValue) {
            cmd = CommandDispatcher.readPage(connection, page);
        }
        Log.d(tag, "-> command bytes: " + ParseUtils.bytesToHex(cmd));
        return cmd;
    }

    @Override
    public final void handleResponse(byte[] response) {
    }

    @Override
    public final int timeout() {
        return connection.getPollDelay();
    }
}
