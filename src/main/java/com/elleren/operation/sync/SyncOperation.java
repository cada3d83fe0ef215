/*
 * Holds the listener to notify and the ECU session that its subclasses read or write pages
 * through.
 */
package com.elleren.operation.sync;

import com.elleren.ecu.EcuSession;

/** Common handling for sync page/burn page operations */
public abstract class SyncOperation {
    protected SyncListener listener;
    protected EcuSession connection;


    public SyncOperation(SyncListener listener, EcuSession connection) {
        this.listener = listener;
        this.connection = connection;
    }
}
