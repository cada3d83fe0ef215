/*
 * Throttle calibration dialog that follows a live TPS variable and shows closed and full ADC
 * counts with a progress bar. onCreate resolves the definition and variable named in the arguments
 * and subscribes to its changes. onValueChanged only posts a message, and ValueUpdateHandler
 * handles it on the handler's thread. onDestroy unsubscribes and clears pending messages, so no
 * updates are handled after destruction.
 */
package com.elleren.tuningui.curve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuSession;
import com.elleren.h.model.ValueObserver;
import com.elleren.h.model.Variable;

public final class ValueEntryDialog extends DialogFragment implements ValueObserver {
    Variable tpsVariable;
    int fullAdc;
    TextView closedAdcView;
    int closedAdc;
    TextView fullAdcView;
    ProgressBar progressBar;
    float tpsValue = 0.0F;
    Handler handler = new Handler(new ValueUpdateHandler(this));
    private EcuSession ecuDefinition;

    public static ValueEntryDialog newInstance(String definitionIndex, String variableName) {
        ValueEntryDialog f = new ValueEntryDialog();
        Bundle args = new Bundle();
        args.putString("tpsVariableName", variableName);
        args.putString("ecuDefinitionIndex", definitionIndex);
        f.setArguments(args);
        return f;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ecuDefinition = ElleRenApplication.getProject().getECUDefinitionProvider().findDefinition(getArguments().getString("ecuDefinitionIndex"));
        // The lookup result is used directly, so the named variable must exist in that definition.
        tpsVariable = ecuDefinition.findVariable(getArguments().getString("tpsVariableName"));
        tpsVariable.addObserver(this);

        // Both counts start at the current reading rounded to the nearest integer, e.g. 87.6 gives
        // 88.
        closedAdc = Math.round(tpsVariable.getValue());
        fullAdc = Math.round(tpsVariable.getValue());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        tpsVariable.removeObserver(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.calibrate_tps)
                .setPositiveButton("OK", new ApplyClickListener(this))
                .setNegativeButton("Cancel", new DismissClickListener(this));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the alert dialog becomes the view's container.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.calibrate_tps_dialog, null);

        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        builder.setView(contentView);

        closedAdcView = (TextView) contentView.findViewById(R.id.tps_dialog_closed_adc_count);
        fullAdcView = (TextView) contentView.findViewById(R.id.tps_dialog_full_adc_count);

        // Concatenating with "" turns each count into its decimal text.
        closedAdcView.setText(closedAdc + "");
        fullAdcView.setText(fullAdc + "");
        return builder.create();
    }

    @Override
    public final void onValueChanged() {
        // Changes that arrive before onCreateDialog has set progressBar are dropped, since there
        // is no view to update yet.
        if (tpsVariable != null && progressBar != null) {
            // Posting rather than updating here moves the work to the looper of the thread that
            // constructed the fragment.
            handler.sendEmptyMessage(0);
        }
    }
}
