/*
 * Holds one compiled expression and runs it as a small stack machine. The builder appends opcodes
 * and their operands through the emit methods into pendingCode, keeping float constants, strings
 * and variable references in side lists addressed by index; on the first run that list is frozen
 * into the code array. Each evaluate call interprets the code from the start on the shared
 * ValueStack, calling FunctionTable for built-ins, then pops the single result as a float or a
 * string.
 */
package com.elleren.expression;

import com.elleren.ecu.EcuSession;
import com.elleren.h.model.Variable;

import java.util.ArrayList;

/**
 * An expression in compiled form, evaluated on a value stack.
 * Opcodes share their numbers with the tokens they are built from.
 **/
public class Expression  {
	/**
	 * Log tag also used by ValueStack for its error messages.
	 */
	static final String TAG = Expression.class.getName();

	final String name;
	private final ArrayList<String> stringConstants;
	private final ArrayList<VariableRef> variables;
	private final ArrayList<Float> floatConstants;
	/**
	 * Opcodes and inline operands collected while building; an entry's index here is also its
	 * address in code, which jump targets rely on.
	 */
	private final ArrayList<Integer> pendingCode;
	/**
	 * Null until the first execute, then the frozen copy of pendingCode with a trailing 33.
	 */
	private int[] code;
	private final ValueStack valueStack;
	private final FunctionTable functions;

	protected Expression(String expressionSource, EcuSession context) {
		this.name = expressionSource;
		pendingCode = new ArrayList<Integer>();
		floatConstants = new ArrayList<Float>();
		valueStack = new ValueStack(this);
		functions = new FunctionTable(context);
		stringConstants = new ArrayList<String>();
		variables = new ArrayList<VariableRef>();
	}

	/** emit basic one-byte opcodes. */
	protected final void emit(int opCode) {
		pendingCode.add(opCode);
	}

	/** emit an 'integer constant' opcode.  */
	protected final void emitIntConstant(int i) {
		// The value itself follows the opcode inline, so int constants need no side table.
		pendingCode.add(32);
		pendingCode.add(i);
	}

	/** emit an 'float constant' opcode. */
	protected final void emitFloatConstant(float f) {
		pendingCode.add(31);
		floatConstants.add(f);
		// The operand is the index of the constant just added, e.g. the third float constant gets
		// index 2.
		pendingCode.add(floatConstants.size() - 1);
	}

	/** emit an 'function call' opcode. */
	protected final void emitFunctionCall(int index, int argCount) {
		pendingCode.add(35);
		pendingCode.add(index);
		// The count is stored but the interpreter skips it; the function pops its own arguments.
		pendingCode.add(argCount);
	}

	/** emit opcode referencing a variable. */
	protected final void emitVariable(String name, Variable parent,
			Marker context) {
		pendingCode.add(36);
		pendingCode.add(variables.size());
		variables.add(new VariableRef(name, parent, context));
	}

	/** emit opcode referencing a string contant. */
	protected final void emitString(String s) {
		pendingCode.add(4);
		pendingCode.add(stringConstants.size());
		stringConstants.add(s);
	}

	/** emit opcode indicating the expression has completed. */
	protected final void emitEnd() {
		pendingCode.add(37);
	}

	/** emit opcode for conditional jump, returns position in code for patching later. */
	protected final int emitConditionalJump() {
		pendingCode.add(16);
		// Placeholder target; the returned index points at it so patchJump can fill it in.
		pendingCode.add(0);
		return pendingCode.size()-1;
	}

	/** emit opcode for unconditional jump, returns position in code for patching later. */
	protected final int emitJump() {
		pendingCode.add(38);
		pendingCode.add(0);
		return pendingCode.size()-1;
	}

	/** set the jump destination for a previously emitted jump. */
	protected final void patchJump(int position) {
		// Targets the next instruction to be emitted, so the call must come right after the code
		// the jump should skip.
		pendingCode.set(position, pendingCode.size());
	}
	
