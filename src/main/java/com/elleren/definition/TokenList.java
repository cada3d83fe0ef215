/*
 * An ArrayList of Token that adds typed reads by index.
 */
package com.elleren.definition;

import java.util.ArrayList;

/**
 * List holding an array of {@link Token}
 * 
 * 
 */
public final class TokenList extends ArrayList<Token> {

	public final String getString(final int column) {
		return get(column).stringValue;
	}

	public final float getFloat(final int column) {
		return get(column).floatValue;
	}

	public final int getInt(final int column) {
		// The cast truncates toward zero: 2.9 gives 2, and -2.9 gives -2.
		return (int) get(column).floatValue;
	}
}
