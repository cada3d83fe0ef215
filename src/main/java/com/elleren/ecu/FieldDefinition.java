/*
 * Holds one logged field's name, units and type, with its value expression parsed by ExprFactory
 * against the owning session. EcuSession.assignFieldOffsets later sets the resolved variable, byte
 * size and offset; until then, size is 4, offset is 0 and the variable is null.
 */
package com.elleren.ecu;

import com.elleren.h.model.Variable;
import com.elleren.expression.ConstantText;
import com.elleren.expression.ExprFactory;
import com.elleren.expression.TextValue;

public final class FieldDefinition {

    private String name;
    private TextValue valueSource;
    private String type;
    private int size;
    private int offset;
    private String units;
    private Variable variable;
    private EcuSession session;

    public FieldDefinition(
            String name, String value, String type, String units, EcuSession session) {
        // This placeholder is overwritten by the parsed expression before the constructor returns.
        valueSource = new ConstantText("");
        this.name = name;
        this.units = units;
        this.valueSource = ExprFactory.parseText(value, session);
        this.type = type;
        this.size = 4;
        this.offset = 0;
        this.session = session;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return valueSource.text();
    }

    public final String getType() {
        return type;
    }

    public final int getSize() {
        return size;
    }

    /**
     * Set by assignFieldOffsets from the type: 4 for float, 8 for double, and for int the primary
     * variable's storage size or 4.
     */
    public final void setSize(int size) {
        this.size = size;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final String getUnits() {
        return units;
    }

    public final Variable getVariable() {
        return variable;
    }

    public final void setVariable(Variable var) {
        variable = var;
    }
}
