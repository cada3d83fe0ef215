/*
 * Describes one ECU page: its size, offset, page number and identifier, plus command formats for
 * activating and burning it, for reading and writing it whole, in chunks or by value, and for its
 * checksum. Each command format is created empty at construction, and its getter hands out that
 * same live object. Callers therefore configure a command by changing the returned object rather
 * than by replacing it. hasChecksum asks the checksum format whether it is supported.
 */
package com.elleren.ecu;

import com.elleren.command2.CommandFormat;

/**
 * A page of ECU variables.
 */
public final class Page
{
	private int           size         = 0;
	private int           offset       = 0;
	private int           pageNumber   = 0;
	/**
	 * Every CommandFormat field is created eagerly, so its getter never returns null, and no
	 * setter exists to replace it.
	 */
	private CommandFormat activateCommand = new CommandFormat();
	private CommandFormat burnCommand = new CommandFormat();
	private CommandFormat readWholeCommand = new CommandFormat();
	private CommandFormat readChunkCommand = new CommandFormat();
	private CommandFormat readValueCommand = new CommandFormat();
	private CommandFormat writeWholeCommand = new CommandFormat();
	private CommandFormat writeChunkCommand = new CommandFormat();
	private CommandFormat writeValueCommand = new CommandFormat();
	private CommandFormat checksum = new CommandFormat();
	/**
	 * Defaults to the empty string until setPageIdentifier is called.
	 */
	private String        pageIdentifier = "";

	public final CommandFormat getActivateCommand()
	{
		return activateCommand;
	}

	public final CommandFormat getBurnCommand()
	{
		return burnCommand;
	}

	public final CommandFormat getReadWholeCommand()
	{
		return readWholeCommand;
	}

	public final CommandFormat getReadChunkCommand()
	{
		return readChunkCommand;
	}

	public final CommandFormat getReadValueCommand()
	{
		return readValueCommand;
	}

	public final CommandFormat getWriteWholeCommand()
	{
		return writeWholeCommand;
	}

	public final CommandFormat getWriteChunkCommand()
	{
		return writeChunkCommand;
	}

	public final CommandFormat getWriteValueCommand()
	{
		return writeValueCommand;
	}

	public final CommandFormat getChecksum()
	{
		return checksum;
	}

	public final String getPageIdentifier()
	{
		return pageIdentifier;
	}

	public final void setPageIdentifier(String pageIdentifier)
	{
		this.pageIdentifier = pageIdentifier;
	}

	public final int getSize()
	{
		return size;
	}

	public final void setSize(int size)
	{
		this.size = size;
	}

	public final int getPageNumber()
	{
		return pageNumber;
	}

	@Override
	public final String toString()
	{
		// Prints the command formats, identifier, size, offset and page number, but not the
		// checksum format.
		return "Page [activateCommand=" + activateCommand + ", burnCommand=" + burnCommand
			   + ", readWholeCommand=" + readWholeCommand + ", readChunkCommand=" + readChunkCommand
			   + ", readValueCommand=" + readValueCommand + ", writeWholeCommand=" + writeWholeCommand
			   + ", writeChunkCommand=" + writeChunkCommand + ", writeValueCommand="
			   + writeValueCommand + ", pageIdentifier=" + pageIdentifier + ", size=" + size
			   + ", offset=" + offset + ", pageNumber=" + pageNumber + "]";
	}

	final public boolean hasChecksum() {
		// Relies entirely on CommandFormat.isSupported, so a page reports whatever its checksum
		// format, configured or not, answers.
		return checksum.isSupported();
	}
}
