/*
 * Runtime operand stack shared by the interpreter and the built-in functions for one Expression.
 * Pops convert between kinds: ints widen to floats, floats round to ints, and variable items are
 * evaluated or resolved when popped, not when pushed. Empty or mismatched pops log an error and
 * return 0 or null instead of throwing.
 */
package com.elleren.expression;

import android.util.Log;

import com.elleren.h.model.LabeledValue;

import java.util.Stack;

/**
 * Provides the runtime stack used during a call to run an expression.
 * 
 * Uses StackItem entries, which are POJOs that can hold ints, floats, String
 * or VariableRef
 */
public final class ValueStack {

	final Expression owner;
	private final Stack<StackItem> items;

	public ValueStack(Expression expression) {
		owner = expression;
		items = new Stack<StackItem>();
	}

	public final int popInt() {
		int result = 0;

		if (!items.empty()) {
			switch (items.peek().kind) {
			case 0: // int
				result = items.pop().intValue;
				break;
			case 1: // float
				// Math.round rounds half up, e.g. 2.5 gives 3 and -2.5 gives -2.
				result = Math.round(items.pop().floatValue);
				break;
			case 3: // variable
				result = Math.round(items.pop().variable.evaluate());
				break;
			default:
				Log.e(Expression.TAG, "Can't pop integer  " + " " + owner.name);
			}
		} else {
			result = 0;
			Log.e(Expression.TAG, "Stack empty (popping integer)  "
					+ owner.name);
		}
		return result;
	}

	public final float popFloat() {
		float result = 0;
		if (!items.empty()) {
			switch (items.peek().kind) {
			case 0: // int
				result = items.pop().intValue;
				break;
			case 1: // float
				result = items.pop().floatValue;
				break;
			case 3: // variable
				// The variable's value is read now, so it reflects the session state at pop time.
				result = items.pop().variable.evaluate();
				break;
			default:
				result = 0;
				Log.e(Expression.TAG, "Not integer or "
						+ "float  " + " " + owner.name);
			}
		} else {
			result = 0;
			Log.e(Expression.TAG, "Stack empty (popping float)  "
					+ owner.name);
		}
		return result;
	}

	public final String popString() {
		String result;
		if (!items.empty()) {
			if (items.peek().kind == 2) {
				result = items.pop().stringValue;
			} else if (items.peek().kind == 3) {
				// A variable counts as a string only when its resolved entity is a LabeledValue,
				// giving its description.
				if (items.peek().variable.resolve() instanceof LabeledValue) {
					result = ((LabeledValue) items.pop().variable.resolve())
							.getDescription();
				} else {
					result = null;
					Log.e(Expression.TAG, "string type "
							+ "expected  " + " " + owner.name);
				}
			} else {
				result = null;
				Log.e(Expression.TAG, "string type "
						+ "expected  " + " " + owner.name);
			}
		} else {
			result = null;
			Log.e(Expression.TAG, "Stack empty "
					+ "(popping String)  " + owner.name);
		}
		return result;
	}

	public final VariableRef popVariable() {
		VariableRef result = null;
		if (!items.empty()) {
			// A non-variable on top is not popped and null is returned, as it is for an empty
			// stack.
			if (items.peek().kind == 3) {
				result = items.pop().variable;
			} else {
				result = null;
				Log.e(Expression.TAG, "variable type "
						+ "expected  " + owner.name);
			}
		}
		return result;
	}

	final void pushInt(int i) {
		// Each push wraps the value in a new StackItem tagged with the matching kind.
		items.push(new StackItem(this, i));
	}

	public final void pushFloat(float f) {
		items.push(new StackItem(this, f));
	}

	public final void pushVariable(VariableRef v) {
		items.push(new StackItem(this, v));
	}

	public final void pushString(String result) {
		items.push(new StackItem(this, result));
	}
}
