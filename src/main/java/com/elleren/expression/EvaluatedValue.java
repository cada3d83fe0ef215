package com.elleren.expression;

import com.elleren.ecu.EcuSession;

/**
 * An evaluated value is a {@link NumericValue} which is calculated from an
 * expression string, with respect to a current {@link EcuSession} context
 * 
 * 
 */
public final class EvaluatedValue extends NumericValue {
	private final Expression expression;

	/**
	 * The expression is built once here, and floatValue evaluates it on every call without
	 * caching.
	 */
	public EvaluatedValue(final String expression, final EcuSession session) {
		this.expression = new ExpressionBuilder().build(expression, session,
				null);
	}

	@Override
	public final float floatValue() {
		return expression.evaluateFloat();
	}
}
