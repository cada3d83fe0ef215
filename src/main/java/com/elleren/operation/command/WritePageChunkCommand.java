/*
 * Sends a page to the ECU in chunks of getCommState bytes when that is positive, otherwise as the
 * whole page length taken from the backup array. Each buildCommand logs the page and builds bytes
 * through CommandDispatcher.readSequence for the current offset and length. hasMoreChunks advances
 * the inherited chunkIndex until the offset reaches the page end, and replies are only logged.
 */
package com.elleren.operation.command;

import android.util.Log;

import com.elleren.command.step.CommandStep;
import com.elleren.command2.CommandDispatcher;
import com.elleren.ecu.EcuSession;
import com.elleren.log.DebugLog;
import com.elleren.util.ParseUtils;

public class WritePageChunkCommand extends CommandStep {
    private int page;
    private int length;

    // log
    private static final String tag = WritePageChunkCommand.class.getName();

    public WritePageChunkCommand(EcuSession connection, int page) {
        super(connection);
        this.page = page;
        this.length = connection.getPageBackup()[this.page].length;
    }

    @Override
    public final byte[] buildCommand() {
        DebugLog.getInstance().logDebug("write page " + this.page);
        byte[] cmd = CommandDispatcher.readSequence(connection, page, offset(),
                chunkLength(length));
        Log.d(tag, "-> command bytes: " + ParseUtils.bytesToHex(cmd));
        return cmd;
    }

    @Override
    public final boolean hasMoreChunks() {
        // Increments before testing, so the check sees the next chunk's offset; with a chunk size
        // of zero or less it returns false after the single chunk.
        chunkIndex++;
        return connection.getCommState() > 0 && offset() < length;
    }

    /**
     * For a 50-byte page with chunk size 16, chunks are 16, 16 and 16, then 2 at offset 48.
     */
    private int chunkLength(int length) {
        int chunkLength = length;
        // dealing with chunk sized blocks
        if (connection.getCommState() > 0) {
            chunkLength = connection.getCommState();
            if (length - offset() < connection.getCommState()) {
                chunkLength = length - offset();
            }
        }
        return chunkLength;
    }

    private int offset() {
        return chunkIndex * connection.getCommState();
    }

    @Override
    public final void handleResponse(byte[] response) {
        Log.d(tag, "<- write page chunk response: " + ParseUtils.bytesToHex(response));
    }
}
