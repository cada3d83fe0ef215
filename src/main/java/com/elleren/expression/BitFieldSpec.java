package com.elleren.expression;

import java.util.ArrayList;

/**
 * Internal Helper class to specify bits and supply evaluator for a named bit
 * field
 * 
 */
final class BitFieldSpec {
	private final ArrayList<Integer> bitValues = new ArrayList<Integer>();
	Evaluator evaluator;
	String name;
	int lowCount;
	int bitCount;

	/**
	 * Construct a bit field definition with the specified name, evaluator and
	 * bit values
	 */
	public BitFieldSpec(final String name, final Evaluator evaluator,
			final int... bits) {

		this.evaluator = evaluator;
		this.name = name;

		for (int bit : bits) {
			bitCount++;
			// Values of 128 or more count as high bits and are left out of lowCount, after 128 is
			// subtracted. For example, 130 is stored as 2.
			if (bit >= 128) {
				bit = bit - 128;
			} else {
				lowCount++;
			}

			bitValues.add(bit);
		}
	}
}
