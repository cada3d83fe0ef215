/*
 * Holds one key and value string pair that is appended to a channel definition's entries.
 */
package com.elleren.ecu;

/**
 * Defines a channel entry
 */
public final class ChannelEntry
{
	private String key;
	private String value;

	public ChannelEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
