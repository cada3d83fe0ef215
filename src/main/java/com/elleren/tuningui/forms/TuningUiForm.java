/*
 * Base form that wires tagged views to ECU variables and routes user edits back to the controller.
 * Binding methods, usually reached through ViewBinding.applyTo, read the variable or panel from a
 * widget's tag and attach a listener. The listeners and this class's own spinner handler write the
 * variable, then call applyChange and a page notification on the controller. pendingViews is
 * shared by every spinner listener of the form, so each spinner's first selection callback is
 * ignored. controller is not set here; subclasses that need it assign it in setup.
 */
package com.elleren.tuningui.forms;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.adapter.StringListAdapter;
import com.elleren.dialog2.CloseButton;
import com.elleren.dialog2.ItemListPanel;
import com.elleren.dialog2.SelectPanel;
import com.elleren.ecu.EcuSession;
import com.elleren.h.model.BitEnumField;
import com.elleren.h.model.DataField;
import com.elleren.h.model.RangedVariable;
import com.elleren.h.model.ScalarVirtualField;
import com.elleren.h.model.Variable;
import com.elleren.h.model.VirtualEnumField;
import com.elleren.tuningui.TuningActivityListener;
import com.elleren.util.ConfigFieldLookup;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public abstract class TuningUiForm
  implements AdapterView.OnItemSelectedListener
{
  private static final String TAG = TuningUiForm.class.getName();
  /**
   * One listener instance is shared by every view passed to bindClick.
   */
  private final FieldClickListener clickListener = new FieldClickListener(this, (byte)0);
  private ArrayList<CloseButton> commandButtons;
  /**
   * This is assigned only by this class's setup, so subclasses that override setup without calling
   * it leave it null.
   */
  EcuSession ecuDefinition;
  protected Variable field;
  /**
   * Holds the spinners that have already delivered their first selection callback. HashSet.add
   * returns true only on the first insert, and that is how the first callback gets skipped.
   */
  final HashSet<View> pendingViews = new HashSet();
  TuningActivityListener controller;
  protected TextView valueView;

  public void applyInput(String paramString)
  {
    Object localObject;
    if ((this.field instanceof RangedVariable))
    {
      // The target is the variable tagged on valueView, not field; field only picks which branch
      // runs.
      localObject = (RangedVariable)this.valueView.getTag();
      if (localObject != null)
        try
        {
          // Parsing uses the default-locale DecimalFormat, so a comma decimal separator is
          // accepted where that locale uses one. Unparsable text leaves everything unchanged.
          float f = Float.valueOf(DecimalFormat.getInstance().parse(paramString).floatValue()).floatValue();
          ((RangedVariable)localObject).setValue(0, f);
          this.valueView.setText(((RangedVariable)localObject).formatCurrent());
          this.controller.applyChange((RangedVariable)localObject);
          this.controller.onConstantModified(((RangedVariable)localObject).getPage());
          return;
        }
        catch (ParseException localParseException1)
        {
          return;
        }
    }
    else if ((this.field instanceof ScalarVirtualField))
    {
      localObject = (ScalarVirtualField)this.valueView.getTag();
      if (localObject != null)
        try
        {
          // Fractional input is truncated toward zero, so "12.7" becomes 12. This branch updates
          // the label only and sends nothing to the controller.
          int i = (int)Float.valueOf(DecimalFormat.getInstance().parse(paramString).floatValue()).floatValue();
          ((ScalarVirtualField)localObject).setRawValue(i);
          this.valueView.setText(((ScalarVirtualField)localObject).getFormattedValue());
          return;
        }
        catch (ParseException localParseException2)
        {
        }
    }
  }

  public void setup(TuningActivityListener paramTuningActivityListener, ViewGroup paramViewGroup, Context paramContext, EcuSession paramEcuSession, String paramString)
  {
    this.ecuDefinition = paramEcuSession;
  }

  public final void bindClick(View paramView)
  {
    paramView.setOnClickListener(this.clickListener);
  }

  public final void bindConfigSpinner(View paramView, Context paramContext)
  {
    Spinner localSpinner = (Spinner)paramView.findViewById(R.id.tuning_ui_spinner);
    Variable localVariable = (Variable)localSpinner.getTag();
    // A DataField tag is handled as a BitEnumField, and any other tag as a VirtualEnumField.
    boolean isDataField = localVariable instanceof DataField;
    StringListAdapter localStringListAdapter;
    if (isDataField)
      localStringListAdapter = new StringListAdapter(paramContext, R.layout.tuning_spinner_item, ((BitEnumField)localVariable).getOptions(), ((BitEnumField)localVariable).getFirstValue());
    else
      localStringListAdapter = new StringListAdapter(paramContext, R.layout.tuning_spinner_item, ((VirtualEnumField)localVariable).getOptions(), ((VirtualEnumField)localVariable).getFirstValue());
    localStringListAdapter.resetDropDownLayout();
    localSpinner.setAdapter(localStringListAdapter);
    // Squirts-per-cycle spinners show a value derived from cylinder count and divider rather than
    // a stored option. The page string comes from the field's page unless the name ends in _1 or
    // _2. Example: 8 cylinders with divider 2 selects the option "4".
    if (localVariable.getName().startsWith("ElleRen_squirts_per_cycle"))
    {
      String str2 = String.valueOf(((BitEnumField)localVariable).getPage());
      if (localVariable.getName().equals("ElleRen_squirts_per_cycle_1"))
        str2 = "1";
      else if (localVariable.getName().equals("ElleRen_squirts_per_cycle_2"))
        str2 = "2";
      int i = (int)ConfigFieldLookup.getCylinderCount(this.ecuDefinition, str2).getLongValue();
      int j = (int)ConfigFieldLookup.getDivider(this.ecuDefinition, str2).getLongValue();
      // A divider of 0 is read as 1.
      if (j == 0)
        j = 1;
      localSpinner.setSelection(ConfigFieldLookup.indexOfWithOffset(String.valueOf(i / j), ((BitEnumField)localVariable).getOptions(), ((BitEnumField)localVariable).getFirstValue()));
    }
    else if (isDataField)
    {
      // Other bit fields select the row that the adapter reports for their current raw value.
      localSpinner.setSelection(localStringListAdapter.getSourcePosition((int)((BitEnumField)localVariable).getLongValue()));
    }
    else
    {
      VirtualEnumField localVirtualEnumField = (VirtualEnumField)localVariable;
      localSpinner.setSelection(localStringListAdapter.getSourcePosition((int)localVirtualEnumField.getValue()));
    }
    // The form itself handles selections for config spinners, through its onItemSelected.
    localSpinner.setOnItemSelectedListener(this);
    paramView.setOnClickListener(new SpinnerClickListener(this, localSpinner));
  }

  public final void bindCommandButton(View paramView)
  {
    Button localButton = (Button)paramView.findViewById(R.id.commandButton);
    CloseButton localCloseButton = (CloseButton)localButton.getTag();
    localButton.setOnClickListener(new CommandButtonListener(this, localCloseButton));
    // The list is created on the first command button, so refreshCommandButtons does nothing for
    // forms that bound none.
    if (this.commandButtons == null)
      this.commandButtons = new ArrayList();
    this.commandButtons.add(localCloseButton);
  }

  public final void bindSeekBar(View paramView)
  {
    SeekBar localSeekBar = (SeekBar)paramView.findViewById(R.id.value);
    RangedVariable localRangedVariable = (RangedVariable)localSeekBar.getTag();
    TextView localTextView = (TextView)paramView.findViewById(R.id.seekBarValue);
    // The label view is passed along so the listener can show the formatted value while dragging.
    localSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, localRangedVariable, localTextView));
  }

  public final void bindConstantSpinner(View paramView)
  {
    Spinner localSpinner = (Spinner)paramView.findViewById(R.id.spinner);
    ItemListPanel localItemListPanel = (ItemListPanel)localSpinner.getTag();
    localSpinner.setOnItemSelectedListener(new ConstantSpinnerListener(this, localItemListPanel));
  }

  public final void bindEnumSpinner(View paramView)
  {
    Spinner localSpinner = (Spinner)paramView.findViewById(R.id.spinner);
    SelectPanel localSelectPanel = (SelectPanel)localSpinner.getTag();
    // Presetting the selection here makes the first callback report it, and the listener swallows
    // that one through pendingViews.
    localSpinner.setSelection(localSelectPanel.getSelectedIndex());
    localSpinner.setOnItemSelectedListener(new EnumSpinnerListener(this, localSelectPanel));
  }

  @Override
  public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // the first callback after binding only reports the initial selection
    if (this.pendingViews.add(paramAdapterView))
      return;
    // The spinner's tag carries the variable, and the chosen text comes from the adapter at the
    // reported position.
    Variable localVariable = (Variable)paramAdapterView.getTag();
    String str1 = ((StringListAdapter)paramAdapterView.getAdapter()).getTextAt(paramInt);
    // Virtual enum fields take the text and return without any controller call.
    if ((localVariable instanceof VirtualEnumField))
    {
      ((VirtualEnumField)localVariable).selectOption(str1);
      return;
    }
    BitEnumField localBitEnumField = (BitEnumField)localVariable;
    // countValidEntries gives the row that the current raw value occupies; selecting that same row
    // changes nothing.
    int j = ConfigFieldLookup.countValidEntries((int)localBitEnumField.getLongValue(), localBitEnumField.getOptions(), localBitEnumField.getFirstValue());
    if (paramAdapterView.getSelectedItemPosition() == j)
    {
      Log.d(TAG, "Spinner is already at constant value, skipping");
      return;
    }
    boolean bool1 = true;
    if (localBitEnumField.getName().startsWith("ElleRen_squirts_per_cycle"))
    {
      String str2 = Integer.toString(localBitEnumField.getPage());
      if (localBitEnumField.getName().equals("ElleRen_squirts_per_cycle_1"))
        str2 = "1";
      else if (localBitEnumField.getName().equals("ElleRen_squirts_per_cycle_2"))
        str2 = "2";
      // The chosen option text is read as the squirt count, and the divider written on success is
      // cylinders / squirts.
      int k = Integer.parseInt(str1);
      RangedVariable localRangedVariable = ConfigFieldLookup.getDivider(this.ecuDefinition, str2);
      int l = (int)ConfigFieldLookup.getCylinderCount(this.ecuDefinition, str2).getLongValue();
      int i1 = (int)ConfigFieldLookup.getInjectorStaging(this.ecuDefinition, str2).getLongValue();
      int i2 = l / k;
      // The squirt count must divide the cylinder count: 6 cylinders with 4 squirts leaves a
      // remainder of 2 and is rejected.
      if (l % k > 0)
      {
        this.controller.showErrorDialog(l + " cylinders is not valid with " + k + " squirts. Number of squirts should be an integer divisor of cylinder count.");
        bool1 = false;
      }
      else if ((i1 == 1) && ((i2 >= l) || (l % (i2 * 2) != 0)))
      {
        // With a staging value of 1, a divider equal to the cylinder count is rejected, and so is
        // one whose double does not divide it. For example, 8 cylinders with 2 squirts gives
        // divider 4 and passes, while 6 cylinders with 3 squirts gives 2 and fails since 6 % 4 =
        // 2.
        this.controller.showErrorDialog("Cannot alternate this number of squirts per engine cycle with this number of cylinders.");
        bool1 = false;
      }
      if (bool1)
      {
        // On success only the divider is set here; the enum field is not changed through
        // selectOption, only resent below.
        localRangedVariable.setValue(0, (float)i2);
        this.controller.applyChange(localRangedVariable);
      }
      else
      {
        // restore the spinner to the value the ECU still holds
        this.pendingViews.remove(paramAdapterView);
        // The divider is re-read so the restored row reflects the stored value. If no option
        // matches, the -1 from indexOfWithOffset leaves the spinner as it is.
        int i8 = (int)ConfigFieldLookup.getDivider(this.ecuDefinition, str2).getLongValue();
        if (i8 == 0)
          i8 = 1;
        int i5 = ConfigFieldLookup.indexOfWithOffset(String.valueOf(l / i8), localBitEnumField.getOptions(), localBitEnumField.getFirstValue());
        if (i5 != -1)
          paramAdapterView.setSelection(i5);
      }
    }
    else
    {
      localBitEnumField.selectOption(str1);
    }
    // Rejected squirt choices send nothing; every other path applies the enum field and reports
    // its page refreshed.
    if (bool1)
    {
      this.controller.applyChange(localBitEnumField);
      this.controller.onConstantRefreshed(localBitEnumField.getPage());
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> paramAdapterView)
  {
  }

  /**
   * Called when the form's page goes away; forms that run timers or observe values stop here.
   */
  public void release()
  {
  }

  public final void refreshCommandButtons()
  {
    // Nothing is done if no command button was bound.
    if (this.commandButtons == null)
      return;
    Iterator localIterator = this.commandButtons.iterator();
    while (localIterator.hasNext())
    {
      CloseButton localCloseButton = (CloseButton)localIterator.next();
      // Close mode 1 always resends the target, mode 2 only while the button is enabled, and mode
      // 3 only while it is disabled; any other mode sends nothing.
      switch (localCloseButton.getCloseMode())
      {
      default:
        break;
      case 1:
        this.controller.sendCommand(localCloseButton.getTarget());
        break;
      case 2:
        if (!localCloseButton.isEnabled())
          continue;
        this.controller.sendCommand(localCloseButton.getTarget());
        break;
      case 3:
        if (localCloseButton.isEnabled())
          continue;
        this.controller.sendCommand(localCloseButton.getTarget());
      }
    }
  }
}
