/*
 * Holds one channel's header data as parsed from a binary log: its value type, byte size and
 * offset within a record, its low and high values and its names.
 */
package com.elleren.datalog;

final class LogChannel {
	boolean isFloat;
	boolean isDouble;
	int size;
	int offset;
	float valueLow;
	float valueHigh;
	String shortName;
	String description;

	final MdlLogFile owner;

	LogChannel(MdlLogFile owner) {
		this.owner = owner;
	}
}
