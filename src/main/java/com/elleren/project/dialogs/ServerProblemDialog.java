/*
 * Offers Retry and Abort buttons whose listeners forward to the callback given to the constructor.
 * The two listeners share the callback field, and each one clears it after use.
 */
package com.elleren.project.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.dtadroid.R;
import com.elleren.dialog.QueuedDialogFragment;

@SuppressLint("ValidFragment")
public final class ServerProblemDialog extends QueuedDialogFragment {
    /**
     * Package-visible so that both button listeners can call it and then null it.
     */
    ServerProblemCallback callback;

    public ServerProblemDialog(final ServerProblemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
        // Retaining the instance keeps this object, and with it the callback from the constructor,
        // across activity re-creation instead of building a new fragment.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.definition_server_problem_title);
        builder.setMessage(R.string.definition_server_problem_message);
        builder.setPositiveButton(R.string.retry, new RetryClickListener(this));
        builder.setNegativeButton(R.string.abort, new AbortClickListener(this));


        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }
}
