package com.elleren.notification.progress;

import java.util.List;

/**
 * Represents a task the user may need to be notified of
 */
public interface ProgressMonitor {

    /**
     * Subtasks whose names and percents appear beneath the task title.
     */
    public List<ProgressMonitor> getChildren();

    public void addListener(ProgressListener listener);

    public String getTaskName();

    /**
     * Always within 0..100.
     */
    int getPercent();

    public boolean isDone();
}
