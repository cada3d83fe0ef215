/*
 * Lets the user pick a project to load from a list of names passed to newInstance, together with
 * the resource id of a message. onCreateDialog copies the names into projectNames, which
 * ProjectListItemClickListener reads at the tapped position.
 */
package com.elleren.project.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dtadroid.R;
import com.elleren.dialog.QueuedDialogFragment;

import java.util.ArrayList;
import java.util.List;

public final class ProjectListDialog extends QueuedDialogFragment {
    /**
     * Filled in onCreateDialog in the same order as the adapter, so a row position is a valid
     * index; it stays null until the dialog is built.
     */
    String[] projectNames;

    public static ProjectListDialog newInstance(final List<String> projectList, final int messageId) {
        final ProjectListDialog dialog = new ProjectListDialog();
        final Bundle args = new Bundle();
        // The names are copied into the ArrayList that the Bundle requires, so later changes to
        // the caller's list do not alter the arguments; a null list throws here.
        args.putStringArrayList("KEY_PROJECT_LIST", new ArrayList<>(projectList));
        args.putInt("KEY_MESSAGE_ID", messageId);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_with_title_message_and_list, null);

        builder.setView(view);

        builder.setTitle(R.string.select_project_to_load);
        // The message is a string resource id chosen by the caller, not literal text.
        builder.setMessage(getArguments().getInt("KEY_MESSAGE_ID"));

        final ListView list = (ListView)view.findViewById(R.id.list);

        final List<String> projects = getArguments().getStringArrayList("KEY_PROJECT_LIST");
        projectNames = projects.toArray(new String[projects.size()]);

        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, projectNames));
        list.setOnItemClickListener(new ProjectListItemClickListener(this));


        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }


}
