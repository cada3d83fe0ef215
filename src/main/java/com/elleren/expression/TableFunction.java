/*
 * Pushes an entry of a named int table as a float, loading the table into the shared cache on
 * first use.
 */
package com.elleren.expression;

import com.elleren.ecu.EcuSession;

/** implements a table lookup function.
 * 
 */
final class TableFunction implements Evaluator
{
	@Override
	public final void evaluate(final ValueStack valueStack, final EcuSession context)
	{
		float result = 0.0f;
		String table = valueStack.popString();
		// The index is truncated then clamped, e.g. -4 reads entry 0 and 300 reads the last entry,
		// 255.
		int index = (int)valueStack.popFloat();
		if (!FunctionTable.arrayCache.containsKey(table))
		{
			FunctionTable.loadTable(table);
		}
		if (FunctionTable.arrayCache.containsKey(table)){
			int []intArray = FunctionTable.arrayCache.get(table);

			if(index<0){
				index=0;
			}
			if(intArray.length <= index) index=intArray.length -1;
			result = intArray[index];
		}
		valueStack.pushFloat(result);
	}
}
