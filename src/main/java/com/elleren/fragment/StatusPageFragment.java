/*
 * Shows the status page as a list backed by StatusPageAdapter and keeps it up to date by listening
 * to the application's connection status. In onCreate it clears any storage error and registers
 * itself as a listener; in onDestroy it unregisters. Each status callback posts a
 * RefreshAdapterTask to the UI thread, which rebuilds every row.
 */
package com.elleren.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.elleren.ElleRenApplication;
import com.elleren.definition.ParseProblem;
import com.elleren.ecu.EcuSession;
import com.elleren.notification.ConnectionStatus;
import com.elleren.notification.ConnectionStatusListener;

import java.util.List;

public class StatusPageFragment extends SherlockFragment implements ConnectionStatusListener {

    ListView listView;

    /**
     * The application's data container, held as its status interface; the adapter reads the status
     * text and enabled state from it.
     */
    ConnectionStatus connection;

    // Required empty public constructor
    public StatusPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection = ElleRenApplication.getDataContainer();
        connection.clearStorageError();
        // Paired with removeListener in onDestroy, so the fragment stops getting callbacks once it
        // is destroyed.
        connection.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ElleRenApplication.getDataContainer().removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        StatusPageAdapter adapter = new StatusPageAdapter(this);
        listView.setAdapter(adapter);
        return listView;
    }

    /**
     * Shows the list of ini file errors.
     */
    protected final void showIniErrors() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("INI File errors");

        // Get the INI file errors
        EcuSession definitions = ElleRenApplication.getProject().getECUDefinitionProvider().getMainDefinition();
        // This is the same problem list whose size the INI errors row shows.
        List<ParseProblem> problems = definitions.getObservers();

        // Build an array of problem descriptions
        String[] problemDisplayArray = new String[problems.size()];

        for (int i = 0; i < problems.size(); i++) {
            ParseProblem problem = problems.get(i);
            problemDisplayArray[i] = String.format("Line %d : %s : %s", problem.getLineNo(),
                    problem.getField(), problem.getErrorMessage());
        }

        // Display list of items
        builder.setItems(problemDisplayArray, new DismissDialogListener(this));
        // Tapping any item dismisses the dialog.
        builder.show();
    }

    @Override
    public final void onPageSelected(final ConnectionStatus status) {
        refreshStatus();
    }

    @Override
    public final void onValueChanged() {
        refreshStatus();
    }

    private void refreshStatus() {
        // The refresh is skipped while the fragment is not attached, because there is no activity
        // to post to.
        if (isAdded()) {
            getActivity().runOnUiThread(new RefreshAdapterTask(this));
        }
    }
}
