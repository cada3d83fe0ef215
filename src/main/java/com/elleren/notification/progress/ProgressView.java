package com.elleren.notification.progress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dtadroid.R;

/**
 * Builds a view from the progress monitor, showing the task title
 * along with a list of children tasks which also expose their percentage
 * completion
 */
public class ProgressView extends LinearLayout implements ProgressListener {

    /**
     * Redrawn in full on every change. Children show a percent and a bar; the top task shows only
     * its name.
     */
    private static final String TAG = ProgressView.class.getName();

    /**
     * Layout resource for child tasks
     */
    private int childLayoutRes = R.layout.progress_toast_child_task;

    /**
     * Layout resource for parent tasks
     */
    private int parentLayoutRes = R.layout.progress_toast_parent_task;

    /**
     * Task to render in this view
     */
    ProgressMonitor monitor;
    private Context context;

    public ProgressView(Context context) {
        super(context);

        this.context = context;

        setOrientation(VERTICAL);

    }

    /**
     * Rebuild the view on progress change
     */
    @Override
    public void onProgressChanged2(ProgressMonitor progress) {

        // Clearing first keeps exactly one row per task, e.g. a task with 3 children gives 4 rows.
        removeAllViews();

        // Add the top-level parent task title
        View v = LayoutInflater.from(context).inflate(parentLayoutRes, this, false);

        TextView title = (TextView) v.findViewById(R.id.task_title);
        title.setText(progress.getTaskName());

        addView(v);

        // Add all child tasks, with percent
        for (ProgressMonitor child : progress.getChildren()) {
            // Inflated against this layout without attaching, so its layout params apply, then
            // added explicitly below.
            View v2 = LayoutInflater.from(context).inflate(childLayoutRes, this, false);

            TextView childTitle = (TextView) v2.findViewById(R.id.task_title);
            childTitle.setText(child.getTaskName());
            TextView childPercent = (TextView) v2.findViewById(R.id.task_percent);
            childPercent.setText(child.getPercent() + "%");

            ProgressBar progressBar = (ProgressBar) v2.findViewById(R.id.task_progress_bar);
            // The bar takes the same 0..100 value as the percent text.
            progressBar.setProgress(child.getPercent());

            addView(v2);
        }
    }

    /**
     * Registers before the first draw, so the view renders at once and then follows every later
     * change. The monitor keeps a reference to this view.
     */
    public void setMonitor(ProgressMonitor monitor) {
        monitor.addListener(this);
        this.monitor = monitor;
        onProgressChanged2(this.monitor);
    }
}
