/*
 * Rejects insertions that would leave the host text outside a partial dotted-quad address;
 * deletions always pass.
 */
package com.elleren.preferences;

import android.text.InputFilter;
import android.text.Spanned;

final class HostInputFilter implements InputFilter {
	
	final HostEntryPreference preference;
	
	HostInputFilter(final HostEntryPreference preference){
		this.preference = preference;
	}
	
	@Override
	public final CharSequence filter(final CharSequence source, final int start, final int end,
			final Spanned dest, final int dstart, final int dend) {
		if (end > start) {
	        // Insertion
	        String destTxt = dest.toString();
	        // Checks the whole resulting text, and returning "" drops the inserted characters. The
	        // text may hold up to four groups of one to three digits, with a dot allowed after
	        // each of the first three, and each group must be at most 255. For example,
	        // "192.168.3" plus "00" gives 300 and is dropped.
	        String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end)
	                              + destTxt.substring(dend);
	        if (!resultingTxt.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) { 
	            return "";
	        } else {
	        	// split drops the trailing empty piece of text like "192.", so valueOf only sees
	        	// digit groups.
	        	String[] splits = resultingTxt.split("\\.");
	        	for (int i=0; i<splits.length; i++) {
	        	  if (Integer.valueOf(splits[i]) > 255) {
	        	     return "";
	        	  }
	        	}
	        }
	    }
	    return null;
	}

}
