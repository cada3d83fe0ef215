/*
 * Pops its argument as a string and pushes it back, so a variable resolving to a LabeledValue
 * becomes its description.
 */
package com.elleren.expression;

import com.elleren.ecu.EcuSession;

/** built-in function for mapping enum value to names.
 * 
 */
final class StringValueFunction implements Evaluator
{
	@Override
	public final void evaluate(final ValueStack valueStack, final EcuSession context)
	{
		valueStack.pushString(valueStack.popString());
	}


}
