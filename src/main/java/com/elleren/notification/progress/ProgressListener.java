package com.elleren.notification.progress;

/**
 * Interface for receiving callbacks about progress updates
 */
public interface ProgressListener {

    /**
     * Called on the main thread when the given monitor or one of its children changes.
     */
    void onProgressChanged2(ProgressMonitor progress);
}
