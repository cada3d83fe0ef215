/*
 * Describes one logged record field: name, header name, start bit, bit count, scale, units and an
 * update condition. The one constructor sets all of them, the class offers no way to change them
 * afterwards, and toString lists them with m-prefixed labels.
 */
package com.elleren.ecu;

/**
 * Defines a data logging record field.
 */
public final class LoggerRecordField
{
	private String         name            = "";
	private String         headerName      = "";
	private int            startBit        = 0;
	private int            bitCount        = 0;
	private float          scale           = 0;
	private String         units           = "";
	private String         updateCondition = "";


	/**
	 * Arguments are stored as given with no range or null checks, so a null string shows as null
	 * in toString.
	 */
	public LoggerRecordField(String name, String headerName, int startBit, int bitCount,
			float scale, String units, String updateCondition)
	{
		this.name = name;
		this.headerName = headerName;
		this.startBit = startBit;
		this.bitCount = bitCount;
		this.scale = scale;
		this.units = units;
		this.updateCondition = updateCondition;
	}

	@Override
	public final String toString()
	{
		return "LoggerRecordField [mName=" + name + ", mHeaderName=" + headerName
			   + ", mStartBit=" + startBit + ", mBitCount=" + bitCount + ", mScale=" + scale
			   + ", mUnits=" + units + ", mUpdateCondition=" + updateCondition + "]";
	}
}
