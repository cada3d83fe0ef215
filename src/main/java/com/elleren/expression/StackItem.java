/*
 * Tagged value cell for the ValueStack: kind says which one field holds the value, and
 * ValueStack's pop methods switch on it to convert or evaluate.
 */
package com.elleren.expression;

/**
 * POJO to hold value + variable type for stack (any of the types that might be kept there).
 * Kinds: 0 int, 1 float, 2 String, 3 variable.
 */
final class StackItem {
	final ValueStack owner;

	/**
	 * Set only by the constructors, matching the field each one fills.
	 */
	public int kind;

	public int intValue;

	public float floatValue;

	public String stringValue;

	public VariableRef variable;

	StackItem(ValueStack owner, int i) {
		this.owner = owner;
		this.kind = 0;
		intValue = i;
	}

	StackItem(ValueStack owner, float f) {
		this.owner = owner;
		this.kind = 1;
		floatValue = f;
	}

	StackItem(ValueStack owner, String s) {
		this.owner = owner;
		this.kind = 2;
		stringValue = s;
	}

	StackItem(ValueStack owner, VariableRef v) {
		this.owner = owner;
		this.kind = 3;
		variable = v;
	}
}
