package com.elleren.expression;

import com.elleren.ecu.EcuSession;
import com.elleren.h.model.Entity;
import com.elleren.h.model.RangedVariable;
import com.elleren.h.model.ScaledVariable;

/**
 * Pushes 0 unless the popped entity is a RangedVariable whose value, a realtime byte offset, has
 * an owning ScaledVariable.
 */
final class FieldValueEvaluator implements Evaluator {

	@Override
	public final void evaluate(ValueStack s, EcuSession es) {
		float v = 0;
		ScaledVariable s1;
		Entity ee = s.popVariable().resolve();
		if (ee != null && ee instanceof RangedVariable) {
			s1 = es.getByteOwner((int) ((RangedVariable) ee).getValue());
			if (s1 != null) {
				v = s1.getValue();
			}
		}
		s.pushFloat(v);
	}
}
