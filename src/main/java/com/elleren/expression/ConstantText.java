package com.elleren.expression;

/**
 * A constant value is a fixed value which does not change
 * 
 */
public final class ConstantText extends TextValue {
	private final String text;

	/**
	 * The text is returned exactly as given, with no trimming or evaluation.
	 */
	public ConstantText(final String value) {
		this.text = value;
	}

	@Override
	public final String text() {
		return this.text;
	}
}
