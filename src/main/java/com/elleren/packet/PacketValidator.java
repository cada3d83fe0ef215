/*
 * Validates a read packet against its request by double dispatch. validate stores the request,
 * sets the flag to true and lets the packet call back the matching visit method, which may clear
 * the flag; the request is then dropped. A new-protocol packet passes only with a status below
 * 0x80 and a payload length equal to the expected code. An old-protocol packet fails only on a
 * length mismatch when the code is not -1.
 */
package com.elleren.packet;

import com.elleren.command2.PlaceholderState;
import com.elleren.error.ErrorHandler;
import com.elleren.error.MessageException;

public final class PacketValidator implements PacketVisitor {
	private PacketRequest request;
	private PlaceholderState placeholder;
	private boolean valid;
	
	public PacketValidator() {
		placeholder = new PlaceholderState();
	}
	
	public final boolean validate(Packet aPacket, PacketRequest aPacketRequest) {
		request = aPacketRequest;
		valid = true;
		aPacket.accept(this);
		request = null;
		return valid;
	}

	public final void visit(MegasquirtNewPacket aPacket) {
		// status values from 0x80 up report an error
		if (aPacket.getStatus() < 0x80) {
			// Example: status 0x00 with a 34-byte payload passes for an expected code of 34.
			valid = aPacket.getLength() == request.getExpectedCode();
		}
		else {
			MessageException throwable = null;
			switch (aPacket.getStatus()) {
				case 0x3:
					throwable = new MessageException(new String(aPacket.getPayload()));
					break;
			}
			if (throwable != null) {
				ErrorHandler.INSTANCE.handle(throwable);
			}
			
			// Every status from 0x80 upward fails validation, whether or not an error is reported.
			valid = false;
		}
	}

	public final void visit(MegasquirtOldPacket aPacket) {
		// an expected code of -1 accepts any length
		if (request.getExpectedCode() != -1 && request.getExpectedCode() != aPacket.getLength()){
			valid = false;
		}
	}

	public final void visit(DtaPacket aPacket) {
		valid = request.getExpectedCode() == 34 || aPacket.getLength() == 22;
	}
}
