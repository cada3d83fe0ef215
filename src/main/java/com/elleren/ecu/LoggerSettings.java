/*
 * Holds display settings for a logger value, defaulting to empty strings and zeros. Only max,
 * units and the options map can be read, and there are no setters, so the strings keep their
 * defaults while the options map is filled through its getter.
 */
package com.elleren.ecu;

import java.util.HashMap;

/**
 * Contains the settings for the logger
 */
public final class LoggerSettings
{
	private String                   label      = "";
	private String                   help       = "";
	private String                   group      = "";
	private double                   multiplier = 0d;
	private String                   format     = "";
	private int                      precision  = 0;
	private String                   min        = "";
	private String                   max        = "";
	private String                   units      = "";
	/**
	 * getOptions returns this live map, so callers add and read options directly on it; keys are
	 * unique, and a repeated put replaces the earlier value.
	 */
	private HashMap<String, String> options    =
		new HashMap<String, String>();

	public final String getMax()
	{
		return max;
	}

	public final String getUnits()
	{
		return units;
	}

	public final HashMap<String, String> getOptions()
	{
		return options;
	}
}
