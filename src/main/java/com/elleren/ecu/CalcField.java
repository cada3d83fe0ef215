/*
 * Stores the four strings given to its constructor unchanged; it has no getters, so toString is
 * their only readout, labelling them with m-prefixed names.
 */
package com.elleren.ecu;

/**
 * Defines a calculated field of a logger record: a named expression over the record fields.
 */
public final class CalcField
{
	private String name;
	private String title;
	private String units;
	private String expression;

	public CalcField(String name, String title, String units, String expression)
	{
		this.name = name;
		this.title = title;
		this.units = units;
		this.expression = expression;
	}

	@Override
	public final String toString()
	{
		return "CalcField [mName=" + name + ", mTitle=" + title + ", mUnits=" + units
			   + ", mExpression=" + expression + "]";
	}
}
