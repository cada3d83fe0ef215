/*
 * Pushes one page to the ECU unless it already matches. When the page has a checksum a
 * PageCrcCommand is posted first, and a match backs up the page and requests a full update without
 * writing. A mismatch, or a page without a checksum, moves state to WRITE and posts a
 * BurnPagesCommand with this operation as its listener. onSuccess uses state to tell a CRC result
 * from a finished write and reports onComplete for either; onFailure reports onError.
 */
package com.elleren.operation.sync;

import com.elleren.ElleRenApplication;
import com.elleren.command.BurnPagesCommand;
import com.elleren.command.CommandListener;
import com.elleren.command.PageCrcCommand;
import com.elleren.ecu.EcuSession;
import com.elleren.log.DebugLog;

/** Tracks operation on a single page */
public class WritePageOperation extends SyncOperation implements CommandListener {
    private final PageCrcCommand crcOperation;
    private final int page;
    WritePageState state;

    public WritePageOperation(SyncListener listener, EcuSession connection, int page) {
        super(listener, connection);
        this.page = page;
        crcOperation = new PageCrcCommand(this, connection, this.page);
        state = WritePageState.CRC;
    }

    public final void start(){
        run();
    }

    private void run() {
        if (state == WritePageState.CRC) {
            if (connection.getPageStates()[page].hasChecksum()) {
                // compute CRC on the ECU
                ElleRenApplication.postMessage(crcOperation);
                return;
            }
            DebugLog.getInstance()
                    .logDebug("SyncPageOperation - crc not supported so going to write page   " + page);
            state = WritePageState.WRITE;
        }
        if (state == WritePageState.WRITE) {
            DebugLog.getInstance()
                    .logDebug(WritePageOperation.class.getName() + " - issue page write for   " + page);
            ElleRenApplication.postMessage(new BurnPagesCommand(this, connection, page));
        }
    }

    @Override
    public final void onSuccess() {
        // In WRITE state the CRC branch is skipped, so a finished burn goes straight to
        // onComplete.
        if (state == WritePageState.CRC) {
            if (crcOperation.isCrcMatched()) {
                DebugLog.getInstance()
                        .logDebug("CRC match, so copying offline to live for page " + page);
                connection.backupPage(page);
                connection.requestFullUpdate();
            } else {
                DebugLog.getInstance()
                        .logDebug("CRC mismatch, so doing full write for page " + page);
                // Set before run so that run skips the CRC step and posts the burn instead of
                // re-posting the CRC command.
                state = WritePageState.WRITE;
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
