/*
 * Shows a message built from a controller signature and a project signature, then offers three
 * actions in a list. Both signatures travel in the fragment arguments. onCreateDialog picks the
 * title and template according to the project signature, and fills the message and list of a
 * custom layout. Taps on the list go to ProjectChoiceItemClickListener, which maps each row
 * position to an action.
 */
package com.elleren.project.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.dialog.QueuedDialogFragment;

public final class ProjectChoiceDialog extends QueuedDialogFragment {
    /**
     * Row order matters: the item listener maps positions 0, 1 and 2 to these entries by index, so
     * reordering them changes which action each label triggers.
     */
    private static final String[] OPTIONS = {"Create new project", "Use existing project", "Disconnect"};

    public static ProjectChoiceDialog newInstance(final String controllerSignature, final String projectSignature) {
        final ProjectChoiceDialog dialog = new ProjectChoiceDialog();
        final Bundle args = new Bundle();
        args.putString("KEY_CONTROLLER_SIGNATURE", controllerSignature);
        args.putString("KEY_PROJECT_SIGNATURE", projectSignature);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public boolean shouldAddToBackStack() {
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final String controllerSignature = getArguments().getString("KEY_CONTROLLER_SIGNATURE");
        final String projectSignature = getArguments().getString("KEY_PROJECT_SIGNATURE");
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_with_title_message_and_list, null);

        builder.setView(view);

        // "DTA" is the signature of the demo project
        final String message;
        // Because equals is called on the literal, a null project signature takes the else branch
        // instead of throwing.
        if("DTA".equals(projectSignature)) {
            message = String.format(getResources().getString(R.string.firmware_mismatch_during_demo_project), controllerSignature);
            builder.setTitle(R.string.project_required);
        }
        else {
            // This template receives both signatures, controller first and project second, while
            // the demo branch passes only the controller signature.
            message = String.format(getResources().getString(R.string.firmware_mismatch_during_user_project), controllerSignature, projectSignature);
            builder.setTitle(R.string.firmware_mismatch);
        }

        ((TextView)view.findViewById(R.id.message)).setText(message);

        final ListView list = (ListView)view.findViewById(R.id.list);
        // The adapter shows OPTIONS as plain single-line rows; no buttons are set, so the list is
        // the only way to act.
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, OPTIONS));
        list.setOnItemClickListener(new ProjectChoiceItemClickListener(this));


        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }
}
