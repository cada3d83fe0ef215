/*
 * Pushes the type maximum of the variable that owns a byte offset, or 0 when that owner can't be
 * found; one float is always pushed.
 */
package com.elleren.expression;

import com.elleren.ecu.EcuSession;
import com.elleren.h.model.Entity;
import com.elleren.h.model.RangedVariable;
import com.elleren.h.model.ScaledVariable;

/** implements a function that accesses a variable's typical maximum value. 
 * 
 */
final class ChannelMaxFunction implements Evaluator {

	@Override
	public final void evaluate(final ValueStack valueStack, final EcuSession context)
	{
		float result=0;
		Entity resolvedNode = valueStack.popVariable().resolve();
		if (resolvedNode!=null && resolvedNode instanceof RangedVariable) {
			RangedVariable realField = ((RangedVariable) resolvedNode);
			
			// The offset is the ranged variable's current value truncated to int, e.g. 12.7 looks
			// up byte 12.
			ScaledVariable v = context.getByteOwner((int) realField.getValue());
			if (v!=null) {
				result=v.getTypeMax();
			}
		}
		valueStack.pushFloat(result);
	}
	
}
