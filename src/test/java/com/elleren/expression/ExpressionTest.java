/*
 * Robolectric tests of the expression language evaluated against the demo session. Built-in
 * functions read staged channel values, include tables, option texts and channels found by
 * realtime offset. Operators, literals, precedence, ternaries and unknown or unbalanced input are
 * checked through eval() and text().
 */
package com.elleren.expression;

import static org.junit.Assert.assertEquals;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.DemoSession;
import com.elleren.ecu.EcuSession;
import com.elleren.h.model.RangedVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExpressionTest {

	private static float eval(EcuSession s, String expression) {
		return new ExpressionBuilder().build(expression, s, null).evaluateFloat();
	}

	private static String text(EcuSession s, String expression) {
		return ExprFactory.parseText(expression, s).text();
	}

	@Test
	public void builtInFunctionsEvaluateAgainstTheSession() throws Exception {
		EcuSession s = DemoSession.start();
		// Byte 4 = 50 sets tps, so sqrt(tps * 2) is 10.
		DemoSession.stage(s, (byte) 0, (byte) 0, (byte) 0x0B, (byte) 0xB8, (byte) 50, (byte) 0xFF, (byte) 0x38, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		OutputStream inc = ElleRenApplication.getProject().getIncFileWriter("exprtest.inc");
		// The .inc table holds 10, 20 and 30. Index 1 reads 20, and index −5 clamps to the first
		// entry, 10.
		inc.write("\tDB\t10T\n\tDB\t20T\n\tDB\t30T\n".getBytes("UTF-8"));
		inc.close();

		assertEquals(10, eval(s, "{ sqrt(tps * 2) }"), 0.001);
		// tempCvt passes 212 through until the CELSIUS setting is on, then gives 100.
		assertEquals(212, eval(s, "{ tempCvt(212) }"), 0);
		s.setRecording(true); // the CELSIUS setting
		assertEquals(100, eval(s, "{ tempCvt(212) }"), 0.001);
		assertEquals(20, eval(s, "{ table(1, \"exprtest.inc\") }"), 0);
		assertEquals(10, eval(s, "{ table(-5, \"exprtest.inc\") }"), 0);
		assertEquals("abc", text(s, "{ stringValue(\"abc\") }"));
		// Option index 0 of nCylinders is "INVALID", and index 2 is "2".
		assertEquals("INVALID 2", text(s, "{ bitStringValue(0, nCylinders) }") + " " + text(s, "{ bitStringValue(2, nCylinders) }"));

		// divider holds 5, the realtime offset of coolantRaw (S16, scale 0.1, translate 0).
		((RangedVariable) s.findChannel("divider")).setValue(0, 5);
		assertEquals(-20, eval(s, "{ getChannelValueByOffset(divider) }"), 0.001);
		assertEquals(0.1, eval(s, "{ getChannelScaleByOffset(divider) }"), 0.001);
		assertEquals(0, eval(s, "{ getChannelTranslateByOffset(divider) }"), 0);
		assertEquals(-3276.8, eval(s, "{ getChannelMinByOffset(divider) }"), 0.01);
		assertEquals(3276.7, eval(s, "{ getChannelMaxByOffset(divider) }"), 0.01);
	}

	@Test
	public void operatorsLiteralsAndUnresolvedNames() throws Exception {
		EcuSession s = DemoSession.start();
		((RangedVariable) s.findChannel("divider")).setValue(0, 5);

		assertEquals(19, eval(s, "{ 0x10 + 0b11 }"), 0);
		assertEquals(14, eval(s, "{ 2 + 3 * 4 }"), 0);
		// Division is not integer division: 7 / 2 gives 3.5.
		assertEquals(3.5, eval(s, "{ (10 - 3) / 2 }"), 0);
		// ~0 & 6 is 6, and 6 | 1 is 7.
		assertEquals(7, eval(s, "{ ~0 & 6 | 1 }"), 0);
		assertEquals(1, eval(s, "{ divider >= 5 && divider != 4 || !1 }"), 0);
		// The nested ternary groups to the right: divider 5 fails < 2, then passes > 4, giving
		// 1.5.
		assertEquals(1.5, eval(s, "{ divider < 2 ? 3 : divider > 4 ? 1.5 : 2 }"), 0);
		assertEquals(-5, eval(s, "{ -divider }"), 0);
		// An unknown name counts as 0.
		assertEquals(1, eval(s, "{ noSuchChannel + 1 }"), 0);
		// A missing closing parenthesis still evaluates as 1 + 2.
		assertEquals(3, eval(s, "{ (1 + 2 }"), 0);
		// parseValue takes bare text without braces and resolves divider, 5, so the result is 10.
		assertEquals(10, ExprFactory.parseValue("divider * 2", s).floatValue(), 0);
		assertEquals("divider * 2", text(s, "divider * 2"));
	}
}
