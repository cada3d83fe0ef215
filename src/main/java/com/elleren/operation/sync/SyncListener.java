/*
 * Callback a sync operation uses to report that it finished or failed.
 */
package com.elleren.operation.sync;

public interface SyncListener {
    void onComplete();

    void onError();
}
