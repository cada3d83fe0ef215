/*
 * Builds an alert that cannot be cancelled, with a title and text from string resources and a
 * single OK button handled by DemoProjectCreatedClickListener.
 */
package com.elleren.project.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.dtadroid.R;
import com.elleren.dialog.QueuedDialogFragment;

public final class DemoProjectCreatedDialog extends QueuedDialogFragment {
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragment-level flag, so a back press cannot cancel the dialog.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.demo_project_created_dialog_title);
        builder.setMessage(R.string.demo_project_created_dialog_message);
        builder.setPositiveButton(R.string.ok, new DemoProjectCreatedClickListener(this));


        final Dialog dialog = builder.create();
        // Outside taps and back presses are both blocked on the dialog itself, so pressing OK is
        // the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }
}
