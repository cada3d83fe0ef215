/*
 * Converts ini strings into constant or session-evaluated numeric and text values.
 */
package com.elleren.expression;

import com.elleren.ecu.EcuSession;

public final class ExprFactory {

	/**
	 * Parse a string and return a numeric values Requires an {@link EcuSession}
	 * to resolve constants
	 */
	public static NumericValue parseValue(final String value,
			final EcuSession session) {

		NumericValue retVal;

		try {
			// The value is tried as an integer, then as a float, then as an expression. For
			// example, "12" gives 12.0, "1.5" gives a float constant, and "rpm*2" gives an
			// EvaluatedValue.
			final int intValue = Integer.parseInt(value);

			retVal = new ConstantValue(intValue);

		} catch (final NumberFormatException e) {
			try {
				final float floatValue = Float.parseFloat(value);

				retVal = new ConstantValue(floatValue);
			} catch (final NumberFormatException e1) {
				retVal = new EvaluatedValue(value, session);
			}
		}

		return retVal;
	}

	public static TextValue parseText(final String text,
			final EcuSession session) {

		// Only brace-wrapped text such as "{x}" is evaluated, and it is passed on with its braces.
		if (text.startsWith("{") && text.endsWith("}")) {
			return new EvaluatedText(text, session);
		} else {
			return new ConstantText(text);
		}
	}
}
