package com.elleren.h.model;

/**
 * A variable located at a byte position in a data buffer.
 */
public abstract class OffsetVariable extends Variable {

	public int position;

    public OffsetVariable(String name) {
		super(name);
	}
}
