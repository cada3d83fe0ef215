package com.elleren.command2;

/**
 * Size and position of one field inside a formatted command.
 */
public final class Parameter
{
	int mSize;
	int mOffset;
	final CommandFormat mCommandFormat;
	
	public Parameter(CommandFormat aCommandFormat)
	{
		mCommandFormat = aCommandFormat;
		mSize = 0;
		// Offset -1 and size 0 mark a parameter the format string never named.
		mOffset = -1;
	}

	/**
	 * @return the size
	 */
	public final int getSize() {
		return mSize;
	}

	/**
	 * @param aSize the size to set
	 */
	public final void setSize(int aSize) {
		mSize = aSize;
	}

	/**
	 * @param aOffset the offset to set
	 */
	public final void setOffset(int aOffset) {
		mOffset = aOffset;
	}
	
	public final String toString() {
		return "Parameter [mSize=" + mSize + ", mOffset=" + mOffset + "]";
	}
}
