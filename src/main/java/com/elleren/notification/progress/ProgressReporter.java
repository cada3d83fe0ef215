package com.elleren.notification.progress;

/**
 * Interface for sending progress updates to the UI thread
 */
public interface ProgressReporter {

    /**
     * Begin a task with given name. Percent will default to 0
     * @param taskName name
     */
    void beginTask(String taskName);

    /**
     * Update this task name, eg at halfway "Downloading" and afterwards
     * "Uploading"
     * @param taskName name
     */
    void updateTaskName(String taskName);

    /**
     * Update the percent done
     * @param percent of completion
     */
    void setPercent(int percent);

    /**
     * Mark the task as "100%"/done
     */
    void done();

    /**
     * Create a child-task for this one, typically a subtask execution
     * @return the child task reporter
     */
    ProgressReporter createChild();
}
