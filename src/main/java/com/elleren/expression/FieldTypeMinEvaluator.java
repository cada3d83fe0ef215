/*
 * Replaces the popped variable with the type minimum of the ScaledVariable owning the byte at its
 * RangedVariable value. It pushes 0 if resolution or the owner lookup fails.
 */
package com.elleren.expression;

import com.elleren.ecu.EcuSession;
import com.elleren.h.model.Entity;
import com.elleren.h.model.RangedVariable;
import com.elleren.h.model.ScaledVariable;

final class FieldTypeMinEvaluator implements Evaluator {

	@Override
	public final void evaluate(ValueStack s, EcuSession es) {
		float v = 0;
		ScaledVariable s1;

		Entity ee = s.popVariable().resolve();
		if (ee != null && ee instanceof RangedVariable) {
			s1 = es.getByteOwner((int) ((RangedVariable) ee).getValue());

			if (s1 != null) {
				v = s1.getTypeMin();
			}
		}
		s.pushFloat(v);
	}
}
