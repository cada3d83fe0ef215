package com.elleren.expression;

/**
 * Class which represents some numeric value, this mau be a constant value or
 * it may be evaluated from some expression
 * 
 */
public abstract class NumericValue {
	/**
	 * Return this object as a float value
	 * 
	 * @return Float representation of this value
	 */
	public abstract float floatValue();
}
