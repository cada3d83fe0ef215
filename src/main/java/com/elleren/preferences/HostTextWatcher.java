/*
 * Appends a dot once the last number can take no more digits. onTextChanged records whether the
 * latest edit added characters, and afterTextChanged acts only then, so deleting never re-adds a
 * dot.
 */
package com.elleren.preferences;

import android.text.Editable;
import android.text.TextWatcher;

final class HostTextWatcher implements TextWatcher {
	
	boolean inserting;
	final HostEntryPreference preference;
	int lastCount;
	
	HostTextWatcher(final HostEntryPreference preference){
		this.preference = preference;
		inserting = false;
    	lastCount = 0;
	}

	@Override
	public final void afterTextChanged(final Editable s) {
		if (!inserting) {
    		String text = s.toString();
            String[] splits = text.split("\\.");
            int lastInd = splits.length-1;
            String lastNum = splits[lastInd];
            // "192" (three digits), "0" and "25" (first digit above 1) each get a dot, while "17"
            // does not. Empty text splits to one empty string and is left alone.
            if (lastNum.length() == 3 ||
               (lastNum.equalsIgnoreCase("0")) ||
               (lastNum.length() == 2 && Character.getNumericValue(lastNum.charAt(0)) > 1)) {
                s.append('.');
            }
    	}
	}

	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count,
			final int after) {
	}

	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before,
			final int count) {
		// lastCount stays 0, so any edit that inserts characters clears inserting and a pure
		// deletion sets it.
		if (lastCount < count) {
			inserting = false;
		} else {
			inserting = true;
		}
	}

}
