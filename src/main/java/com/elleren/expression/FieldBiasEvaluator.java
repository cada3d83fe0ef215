/*
 * Pops a variable. If it resolves to a RangedVariable, this pushes the bias of the ScaledVariable
 * owning the byte at its value; otherwise it pushes 0.
 */
package com.elleren.expression;

import com.elleren.ecu.EcuSession;
import com.elleren.h.model.Entity;
import com.elleren.h.model.RangedVariable;
import com.elleren.h.model.ScaledVariable;

final class FieldBiasEvaluator implements Evaluator {

	@Override
	public final void evaluate(ValueStack s, EcuSession es) {
		float v = 0;
		ScaledVariable s1;
		Entity ee = s.popVariable().resolve();
		if (ee != null && ee instanceof RangedVariable) {
			s1 = es.getByteOwner((int) ((RangedVariable) ee).getValue());
			if (s1 != null) {
				v = s1.getBias();
			}
		}
		s.pushFloat(v);
	}
}
