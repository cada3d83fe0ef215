/*
 * Keeps the built-in functions in a static list shared by every expression, where a function's
 * index is its position in registration order. The tokeniser looks names up with findFunction, the
 * builder reads the argument limits when parsing a call, and the interpreter calls invoke with the
 * stored index, passing the session given to this instance. The static arrayCache holds the lookup
 * arrays used by the table function, loaded on first use.
 */
package com.elleren.expression;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * provides a table of pre-defined functions accessed by the compiler (names and arg counts)
 * and the VM (evaluator ordinals via indexed access).
 */
public final class FunctionTable {

	/**
	 * Filled once by the static initializer below; indices compiled into expressions point into
	 * it.
	 */
	private static final List<BitFieldSpec> functions = new ArrayList<BitFieldSpec>();
	private final EcuSession context;
	/**
	 * Keyed by table name, each value a 256-entry int array; shared across all sessions.
	 */
	static final Map<String, int[]> arrayCache = new HashMap<String, int[]>();

	public FunctionTable(EcuSession context) {
		this.context=context;
	}

	/**
	 * each evaluator represents a built-in function definition.
	 */
	private static Evaluator sqrtFunction = new SqrtFunction();
	private static Evaluator tempCvtFunction = new TempCvtFunction();
	private static Evaluator tableFunction = new TableFunction();
	private static Evaluator stringValueFunction = new StringValueFunction();
	private static Evaluator bitStringValueFunction = new BitStringValueFunction();
	private static Evaluator channelValueFunction = new FieldValueEvaluator();
	private static Evaluator channelScaleFunction = new FieldScaleEvaluator();
	private static Evaluator channelTranslateFunction = new FieldBiasEvaluator();
	private static Evaluator channelMinFunction = new FieldTypeMinEvaluator();
	private static Evaluator channelMaxFunction = new ChannelMaxFunction();

	/**
	 * the functions are registered in the function table in a specific order,
	 * and accessed using the resulting index
	 */
	static {
		// Registration order fixes the indices, e.g. tempCvt is 0, table 1 and sqrt 4, so
		// inserting a line here renumbers every later function.
		register("tempCvt", tempCvtFunction, 0);
		register("table", tableFunction, 1, 3);
		register("stringValue", stringValueFunction, 1);
		register("bitStringValue", bitStringValueFunction, 3, 3);
		register("sqrt", sqrtFunction, 2);
		register("getChannelValueByOffset", channelValueFunction, 3, 3 | 128);
		register("getChannelScaleByOffset", channelScaleFunction, 3, 3 | 128);
		register("getChannelTranslateByOffset", channelTranslateFunction, 3,
				3 | 128);
		register("getChannelMinByOffset", channelMinFunction, 3, 3 | 128);
		register("getChannelMaxByOffset", channelMaxFunction, 3, 3 | 128);
	}

	/**
	 * create a new function entry
	 * @param funcName the name to match in expressions.
	 * @param functionEvaluator the evaluator for running the function
	 * @param argCounts a range of counts, to be expressed as one or two values.
	 */
	private static void register(String funcName, Evaluator functionEvaluator,
			int... argCounts) {
		// The argCounts array is passed through unchanged; how one or two values become lowCount
		// and bitCount is up to BitFieldSpec.
		functions.add(new BitFieldSpec(funcName, functionEvaluator, argCounts));
	}

	/**
	 * method called from the VM when a new function is invoked.
	 * 
	 * @param index
	 *            numeric index assigned when the function was registered.
	 * @param valueStack
	 *            the stack object used to retrieve and push values.
	 */
	public final void invoke(int index, ValueStack valueStack) {
		// An index never registered throws IndexOutOfBoundsException; the tokeniser only produces
		// indices from findFunction.
		BitFieldSpec bfs = functions.get(index);
		bfs.evaluator.evaluate(valueStack, context);
	}
	
	/**
	 * getMinArgs method to get min args from a BitFieldSpec
	 * @param index ordinal of the function to be checked.
	 * @return minimum arguments required when calling the function.
	 */
	public static int getMinArgs(int index) {
		return functions.get(index).lowCount;
	}

	/**
	 * getMaxArgs method to get max args from a BitFieldSpec
	 * @param index ordinal of the function to be checked.
	 * @return maximum arguments allowed when calling the function.
	 */
	public static int getMaxArgs(int index) {
		return functions.get(index).bitCount;
	}

	/**
	 * Locate a function in the list.
	 * @param name the name to find.
	 * @return ordinal of the located function, or -1.
	 */
	public static int findFunction(String name) {
		// Linear scan by exact, case-sensitive name; the first match wins.
		for (int i = 0; i < functions.size(); i++) {
			BitFieldSpec bfs = functions.get(i);
			if (bfs.name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Load a function implemented by a numeric translate table in the ECU config.
	 * @param table name of the table to load.
	 */
	public static void loadTable(final String table) {
		// A zero-filled array is cached before loading, so on an IOException the stack trace is
		// printed and lookups in that table return 0 without another load.
		arrayCache.put(table, new int[256]);
		try {
			// Passes the cached array and its length 256 to the project loader to fill in place.
			ElleRenApplication.getProject().loadArrayFromIncFile(table, arrayCache.get(table), 256);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
