/*
 * Panel that shows one tuning form and handles the activity's burn, undo and refresh requests for
 * it. newInstance records the form's identifiers in the arguments and keeps the form item in a
 * field. onCreateView wraps the form's view and, for forms with conditional enablers, starts a
 * once-a-second enabler refresh through the handler, which onDestroy stops. burn acts only for the
 * throttle calibration topic, writing a 256-row throttle factor table to an include file and
 * loading it back. undo pops the last changed field and pushes its value back into the matching
 * inputs.
 */
package com.elleren.tuningui.curve;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.definition.ControllerType;
import com.elleren.ecu.EcuSession;
import com.elleren.h.model.BitEnumField;
import com.elleren.h.model.DataField;
import com.elleren.h.model.RangedVariable;
import com.elleren.expression.FunctionTable;
import com.elleren.project.persisted.Project;
import com.elleren.tuningui.PagePanelListener;
import com.elleren.tuningui.TuningActivity;
import com.elleren.tuningui.TuningActivityListener;
import com.elleren.tuningui.item.FormItem;
import com.elleren.util.ConfigFieldLookup;
import com.elleren.util.UndoStack;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

public final class TuningFormFragment extends ActionPanel implements PagePanelListener {
    private static final String TAG = "TuningFormFragment";
    FormItem dialog;
    private EcuSession ecuDefinition;
    private Button burnButton;
    private final ArrayList<EditText> textFields = new ArrayList<EditText>();
    private final ArrayList<Spinner> spinners = new ArrayList<Spinner>();
    /**
     * Undo history of changed fields; undo pops from it and disables the activity's undo action
     * once it is empty.
     */
    private final UndoStack valueSource = new UndoStack();
    private Timer refreshTimer;
    /**
     * Bound to the looper of the thread that constructs the fragment; RefreshCallback keeps
     * rescheduling itself on it, so its queue must be cleared in onDestroy.
     */
    Handler handler = new Handler(new RefreshCallback(this));

