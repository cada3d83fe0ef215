package com.elleren.expression;

/**
 * A constant value is a fixed value which does not change
 * 
 */
public final class ConstantValue extends NumericValue {
	private final float value;

	/**
	 * Integer constants are widened to float, so magnitudes above 2^24 may round.
	 */
	public ConstantValue(final float value) {
		this.value = value;
	}

	@Override
	public final float floatValue() {
		return value;
	}
}
