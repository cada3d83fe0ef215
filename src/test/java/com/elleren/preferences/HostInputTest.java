/*
 * Tests the host address field's InputFilter and TextWatcher. type() types at the end of the
 * existing text; a null result keeps the input and an empty result drops it. The cases accept
 * partial dotted addresses and reject a fifth octet, an octet over 255, a letter, and a leading
 * dot. The watcher test shows a dot added once an octet can take no more digits: 192, 0 and 25
 * each gain a dot, while 1 and 19 do not.
 */
package com.elleren.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableStringBuilder;
import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostInputTest {

	private final HostInputFilter filter = new HostInputFilter(null);

	/** null keeps what is typed at the end of the text, "" drops it. */
	private CharSequence type(String text, String typed) {
		return filter.filter(typed, 0, typed.length(), new SpannedString(text), text.length(), text.length());
	}

	@Test
	public void filterKeepsOnlyAnAddressBeingTyped() {
		assertNull(type("", "1"));
		assertNull(type("192.168.", "1"));
		assertNull(type("10.0.0", ".255"));
		// Four octets are already present, so a further dot is refused.
		assertEquals("", type("192.168.1.25", "5."));
		// Typing 4 after 192 would give the four-digit octet 1924.
		assertEquals("", type("192", "4"));
		// Typing 6 after 25 would give 256, over the octet limit.
		assertEquals("", type("25", "6"));
		assertEquals("", type("192.168.", "x"));
		assertEquals("", type("", "."));
		// a deletion always goes through
		assertNull(filter.filter("", 0, 0, new SpannedString("192.168.1.1"), 10, 11));
	}

	@Test
	public void watcherEndsAnOctetThatCanTakeNoMoreDigits() {
		HostTextWatcher watcher = new HostTextWatcher(null);
		String[][] cases = { { "192", "192." }, { "10.0", "10.0." }, { "10.25", "10.25." }, { "10.1", "10.1" }, { "10.19", "10.19" } };
		for (String[] c : cases) {
			SpannableStringBuilder text = new SpannableStringBuilder(c[0]);
			// onTextChanged is told that one character was added before afterTextChanged runs, in
			// the order an EditText uses.
			watcher.onTextChanged(text, 0, 0, 1);
			watcher.afterTextChanged(text);
			assertEquals(c[1], text.toString());
		}
	}
}
