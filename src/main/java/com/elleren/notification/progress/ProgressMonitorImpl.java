package com.elleren.notification.progress;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Represents a running task that users should be notified about,
 * and thus can form a Crouton when needed.
 */
public class ProgressMonitorImpl implements ProgressMonitor, ProgressReporter, ProgressListener {

    /**
     * The reporting thread writes the fields. Listeners are notified later on the main thread, so
     * they read the values current at delivery, not at the call.
     */
    private static final String TAG = ProgressMonitorImpl.class.getName();

    /**
     * Title of this task
     */
    private volatile String taskName;

    /**
     * Task completion 0..100
     */
    private int percent;

    public List<ProgressMonitor> getChildren() {
        return children;
    }

    private List<ProgressMonitor> children = new CopyOnWriteArrayList<ProgressMonitor>();
    private boolean done;

    private Handler handler;

    /**
     * The interested parties to be notified when something changes on this task
     */
    private List<ProgressListener> listeners = new ArrayList<ProgressListener>();

    /**
     * The initial listener is the parent monitor or the notifier that queued this one.
     */
    public ProgressMonitorImpl(ProgressListener initial) {
        this.listeners.add(initial);
        handler = new ProgressMonitorHandler(this, Looper.getMainLooper());
    }

    /**
     * Listen for changes in this task
     * @param p listener to notify
     */
    public void addListener(ProgressListener p) {
        listeners.add(p);
    }

    /**
     * Initialise a new task
     * @param taskName of task
     */
    public void beginTask(String taskName) {
        this.taskName = taskName;
        this.percent = 0;
        Log.d(TAG, "beginTask " + taskName);
        // The message code makes no difference: every code leads to the same notifyListeners.
        handler.sendEmptyMessage(0 /* start */);
    }

    /**
     * Change the task name, keeping the percent and the original listeners.
     * @param taskName of task
     */
    public void updateTaskName(String taskName) {
        Log.d(TAG, "updateTaskName " + taskName);
        this.taskName = taskName;
        handler.sendEmptyMessage(1 /* updateName */);
    }

    /**
     * Set the present percent of completion of this task. Values should be
     * between 0..100 inclusive
     * @param percent to completion.
     */
    public void setPercent(int percent) {

        // Only a changed value within 0..100 notifies. An out-of-range value is dropped, e.g. 150
        // leaves a previous 40 in place.
        if ((this.percent != percent)) {

            if (percent >= 0 && percent <= 100) {
                this.percent = percent;
                handler.sendEmptyMessage(2 /* update Percent */);
            }
        } else {
        	this.percent = percent;
        }
    }

    /**
     * Mark this task as done
     */
    public void done() {
        // Only the first call sets 100 and notifies; later calls change nothing.
        if (!done) {
            percent = 100;
            Log.d(TAG, "done " + taskName);
            done = true;
            handler.sendEmptyMessage(3 /* done */);
        }
    }

    /**
     * Create a subtask from this one, which we will be listening to
     * @return progressreporter for the new subtask
     */
    public ProgressReporter createChild() {
        Log.d(TAG, "new child monitor from " + taskName);
        // The child reports to this monitor, which forwards the change to its own listeners.
        ProgressMonitorImpl child = new ProgressMonitorImpl(this);
        children.add(child);
        return child;
    }

    /**
     * A child task changed; pass it on to our listeners unless this task is done
     */
    public void onProgressChanged2(ProgressMonitor child) {

        // Once this task is done, child changes are no longer forwarded.
        if (done) {
            return;
        }

        notifyListeners();
    }

    public String getTaskName() {
        return taskName;
    }

    public int getPercent() {
        return percent;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Notify our listeners that we have changed
     */
    void notifyListeners() {

        // Listeners receive this monitor, not the child that changed, so a view always redraws
        // from the top task.
        for (ProgressListener progressReporter : listeners) {
            progressReporter.onProgressChanged2(this);
        }
    }
}
