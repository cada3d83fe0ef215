/*
 * Shows a custom view with an update-ECU button and an update-project button instead of building
 * an AlertDialog. Each button is wired to a listener that calls the matching TuneMismatchCallback
 * method and then dismisses. The callback is set in newInstance and lives only in a field, so the
 * fragment is retained to keep it.
 */
package com.elleren.project.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.dialog.QueuedDialogFragment;

public final class TuneMismatchDialog extends QueuedDialogFragment {
    /**
     * Not stored in the arguments; it survives only while this instance is retained.
     */
    TuneMismatchCallback callback;

    public static TuneMismatchDialog newInstance(final TuneMismatchCallback callback) {
        final TuneMismatchDialog dialog = new TuneMismatchDialog();
        dialog.callback = callback;

        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // When the fragment is shown as a dialog, the framework builds the dialog before
        // onCreateView, so getDialog returns it here and its title can be set.
        getDialog().setTitle(R.string.tune_differences_title);
        final ViewGroup view = (ViewGroup)inflater.inflate(R.layout.dialog_tune_mismatch, null);

        final Button updateECU = (Button)view.findViewById(R.id.update_ecu);
        updateECU.setOnClickListener(new UpdateEcuClickListener(this));

        final Button updateProject = (Button)view.findViewById(R.id.update_project);
        updateProject.setOnClickListener(new UpdateProjectClickListener(this));

        // The template's specifier is filled with the fixed text ECU.
        final String message = String.format(getResources().getString(R.string.tune_differences), "ECU");
        final TextView messageView = (TextView)view.findViewById(R.id.message);
        messageView.setText(message);

        return view;
    }

    @Override
    public void onDestroyView() {
        final Dialog dialog = getDialog();

        // keeps a retained dialog from being dismissed when its view is destroyed
        if(dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }
}
