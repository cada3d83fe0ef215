/*
 * Holds one parsed directory record: its name, read-only flag, start sector and byte size.
 */
package com.elleren.ms3;

final class DirectoryEntry
{
	final SdCardHelper owner;
	
	DirectoryEntry(SdCardHelper owner)
	{
		this.owner = owner;
	}

	long startSector;
	long size;
	String name;
	boolean readOnly;
}
