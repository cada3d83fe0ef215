/*
 * Writes all pages of the session in order by starting one WritePageOperation at a time with
 * itself as the listener. Each completion advances pageIndex, updates progress and starts the next
 * page. After the last page, progress is marked done and the outer listener is notified. An error
 * from any page ends the chain and is forwarded.
 */
package com.elleren.operation.sync;

import com.elleren.ecu.EcuSession;
import com.elleren.log.DebugLog;
import com.elleren.notification.progress.ProgressReporter;

/** Writes all ECU pages */
public final class WritePagesOperation extends SyncOperation implements SyncListener {
    private ProgressReporter progress;
    private int pageIndex = 0;


    public WritePagesOperation(SyncListener listener, EcuSession connection, ProgressReporter progress) {
        super(listener, connection);
        this.progress = progress;
        DebugLog.getInstance()
                .logDebug(connection.getPageStates().length + " pages to read");
    }

    public final void start() {
        startPageWrite();
    }

    private void startPageWrite() {
        WritePageOperation writeOperation = new WritePageOperation(this, connection, pageIndex);
        writeOperation.start();
    }

    @Override
    public final void onComplete() {
        DebugLog.getInstance().logDebug("successfully wrote page " + pageIndex);
        pageIndex++;
        // Integer percent of pages written; with 4 pages it reports 25, 50, 75, then 100.
        progress.setPercent(100 * pageIndex / connection.getPageStates().length);
        if (pageIndex < connection.getPageStates().length) {
            DebugLog.getInstance()
                    .logDebug("length  " + connection.getPageStates().length);
            startPageWrite();
        } else {
            progress.done();
            listener.onComplete();
        }
    }

    @Override
    public final void onError() {
        listener.onError();
    }
}