    public static TuningFormFragment newInstance(FormItem topic) {
        TuningFormFragment f = new TuningFormFragment();

        Bundle args = new Bundle();
        args.putString("ecu_definition_namespace", topic.getId());
        // The "dialog" entry is the form name; the base class logs it, and updateState and burn
        // compare it against the calibration topic id.
        args.putString("dialog", topic.getFormName());
        args.putString("page", topic.getFormId());

        f.setArguments(args);
        // The form item is held in a field, not in the arguments bundle.
        f.dialog = topic;
        return f;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        TuningActivity activity = (TuningActivity) getActivity();
        // Registers as a panel with the activity, which must be a TuningActivity; onDestroy
        // removes it again.
        activity.addPanel(this);

        // The burn item's title is set here only if the activity already has a burn item.
        if (activity.getBurnItem() != null) {
            updateState();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // super.onPause runs ActionPanel's log under its own tag, so each lifecycle event is
        // logged under both tags.
        Log.d(TAG, "onPause " + getArguments().getString("dialog"));
    }

    @Override
    public final void onStop() {
        super.onStop();
        Log.d(TAG, "onStop " + getArguments().getString("dialog"));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView " + getArguments().getString("dialog"));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        TuningActivity activity = (TuningActivity) getActivity();
        activity.removePanel(this);
        // Stops and discards the timer if one was created, so none of its tasks run after
        // destruction.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        dialog.release();
        // Removing every pending message ends the RefreshCallback loop; without this it would keep
        // rescheduling itself after the form was released.
        handler.removeCallbacksAndMessages(null);
        Log.d(TAG, "onDestroy " + getArguments().getString("dialog"));
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach " + getArguments().getString("dialog"));
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        // Several panels can share one options menu, so the burn item is inflated only if none
        // exists yet; when another panel added it, burnButton stays null here.
        if (menu.findItem(R.id.burn) != null) {
            Log.d(TAG, "burn menu already exists so not adding");
        } else {
            inflater.inflate(R.menu.tuning_form_menu, menu);
            // The burn item's action view is expected to be a Button; its label is set to the burn
            // string.
            burnButton = (Button) menu.findItem(R.id.burn)
                    .getActionView();
            burnButton.setText(R.string.burn);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        // Returning false lets the activity or other fragments handle the selection.
        return false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        // The refresh loop only starts for forms whose enablers depend on conditions; message 0
        // runs RefreshCallback right away.
        if (dialog.hasConditionalEnablers()) {
            handler.sendEmptyMessage(0);
        }
        // The form's kind becomes the container title, or hides it when empty.
        return wrapInPaddingContainer(container, inflater, dialog.prepareView(), dialog.getFormKind());
    }

    @Override
    public final void updateState() {
        TuningActivity tuningActivity = (TuningActivity) getActivity();
        MenuItem burnItem = tuningActivity.getBurnItem();
        String topicId = getArguments().getString("dialog");
        ControllerType platform = ElleRenApplication.getProject().getECUSpecifics().getMajorECUVersion();
        // The throttle calibration form on an MS1 controller labels the action with the accept
        // string; every other form, and that form on other controllers, gets the burn string. No
        // title is set when the activity has no burn item.
        if (burnItem != null && topicId.equals("_ElleRen_std_calibrate_tps") && platform == ControllerType.MS1) {
            burnItem.setTitle(R.string.accept);
        } else if (burnItem != null) {
            burnItem.setTitle(R.string.burn);
        }
    }

    @Override
    public final void refresh() {
        dialog.evaluateEnablers();
    }

    @Override
    public final void burn() {
        String topicId = getArguments().getString("dialog");

        boolean tpsCalibration = topicId.equals("_ElleRen_std_calibrate_tps");

        if (topicId.equals("_ElleRen_std_calibrate_tps")) {
            if (tpsCalibration) {
                Project p = ElleRenApplication.getProject();
                // Calibration bounds in raw ADC counts, read from the project's ECU settings.
                int minAdc = p.getECUSpecifics().getMinTpsAdc();
                int maxAdc = p.getECUSpecifics().getMaxTpsAdc();

                EcuSession sejssion = ecuDefinition;

                PrintWriter writer = new PrintWriter(ElleRenApplication.getProject().getIncFileWriter("throttlefactor.inc"));
                String context = SimpleDateFormat.getDateTimeInstance().format(new Date());
                // Header lines start with ";" and record the write time and both bounds, followed
                // by the THROTTLEFACTOR label.
                writer.println(String.format(Locale.ENGLISH, "; DTADroid-generated Linear Throttle Calibration\n; Written on %s\n;\n; Low ADC = %d High ADC = %d\n;\nTHROTTLEFACTOR:\n\t\t\t; ADC", context, minAdc, maxAdc));
                // One row for each ADC value from 0 to 255.
                for (int adc = 0; adc < 256; adc++) {
                    int factor;
                    if (adc <= minAdc) {
                        factor = 0;
                    } else if (adc >= maxAdc) {
                        factor = 100;
                    } else {
                        // Linear percentage with integer division truncating. Example: minAdc 20,
                        // maxAdc 220, adc 120 gives 100 * 100 / 200 = 50, and adc 121 gives 10100
                        // / 200 = 50 as well. This branch runs only when minAdc < adc < maxAdc, so
                        // the divisor is always positive.
                        factor = 100 * (adc - minAdc) / (maxAdc - minAdc);
                    }

                    // Each row holds the factor with a T suffix and the ADC value as a comment,
                    // e.g. factor 50 at adc 120 writes "\tDB\t 50T\t; 120".
                    writer.println(String.format("\tDB\t%3dT\t; %3d", factor, adc));
                }
                writer.close();
                // The writer is closed first, so the whole table is in the file when FunctionTable
                // reads it back.
                FunctionTable.loadTable("throttlefactor.inc");
            }
        }
    }

    @Override
    public final void undo() {
        if (!valueSource.isEmpty()) {
            // The popped field's current value is what gets shown; fields are matched to inputs by
            // name through each input's tag.
            DataField field = valueSource.undo();
            if (field instanceof RangedVariable) {
                RangedVariable refField = (RangedVariable) field;
                for (EditText editText : textFields) {
                    // Every text field's tag must be a RangedVariable, or the cast fails.
                    RangedVariable testField = (RangedVariable) editText.getTag();
                    if (refField.getName().equals(testField.getName())) {
                        editText.setText(refField.formatCurrent());
                    }
                }
                ((TuningActivityListener) getActivity()).onConstantModified(field.getPage());
            } else if (field instanceof BitEnumField) {
                BitEnumField refField = (BitEnumField) field;
                for (Spinner spinner : spinners) {
                    BitEnumField testField = (BitEnumField) spinner.getTag();
                    if (refField.getName().equals(testField.getName())) {
                        // The spinner position comes from countValidEntries applied to the field's
                        // raw value, its options and its first value.
                        spinner.setSelection(ConfigFieldLookup.countValidEntries((int) refField.getLongValue(), refField.getOptions(), refField.getFirstValue()));
                    }
                }
                ((TuningActivityListener) getActivity()).onConstantRefreshed(field.getPage());
            }
            // Once the history runs out, the activity's undo action is disabled.
            if (valueSource.isEmpty()) {
                ((TuningActivity) getActivity()).setUndoEnabled(false);
            }
        }
    }

    @Override
    public final boolean isTitleHidden() {
        return false;
    }
}
