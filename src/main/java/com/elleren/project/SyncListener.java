/*
 * Told once by DeviceSyncTask after its last session finishes, whatever the outcome.
 */
package com.elleren.project;

public interface SyncListener {
	void onSyncComplete();
}
