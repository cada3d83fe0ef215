/*
 * Brings one page of the session in line with the ECU. If the page has a checksum, a
 * PageCrcCommand is posted first, and a match backs up the page and requests a full update. A
 * mismatch, or a page without a checksum, queues a read through CommandDispatcher.queueTask. The
 * state field records which step is pending, so onSuccess can tell a CRC result from a finished
 * read; the listener gets onComplete after either end and onError on failure.
 */
package com.elleren.operation.sync;

import com.elleren.ElleRenApplication;
import com.elleren.command.CommandListener;
import com.elleren.command.PageCrcCommand;
import com.elleren.command2.CommandDispatcher;
import com.elleren.ecu.EcuSession;
import com.elleren.log.DebugLog;

public final class ReadPageOperation extends SyncOperation implements CommandListener {
    private final PageCrcCommand crcOperation;
    private final int page;
    ReadPageState state;

    public ReadPageOperation(SyncListener listener, EcuSession connection, int page) {
        super(listener, connection);
        this.page = page;

        crcOperation = new PageCrcCommand(this, connection, page);

        state = ReadPageState.CRC;
    }

    public final void start(){
        run();
    }

    private void run() {
        // After a CRC mismatch, state is already READ when run is re-entered, so this block is
        // skipped and the read is issued directly.
        if (state == ReadPageState.CRC) {
            if (connection.getPageStates()[page].hasChecksum()) {
                // compute CRC on the ECU
                ElleRenApplication.postMessage(crcOperation);
                return;
            }
            DebugLog.getInstance()
                    .logDebug("ReadPageHelper - crc not supported so going to read page   " + page);
            state = ReadPageState.READ;
        }
        if (state == ReadPageState.READ) {
            DebugLog.getInstance()
                    .logDebug("ReadPageHelper - issue readPage() for   " + page);
            // Passes this operation along; when onSuccess then runs in READ state it skips the CRC
            // branch and reports completion.
            CommandDispatcher.queueTask(connection, page, this);
        }
    }

    @Override
    public final void onSuccess() {
        if (state == ReadPageState.CRC) {
            if (crcOperation.isCrcMatched()) {
                DebugLog.getInstance()
                        .logDebug("CRC match, so copying offline to live for page " + page);
                connection.backupPage(page);
                connection.requestFullUpdate();
            } else {
                DebugLog.getInstance()
                        .logDebug("CRC mismatch, so doing full read for page " + page);
                // Set before calling run so that run goes to the read rather than posting the CRC
                // command again.
                state = ReadPageState.READ;
                run();
                return;
            }
        }

        listener.onComplete();
    }

    @Override
    public final void onFailure() {
        listener.onError();
    }
}
