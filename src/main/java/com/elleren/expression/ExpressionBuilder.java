/*
 * Compiles expression text into an Expression by recursive descent, emitting postfix code as it
 * parses. The tokeniser always holds the current token in tokenType; each parse level reads it,
 * calls the next tighter level for its operands and emits the operator afterwards, from || at the
 * top through &&, |, &, comparisons, + and -, * and / down to unary prefixes and primaries. Syntax
 * errors are only logged, so a build always returns an Expression.
 */
package com.elleren.expression;

import android.util.Log;

import com.elleren.ecu.EcuSession;
import com.elleren.h.model.Variable;

/**
 * Builds instances of the {@link Expression} class.
 * 
 * API allows parsing and compiling an expression, with
 * one instance being able to handle construction of
 * multiple expressions. The builder is deterministic,
 * but not thread safe so either external locking or
 * one instance per thread is required.
 * 
 */
public final class ExpressionBuilder {
	private static final String TAG = "ExpressionBuilder";
	private final Tokeniser tokeniser;
	private Expression expression;
	private Variable stringParent;
	private EcuSession ecu;
	/**
	 * Source with surrounding braces removed; it only appears in error logs.
	 */
	private String expressionString;

	public ExpressionBuilder() {
		tokeniser = new Tokeniser();
	}

	/**
	 * compile method produces an expression object.
	 *
	 * @param expressionSource the expression being compiled.
	 * @param ecu the ecu to use for context.
	 * @param parentObject the object using the expression.
	 * @return a newly-compiled Expression.
	 */
	public final Expression build(String expressionSource,
			EcuSession ecu, Variable parentObject) {

        if(expressionSource.startsWith("{") && expressionSource.endsWith("}")){
                this.expressionString = expressionSource.substring(1,
                        expressionSource.length() - 1);
            } else {
                this.expressionString = expressionSource;
            }

		this.ecu = ecu;
		stringParent = parentObject;
		expression = new Expression(expressionSource, this.ecu);

		// Primes the tokeniser with the first token; every later call passes null to continue the
		// same matcher.
		tokeniser.nextToken(expressionSource);
		parseExpression();
		// The end opcode follows the whole expression so the interpreter stops there.
		expression.emitEnd();
		return expression;
	}

	private void parseExpression() {
		parseConditional();
	}

	private void parseConditional() {
		parseAnd();
		// Left-associative: a || b || c emits a b || c ||.
		while (tokeniser.tokenType == 8) { // ||
			tokeniser.nextToken(null);
			parseAnd();
			expression.emit(8);
		}
		// Ternary layout is cond, jump-if-false F, true branch, jump E, F: false branch, E:, with
		// both targets patched once the following code position is known.
		if (tokeniser.tokenType == 16) { // ?

			int falseBranch = expression.emitConditionalJump();
			tokeniser.nextToken(null);
			parseConditional();

			if (tokeniser.tokenType != 17) // :
				Log.e(TAG, "Colon expected!");
			int jumpToEnd = expression.emitJump();
			// Patched after the unconditional jump is emitted, so the false branch starts just
			// past it.
			expression.patchJump(falseBranch);

			tokeniser.nextToken(null);
			parseConditional();
			expression.patchJump(jumpToEnd);
		}
	}

	private void parseAnd() {
		parseOr();
		while (tokeniser.tokenType == 10) { // &&
			tokeniser.nextToken(null);
			parseOr();
			expression.emit(10);
		}
	}

	private void parseOr() {
		parseBitAnd();
		while (tokeniser.tokenType == 9) { // |
			tokeniser.nextToken(null);
			parseBitAnd();
			expression.emit(9);
		}
	}

	private void parseBitAnd() {
		parseEquality();
		while (tokeniser.tokenType == 11) { // &
			tokeniser.nextToken(null);
			parseEquality();
			expression.emit(11);
		}
	}

	private void parseEquality() {
		parseAdditive();
		// < > <= >= == !=
		while (tokeniser.tokenType == 21
				|| tokeniser.tokenType == 20
				|| tokeniser.tokenType == 19
				|| tokeniser.tokenType == 18
				|| tokeniser.tokenType == 22
				|| tokeniser.tokenType == 24) {
			// Relational and equality operators share one level, so a < b == c compares left to
			// right.
			int type = tokeniser.tokenType;
			tokeniser.nextToken(null);
			parseAdditive();
			expression.emit(type);
		}
	}

