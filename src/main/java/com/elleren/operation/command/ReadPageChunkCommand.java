/*
 * Reads one page from the ECU into the session's page backup. It uses chunks of getCommState bytes
 * when that is positive, or one piece otherwise. The inherited chunkIndex drives the offset:
 * buildCommand requests the chunk at the current offset, handleResponse copies the reply into the
 * backup array there, and hasMoreChunks advances the index and reports whether bytes remain.
 */
package com.elleren.operation.command;

import android.util.Log;

import com.elleren.command.step.CommandStep;
import com.elleren.command2.CommandDispatcher;
import com.elleren.ecu.EcuSession;

public class ReadPageChunkCommand extends CommandStep {
    // log
    private static final String tag = ReadPageChunkCommand.class.getName();
    private int page;
    private int length;

    public ReadPageChunkCommand(EcuSession connection, int page) {
        super(connection);
        this.page = page;
        // Page length is taken once from the size of the backup array for this page.
        length = connection.getPageBackup()[page].length;
    }

    @Override
    public final byte[] buildCommand() {
        return CommandDispatcher.readAt(connection, page, chunkLength(length), offset());
    }

    @Override
    public final boolean hasMoreChunks() {
        chunkIndex++;
        return connection.getCommState() > 0 && offset() < length;
    }

    @Override
    public final void handleResponse(byte[] response) {
        connection.requestFullUpdate();
        // Copies only when the chunk fits inside the page; a reply shorter than the chunk length
        // would make arraycopy throw.
        if (length >= offset() + chunkLength(length)) {
            Log.d(tag, "Read page using offset " + offset() + " size " + chunkLength(length));
            System.arraycopy(response, 0, connection.getPageBackup()[page], offset(), chunkLength(length));
        }
    }

    /**
     * With length 100 and chunk size 32, offsets run 0, 32, 64, 96 and the last chunk is trimmed
     * to 4 bytes.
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
}
