package com.elleren.packet;

import java.io.IOException;

/**
 * this class is the unified exception thrown by the packet system
 *
 */
public final class PacketException extends IOException {
	/**
	 * Wraps a cause such as a CommandException from the CRC check, so callers catch one type.
	 */
	public PacketException(Throwable aThrowable) {
		super(aThrowable);
	}
	
	public PacketException(String aDetail) {
		super(aDetail);
	}
}