	private void parseAdditive() {
		parseMultiplicative();
		// - +
		while (tokeniser.tokenType == 13
				|| tokeniser.tokenType == 12) {
			// The operator is saved before advancing because nextToken overwrites tokenType.
			int opCode = tokeniser.tokenType;
			tokeniser.nextToken(null);
			parseMultiplicative();
			expression.emit(opCode);
		}
	}

	private void parseMultiplicative() {
		parseUnary();
		// / *
		while (tokeniser.tokenType == 15
				|| tokeniser.tokenType == 14) {
			int opCode = tokeniser.tokenType;
			tokeniser.nextToken(null);
			parseUnary();
			expression.emit(opCode);
		}
	}

	private void parseUnary() {
		boolean isIntNot = false;
		boolean isFNeg = false;
		boolean isBoolNot = false;
		// Only one prefix is read; its opcode is emitted after the operand, unless the minus is
		// folded into a constant.
		if (tokeniser.tokenType == 13) { // -
			isFNeg = true;
			tokeniser.nextToken(null);
		} else if (tokeniser.tokenType == 25) { // !
			isBoolNot = true;
			tokeniser.nextToken(null);
		} else if (tokeniser.tokenType == 26) { // ~
			isIntNot = true;
			tokeniser.nextToken(null);
		}
		switch (tokeniser.tokenType) {
		case 32: // int
			// A leading minus is folded into the constant, so -3 emits the int constant -3 and no
			// negate opcode.
			expression.emitIntConstant(isFNeg ? -tokeniser.getIntValue() : tokeniser
					.getIntValue());
			isFNeg = false;
			tokeniser.nextToken(null);
			break;
		case 4: // string
			expression.emitString(tokeniser.stringValue);
			tokeniser.nextToken(null);
			break;
		case 31: // float
			expression.emitFloatConstant((float) (isFNeg ? -tokeniser
					.getDoubleValue() : tokeniser.getDoubleValue()));
			isFNeg = false;
			tokeniser.nextToken(null);
			break;
		case 35: // function call
			int functionIndex = tokeniser.functionIndex;
			int min = FunctionTable.getMinArgs(functionIndex);
			int max = FunctionTable.getMaxArgs(functionIndex);
			int argCount = 0;
			tokeniser.nextToken(null);
			if (tokeniser.tokenType != 6) {
				Log.e(TAG, "Expected: (");
			}
			// Each nextToken here consumes the opening parenthesis on the first pass and a comma
			// afterwards, then one argument is parsed.
			while (argCount < max) {
				tokeniser.nextToken(null);
				parseExpression();
				if (tokeniser.tokenType == 27) { // ,
					// argCount counts commas, so sqrt(x) emits 0 and a three-argument call emits
					// 2.
					argCount++;
				} else {
					if ((argCount + 1) < min) {
						Log.e(TAG, "Expected: , "
								+ " Function has insufficient arguments");
					}
					break;
				}
			}

			if (tokeniser.tokenType != 7) {
				Log.e(TAG, "Expected: ) " + expressionString);
			}
			tokeniser.nextToken(null);
			expression.emitFunctionCall(functionIndex, argCount);
			break;
		case 6: // (
			tokeniser.nextToken(null);
			parseConditional();
			if (tokeniser.tokenType == 7)
				tokeniser.nextToken(null);
			else
				Log.e(TAG, "Expected: ) " + expressionString);
			break;
		case 36: // variable
			expression.emitVariable(tokeniser.identifier, stringParent, ecu);
			// The negate is emitted here and the flag cleared, so it is not emitted again below.
			if (isFNeg) {
				expression.emit(39);
			}
			tokeniser.nextToken(null);
			isFNeg = false;
			break;
		default:
			Log.e(TAG, "Invalid primitive");
			break;
		}
		if (isBoolNot) {
			expression.emit(25);
		} else if (isIntNot) {
			expression.emit(26);
		} else if (isFNeg) {
			expression.emit(39);
		}
	}
}
