/*
 * Pops one float, takes its square root in double precision and pushes it as a float; negative
 * input yields NaN.
 */
package com.elleren.expression;

import com.elleren.ecu.EcuSession;

/** Math.sqrt built-in function.
 * 
 */
final class SqrtFunction implements Evaluator {
	@Override
	public final void evaluate(final ValueStack valueStack, final EcuSession context) {

        valueStack.pushFloat( (float) Math.sqrt(valueStack.popFloat()));
    }
}
