/*
 * Named map from string keys to float values; putValue overwrites a repeated key, and getValues
 * returns the live map, so changes made by callers show up here.
 */
package com.elleren.ecu;

import java.util.HashMap;

public final class ConstantMap
{
	private String name;
	private HashMap<String, Float> values = new HashMap<String, Float>();

	public ConstantMap(String name)
	{
		this.name = name;
	}

	public final String getName()
	{
		return name;
	}

	public final HashMap<String, Float> getValues()
	{
		return values;
	}

	public final void putValue(String key, float value)
	{
		values.put(key, value);
	}

}
