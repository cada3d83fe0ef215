/*
 * Checks the form rules against the live ECU definition. Each test changes a value through an
 * on-screen row or spinner, then reads the result both from the view and from the "main"
 * definition's channel objects. The setup keeps that definition so tests can also set channels
 * such as the cylinder count directly, without the form.
 */
package com.elleren.tuningui.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.Spinner;
import android.widget.TextView;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuSession;
import com.elleren.h.model.BitEnumField;
import com.elleren.h.model.RangedVariable;
import com.elleren.tuningui.TuningHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The form rules: value ranges of numeric rows and the squirts-per-cycle checks. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TuningUiFormTest {
	private TuningHost host;
	private EcuSession ecu;

	@Before
	public void open() throws Exception {
		host = new TuningHost(false);
		host.open();
		ecu = ElleRenApplication.getProject().getECUDefinitionProvider().findDefinition("main");
	}

	@After
	public void close() throws Exception {
		host.close();
	}

	@Test
	public void numericEntryKeepsToTheFieldRangeAndIgnoresText() {
		host.pick("SETTINGS", "Engine Constants");
		TextView value = (TextView) host.row("Required Fuel").findViewById(R.id.tuning_ui_field);
		host.row("Required Fuel").performClick();
		// 99 lies beyond the field, and the row then shows 25.5, so entry is held at the range's
		// top.
		host.enter("99");
		assertEquals("25.5", value.getText().toString());
		host.row("Required Fuel").performClick();
		host.enter("lots");
		// Non-numeric text changes nothing, and the channel still holds the clamped 25.5.
		assertEquals(25.5f, ((RangedVariable) ecu.findChannel("reqFuel")).getValue(), 1e-4f);
	}

	@Test
	public void squirtsPerCycleMustDivideTheCylindersAndAllowAlternating() {
		// 6 cylinders, divider 2: 3 squirts, simultaneous
		((BitEnumField) ecu.findChannel("nCylinders")).selectOption("6");
		((BitEnumField) ecu.findChannel("alternate")).selectOption("Simultaneous");
		RangedVariable divider = (RangedVariable) ecu.findChannel("divider");
		divider.setValue(0, 2);
		host.pick("SETTINGS", "Injection Constants");
		((ViewPager) host.a.findViewById(R.id.viewpager)).setCurrentItem(1);
		host.settle();
		Spinner squirts = (Spinner) host.row("Squirts Per Engine Cycle").findViewById(R.id.tuning_ui_spinner);
		assertEquals("3", squirts.getSelectedItem().toString());

		// 4 does not divide 6: refused, and the spinner shows the ECU's value again
		host.select(squirts, "4");
		// Only the first 39 characters are compared, the exact length of the expected sentence, so
		// any text after it is ignored.
		assertEquals("6 cylinders is not valid with 4 squirts", message().substring(0, 39));
		host.settle();
		assertEquals("3", squirts.getSelectedItem().toString());
		// The refused choice leaves the divider at 2.
		assertEquals(2f, divider.getValue(), 0f);
		host.select(squirts, "6");
		// Six squirts over six cylinders sets the divider to 6 / 6 = 1.
		assertEquals(1f, divider.getValue(), 0f);
		// Alternating needs an even share of cylinders per squirt: 3 squirts (2 each) is refused
		((BitEnumField) ecu.findChannel("alternate")).selectOption("Alternating");
		host.select(squirts, "3");
		assertTrue(message().startsWith("Cannot alternate"));
		// The refusal leaves the divider at 1, the value from the accepted selection before it.
		assertEquals(1f, divider.getValue(), 0f);
	}

	private static String message() {
		// Reads the message text of the most recently shown dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}
}
