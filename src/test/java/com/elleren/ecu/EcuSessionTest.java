/*
 * Robolectric tests of EcuSession data paths. Staged realtime packets are checked as decoded
 * channel values and observer counts. Page edits made through channel objects are checked as raw
 * page bytes, along with clamping, backup, restore and difference reports. Little-endian and U32
 * handling are checked through small ini files parsed into separate sessions.
 */
package com.elleren.ecu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elleren.definition.DefinitionParser;
import com.elleren.diff.DifferenceReport;
import com.elleren.h.model.BitEnumField;
import com.elleren.h.model.RangedVariable;
import com.elleren.h.model.Table2DField;
import com.elleren.h.model.ValueObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EcuSessionTest {

	private static float value(EcuSession s, String name) {
		return s.findVariable(name).getValue();
	}

	@Test
	public void stagedPacketBecomesChannelValuesAndTellsObservers() throws Exception {
		EcuSession s = DemoSession.start();
		final int[] told = new int[2];
		ValueObserver sessionObserver = () -> told[0]++;
		ValueObserver rpmKObserver = () -> told[1]++;
		s.addUpdateListener(sessionObserver);
		s.findVariable("rpmK").addObserver(rpmKObserver);

		// Big-endian decode: 0x0102 is 258 seconds and 0x0BB8 is 3000 rpm. 0xFF38 is −200, which
		// at scale 0.1 gives −20. 138 gives 13.8 volts. Byte 7 = 3 sets both the running and
		// cranking bits.
		DemoSession.stage(s, (byte) 1, (byte) 2, (byte) 0x0B, (byte) 0xB8, (byte) 50, (byte) 0xFF, (byte) 0x38, (byte) 3, (byte) 0, (byte) 100, (byte) 138, (byte) 147);
		assertEquals(258, value(s, "seconds"), 0);
		assertEquals(3000, value(s, "rpm"), 0);
		assertEquals(-20, value(s, "coolantRaw"), 0.001);
		assertEquals(13.8, value(s, "batteryVoltage"), 0.001);
		assertEquals(1, value(s, "running"), 0);
		assertEquals(1, value(s, "cranking"), 0);
		assertEquals(3, value(s, "rpmK"), 0);
		assertEquals(-20, value(s, "coolant"), 0.001);
		assertEquals(1, value(s, "indicator_expr_1"), 0);
		// Each observer has been told once.
		assertEquals("[1, 1]", java.util.Arrays.toString(told));

		// Only the cranking bit drops: its bit channel and indicator follow, rpmK stays untold.
		DemoSession.stage(s, (byte) 1, (byte) 2, (byte) 0x0B, (byte) 0xB8, (byte) 50, (byte) 0xFF, (byte) 0x38, (byte) 1, (byte) 0, (byte) 100, (byte) 138, (byte) 147);
		assertEquals(1, value(s, "running"), 0);
		assertEquals(0, value(s, "cranking"), 0);
		assertEquals(0, value(s, "indicator_expr_1"), 0);
		assertEquals("[2, 1]", java.util.Arrays.toString(told));
	}

	@Test
	public void littleEndianDefinitionSwapsBytesBothWays() throws Exception {
		DemoSession.start();
		DemoSession.writeProjectFile("le.ini", "[Constants]\n endianness = little\n nPages = 1\n pageSize = 4\n page = 1\n"
				+ " word = scalar, S16, 0, \"\", 0.5, 10, -100, 100, 1\n"
				+ "[Datastreams]\n ochBlockSize = 3\n speed = scalar, U16, 0, \"\", 1.0, 0.0\n temp = scalar, S08, 2, \"\", 1.0, -40\n");
		EcuSession s = new DefinitionParser().parse("le.ini", "le", null);
		s.startDaemon();

		// Little-endian: 0x01,0x02 reads 0x0201 = 513. 0xFE as S08 is −2, plus translate −40 gives
		// −42.
		DemoSession.stage(s, (byte) 0x01, (byte) 0x02, (byte) 0xFE);
		assertEquals(513, value(s, "speed"), 0);
		assertEquals(-42, value(s, "temp"), 0);
		RangedVariable word = (RangedVariable) s.findChannel("word");
		// With value = (raw + 10) × 0.5, −20 needs raw −50, or 0xFFCE. It is stored low byte
		// first: −50, then −1.
		word.setValue(0, -20);
		assertEquals(-20, word.getValue(), 0);
		assertEquals("[-50, -1, 0, 0]", java.util.Arrays.toString(s.getPageData()[0]));
	}

	@Test
	public void tuningEditsPagesWithinLimitsAndBacksUpRestoresAndDiffers() throws Exception {
		EcuSession s = DemoSession.start();
		// The live page array, so every channel edit below shows up in it directly.
		byte[] page = s.getPageData()[0];
		assertFalse(new DifferenceReport(s).getDifferenceFound());

		RangedVariable reqFuel = (RangedVariable) s.findChannel("reqFuel");
		// 12.34 is stored as the raw byte 123, which displays as 12.3. 99 is over the limit and
		// leaves 25.5.
		reqFuel.setValue(0, 12.34f);
		assertEquals(123, page[1]);
		assertEquals("12.3", reqFuel.formatCurrent());
		reqFuel.setValue(0, 99);
		assertEquals(25.5, reqFuel.getValue(), 0.001);

		Table2DField ve = (Table2DField) s.findChannel("veTable");
		ve.setValue(1, 2, 77);
		assertEquals(77, page[20 + 9]);
		assertEquals(77, ve.getValueAt(1, 2), 0);
		Table2DField clt = (Table2DField) s.findChannel("cltBins");
		// −12.5 becomes raw −125 = 0xFF83, stored high byte first at bytes 40 and 41.
		clt.setValue(2, 0, -12.5f);
		assertEquals("-1 -125", page[40] + " " + page[41]);
		assertEquals("-12.5", clt.formatValue(2, 0));

		BitEnumField cylinders = (BitEnumField) s.findChannel("nCylinders");
		// The upper nibble is preset to show that selecting "4" rewrites only the field's own
		// bits: 0xF0 becomes 0xF4.
		page[2] = (byte) 0xF0;
		cylinders.selectOption("4");
		assertEquals((byte) 0xF4, page[2]);
		assertEquals(4, cylinders.getValue(), 0);
		assertEquals("INVALID", cylinders.getOptions().get(0));

		assertTrue(new DifferenceReport(s).getDifferenceFound());
		// After the backup, the page matches again, so there is no difference. The next edit
		// changes the value but keeps the backed-up 25.5 as its target, which restorePages brings
		// back.
		s.backupPage(0);
		assertFalse(new DifferenceReport(s).getDifferenceFound());
		reqFuel.setValue(0, 1);
		assertFalse(reqFuel.isUnchanged());
		assertEquals(25.5, reqFuel.getTargetValue(), 0.001);
		s.restorePages();
		assertEquals(25.5, reqFuel.getValue(), 0.001);
		assertTrue(reqFuel.isUnchanged());
	}

	@Test
	public void unsignedLongConstantWithTopBitSetReadsPositive() throws Exception {
		DemoSession.start();
		DemoSession.writeProjectFile("u32.ini", "[Constants]\n nPages = 1\n pageSize = 4\n page = 1\n"
				+ " big = scalar, U32, 0, \"\", 1, 0, 0, 4294967295, 0\n");
		EcuSession s = new DefinitionParser().parse("u32.ini", "u32", null);

		// All 0xFF as U32 must read 4294967295, not −1. The delta of 1 allows for float rounding.
		java.util.Arrays.fill(s.getPageData()[0], (byte) 0xFF);
		assertEquals(4294967295f, s.findChannel("big").getValue(), 1);
	}
}
