/*
 * Collects a channel's descriptive settings: the constructor fixes the name and title, setters
 * fill in units, format, precision, integer min/max limits, help text and axis names, and addEntry
 * appends key/value entries. Any setting whose setter is never called stays null or 0.
 */
package com.elleren.ecu;

import java.util.ArrayList;

/*
* Describes a channel: its name and title, units, format, precision,
* value limits, help text, axis names and entries.
* */

public final class ChannelDefinition
{
	private String               name;
	private String               title;
	private String               units;
	private String               format;
	private int                  precision;
	private int                  minValue;
	private int                  maxValue;
	private String               helpText;
	private String               xName;
	private String               yName;
	/**
	 * Entries keep insertion order and duplicates are kept; the list starts empty, never null.
	 */
	private ArrayList<ChannelEntry> entries = new ArrayList<ChannelEntry>();

	public ChannelDefinition(String name, String title) {
		this.name = name;
		this.title = title;
	}

	public final void setUnits(String units)
	{
		this.units = units;
	}

	public final void setFormat(String format)
	{
		this.format = format;
	}

	public final void setPrecision(int precision)
	{
		this.precision = precision;
	}

	public final void setMinValue(int min)
	{
		this.minValue = min;
	}

	public final void setMaxValue(int max)
	{
		this.maxValue = max;
	}

	public final void setHelpText(String helpText)
	{
		this.helpText = helpText;
	}

	/**
	 * Both axis names are replaced together, so pass the current value to keep one of them
	 * unchanged.
	 */
	public final void setAxisNames(String xName, String yName)
	{
		this.xName = xName;
		this.yName = yName;
	}

	public final void addEntry(ChannelEntry entry)
	{
		this.entries.add(entry);
	}
}
