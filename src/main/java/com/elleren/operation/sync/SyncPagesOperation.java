/*
 * Reads all pages of the session one after another by chaining ReadPageOperations with itself as
 * listener. Each finished page calls onComplete here, which advances pageIndex, updates progress
 * and starts the next page. After the last page the outer listener is told. A page error is passed
 * straight on, and no further pages are requested.
 */
package com.elleren.operation.sync;

import com.elleren.ecu.EcuSession;
import com.elleren.log.DebugLog;
import com.elleren.notification.progress.ProgressReporter;

/** Reads all ECU pages (i.e. to sync the app and ECU) */

public final class SyncPagesOperation extends SyncOperation implements SyncListener {
    private int pageIndex = 0;
    private ProgressReporter progress;

    public SyncPagesOperation(
            SyncListener listener, EcuSession connection, ProgressReporter progress) {
        super(listener, connection);
        this.progress = progress;

        DebugLog.getInstance()
                .logDebug(connection.getPageStates().length + " pages to read");
    }

    public final void start() {
        requestPage();
    }

    private void requestPage() {
        ReadPageOperation readOperation =  new ReadPageOperation(this, connection, pageIndex);
        readOperation.start();
    }

    @Override
    public final void onComplete() {
        DebugLog.getInstance().logDebug("successfully synced page " + pageIndex);
        pageIndex++;
        // Integer percent of pages done; with 3 pages it reports 33, 66, then 100.
        progress.setPercent(100 * pageIndex / connection.getPageStates().length);
        if (pageIndex < connection.getPageStates().length) {
            DebugLog.getInstance()
                    .logDebug("length  " + connection.getPageStates().length);
            requestPage();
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