	/** run the compiled expression. */
	private void execute() {
		int pc = 0;

		if (code == null) {
			// Sentinel that stops the loop even if emitEnd was never called.
			pendingCode.add(33);
			int[] newCode = new int[pendingCode.size()];
			for (int i = 0; i < newCode.length; i++) {
				newCode[i] = pendingCode.get(i);
			}
			code = newCode;
			pendingCode.clear();
		}

		// 33 marks the end of the code, 37 the end of the expression
		while (code[pc] != 33 && code[pc] != 37) {
			// pc is advanced past the opcode here, so each case finds its operand at code[pc].
			switch (code[pc++]) {
			case 12: { // +
				// Operands come off in reverse: for 5 - 2 the stack holds 5 then 2, so a1 is 2, a2
				// is 5 and 3 is pushed.
				float a1 = valueStack.popFloat();
				float a2 = valueStack.popFloat();
				valueStack.pushFloat(a2 + a1);
				break;
			}
			case 13: { // -
				float a1 = valueStack.popFloat();
				float a2 = valueStack.popFloat();
				valueStack.pushFloat(a2 - a1);
				break;
			}
			case 14: { // *
				float a1 = valueStack.popFloat();
				float a2 = valueStack.popFloat();
				valueStack.pushFloat(a2 * a1);
				break;
			}
			case 15: { // /
				float a1 = valueStack.popFloat();
				float a2 = valueStack.popFloat();
				valueStack.pushFloat(a2 / a1);
				break;
			}
			case 11: { // &
				int d1 = valueStack.popInt();
				int d2 = valueStack.popInt();
				valueStack.pushInt(d2 & d1);
				break;
			}
			case 9: { // |
				int d1 = valueStack.popInt();
				int d2 = valueStack.popInt();
				valueStack.pushInt(d2 | d1);
				break;
			}
			case 8: { // ||
				// Logical operators work on rounded ints and push int 1 or 0, while comparisons
				// push float 1.0 or 0.0.
				int d1 = valueStack.popInt();
				int d2 = valueStack.popInt();
				valueStack.pushInt((d2 != 0 || d1 != 0) ? 1 : 0);
				break;
			}
			case 10: { // &&
				int d1 = valueStack.popInt();
				int d2 = valueStack.popInt();
				valueStack.pushInt((d2 != 0 && d1 != 0) ? 1 : 0);
				break;
			}
			case 18: { // >=
				float a1 = valueStack.popFloat();
				float a2 = valueStack.popFloat();
				valueStack.pushFloat(a2 >= a1 ? 1.0f : 0.0f);
				break;
			}
			case 19: { // <=
				float a1 = valueStack.popFloat();
				float a2 = valueStack.popFloat();
				valueStack.pushFloat(a2 <= a1 ? 1.0f : 0.0f);
				break;
			}
			case 20: { // >
				float a1 = valueStack.popFloat();
				float a2 = valueStack.popFloat();
				valueStack.pushFloat(a2 > a1 ? 1.0f : 0.0f);
				break;
			}
			case 21: { // <
				float a1 = valueStack.popFloat();
				float a2 = valueStack.popFloat();
				valueStack.pushFloat(a2 < a1 ? 1.0f : 0.0f);
				break;
			}
			case 22: { // ==
				float a1 = valueStack.popFloat();
				float a2 = valueStack.popFloat();
				valueStack.pushFloat(a2 == a1 ? 1.0f : 0.0f);
				break;
			}
			case 24: { // !=
				float a1 = valueStack.popFloat();
				float a2 = valueStack.popFloat();
				valueStack.pushFloat(a2 != a1 ? 1.0f : 0.0f);
				break;
			}
			case 25: { // !
				int i2 = valueStack.popInt();
				valueStack.pushInt(i2 != 0 ? 0 : 1);
				break;
			}
			case 26: { // ~
				int i2 = valueStack.popInt();
				valueStack.pushInt(~i2);
				break;
			}
			case 39: { // negate
				float f = valueStack.popFloat();
				valueStack.pushFloat(-f);
				break;
			}
			case 36: { // push variable
				final VariableRef vx = variables.get(code[pc++]);
				valueStack.pushVariable(vx);
				break;
			}
			case 31: { // push float
				valueStack.pushFloat(floatConstants.get(code[pc++]));
				break;
			}
			case 32: { // push int
				valueStack.pushInt(code[pc++]);
				break;
			}
			case 4: { // push string
				// An index past the string table pushes a fixed placeholder text, and pc still
				// skips the operand.
				if (stringConstants.size() > code[pc]) {
					valueStack.pushString(stringConstants.get(code[pc++]));
				} else {
					valueStack.pushString("string_not_available");
					pc++;
				}
				break;
			}
			case 35: { // function call
				functions.invoke(code[pc++], valueStack);
				pc++; //skip arg count
				break;
			}
			case 16: { // jump if false
				// Pops the condition; zero jumps to the absolute target stored in the operand,
				// anything else steps over the operand into the true branch.
				if (valueStack.popFloat() == 0.0)
					pc = code[pc];
				else
					pc++;
				break;
			}
			case 38: { // jump
				pc = code[pc];
				break;
			}
			}
		}
	}

    /**
     * evaluate the expression, to be called in the case where a numeric value
     * is expected.
     * @return the calculated value.
     */
    public final float evaluateFloat() {
        execute();
        // Pops the value left by the run; a variable on top is evaluated at this point.
        return valueStack.popFloat();
    }

    /**
     * evaluate the expression, to be called in the case where a String value
     * is expected.
     * @return the calculated String, if it exists. 
     */
	public final String evaluateString() { 
	    execute();
	    // Yields null when the top item is neither a string nor a variable resolving to a
	    // LabeledValue.
	    return valueStack.popString();
	}
}
