/*
 * Converts Fahrenheit to Celsius, e.g. 212 becomes 100, but only while the session reports
 * recording; otherwise nothing is popped or pushed.
 */
package com.elleren.expression;

import com.elleren.ecu.EcuSession;

/** built-in function for converting degrees-f to degrees-c.
 * 
 */
final class TempCvtFunction implements Evaluator
{
	@Override
	public final void evaluate(final ValueStack valueStack, final EcuSession context)
	{
        if (context.isRecording()) {
            valueStack.pushFloat( (valueStack.popFloat() - 32f) * 5.0f / 9.0f );
        }
	}
}
