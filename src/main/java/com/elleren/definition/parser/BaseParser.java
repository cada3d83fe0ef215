package com.elleren.definition.parser;

import com.elleren.definition.Token;
import com.elleren.definition.TokenList;

public abstract class BaseParser {

	/**
	 * Reused by every parse call. IniParser clears and returns this same list, so callers must
	 * copy any results they keep past the next parse.
	 */
	protected TokenList tokens = new TokenList();

	/**
	 * Add a token to the list
	 * 
	 * @param type
	 *            Type of token
	 * @param text
	 *            String value of the token
	 */
	protected final void addToken(final int type, final String text) {
		tokens.add(new Token(type, text));
	}

	/**
	 * Add a token to the list
	 * 
	 * @param value
	 *            Numeric value of the token
	 * @param text
	 *            String value of the token
	 */
	protected final void addToken(final float value, final String text) {
		tokens.add(new Token(value, text));
	}

	/**
	 * Split the string into tokens Splits the supplied string into a series of
	 * {@link Token}, each token will have a {@link Token#tokenType} and
	 * {@link Token#stringValue} when the {@link Token#tokenType} is a number a
	 * {@link Token#floatValue} will also be available
	 * 
	 * @param line
	 *            Line to be split into tokens
	 * @return Token list
	 */
	public abstract TokenList parse(final String line);

}
