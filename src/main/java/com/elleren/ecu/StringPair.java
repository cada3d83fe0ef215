package com.elleren.ecu;

/**
 * A simple key/value pair class
 */
public final class StringPair
{
	private String key;
	private String value;

	/**
	 * Both fields are fixed here, and this class has no accessors.
	 */
	public StringPair(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
