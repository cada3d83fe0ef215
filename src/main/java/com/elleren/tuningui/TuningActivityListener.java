/*
 * Host callbacks for tuning forms: apply field changes, open entry or error dialogs, report
 * modified or refreshed constant pages and send commands.
 */
package com.elleren.tuningui;

import com.elleren.ecu.KeyValue;
import com.elleren.h.model.DataField;
import com.elleren.tuningui.forms.TuningUiForm;

public interface TuningActivityListener {

	void applyChange(DataField dfield);

	void showNumericEntryDialog(TuningUiForm pte, String title, String value);

	void showErrorDialog(String message);

	void onConstantModified(int page);

	void onConstantRefreshed(int page);

	void sendCommand(KeyValue cmd);

	void showValueEntryDialog(TuningUiForm curveEditorPanel, String string);
}
