/*
 * Checked exception with a message, which the new-protocol packet reader wraps into
 * PacketException.
 */
package com.elleren.command2;

public final class CommandException extends Exception {
	public CommandException(String aErr) {
		super(aErr);
	}
}
