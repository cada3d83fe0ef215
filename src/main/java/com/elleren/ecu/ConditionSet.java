/*
 * Holds a name, a title and three condition expressions, each parsed from text by a fresh
 * ExpressionBuilder against the given ECU session. Calling a condition setter again replaces the
 * expression it parsed earlier.
 */
package com.elleren.ecu;

import com.elleren.expression.Expression;
import com.elleren.expression.ExpressionBuilder;

/**
 * Three expressions described by a name and title
 */
public final class ConditionSet
{
	private String     name;
	private String     title;
	private Expression first;
	private Expression second;
	private Expression third;


	/**
	 * Every field stays null until its setter runs, so an unset condition remains null.
	 */
	public ConditionSet()
	{
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final void setFirstCondition(String text, EcuSession context)
	{
		// The third argument to build is null here, as it is in the other two condition setters.
		this.first = new ExpressionBuilder().build(text, context, null);
	}

	public final void setSecondCondition(String text, EcuSession context)
	{
		this.second = new ExpressionBuilder().build(text, context, null);
	}

	public final void setThirdCondition(String text, EcuSession context)
	{
		this.third = new ExpressionBuilder().build(text, context, null);
	}
}
