/*
 * Pops one variable and pushes one float. The float is the scale of the ScaledVariable owning the
 * byte at the RangedVariable's value, or 0 when there is no owner or no RangedVariable.
 */
package com.elleren.expression;

import com.elleren.ecu.EcuSession;
import com.elleren.h.model.Entity;
import com.elleren.h.model.RangedVariable;
import com.elleren.h.model.ScaledVariable;

final class FieldScaleEvaluator implements Evaluator {

	@Override
	public final void evaluate(ValueStack s, EcuSession es) {
		float v = 0;
		ScaledVariable s1;
		Entity ee = s.popVariable().resolve();
		if (ee != null && ee instanceof RangedVariable) {
			s1 = es.getByteOwner((int) ((RangedVariable) ee).getValue());
			if (s1 != null) {
				v = s1.getScale();
			}
		}
		s.pushFloat(v);
	}
}
