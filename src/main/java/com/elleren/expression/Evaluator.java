package com.elleren.expression;

import com.elleren.ecu.EcuSession;

/**
 * Interface representing an object which performs some operation on the value
 * stack
 * 
 */
interface Evaluator {

	/**
	 * Evaluate the state of the supplied stack
	 * 
	 * @param stack
	 *            Stack to operate on
	 */
	void evaluate(final ValueStack stack, final EcuSession es);
}
