package com.elleren.expression;

/**
 * Class which represents some value, this may be a constant value or it may be
 * evaluated from some expression
 * 
 */
public abstract class TextValue {

	/**
	 * Returns either fixed text or the current result of an expression.
	 */
	public abstract String text();
}
