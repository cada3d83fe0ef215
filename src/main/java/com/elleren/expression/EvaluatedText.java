package com.elleren.expression;

import com.elleren.ecu.EcuSession;

/**
 * An evaluated text is a {@link TextValue} which is calculated from an
 * expression string, with respect to a current {@link EcuSession} context
 * 
 * 
 */
public final class EvaluatedText extends TextValue {
	private final Expression expression;

	/**
	 * Receives the whole brace-wrapped text, braces included, and builds it only once.
	 */
	public EvaluatedText(final String expression, final EcuSession session) {
		this.expression = new ExpressionBuilder().build(expression, session,
				null);
	}

	@Override
	public final String text() {
		return expression.evaluateString();
	}
}
