/*
 * Maps a number to an option label of an enum-like variable: it pops the variable first, since it
 * is the last argument pushed, then the number truncated to int, and pushes the label from a
 * BitEnumField or VirtualEnumField.
 */
package com.elleren.expression;

import com.elleren.ecu.EcuSession;
import com.elleren.h.model.BitEnumField;
import com.elleren.h.model.Variable;
import com.elleren.h.model.VirtualEnumField;

/** implements a function that maps bit-field values to string representation.
 * 
 */
final class BitStringValueFunction implements Evaluator {

    @Override
    public final void evaluate(final ValueStack valueStack,
            final EcuSession context) {
        VariableRef value = valueStack.popVariable();
        // With a null or unresolved reference the number stays unpopped and nothing is pushed;
        // other variable types pop it but push nothing.
        if(value!=null){
            if(value.resolve()!=null){
                Variable parent = ((Variable) value.resolve());
                int bit = (int) valueStack.popFloat();
                if (parent instanceof BitEnumField) {
                    String valueString = ((BitEnumField) parent).getOptionLabel(bit);
                    valueStack.pushString(valueString);
                } else if (parent instanceof VirtualEnumField) {
                    String valueString = ((VirtualEnumField) parent)
                            .getOptionLabel(bit);
                    valueStack.pushString(valueString);
                }
            }
        }
    }
}
