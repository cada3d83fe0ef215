/*
 * Sends and reads the payload without any framing. A read takes whatever the transport returns for
 * the request's expected code. On writing, CommandDispatcher.limits is passed as the codes only
 * when the project's major controller version is MS2; otherwise the codes are null.
 */
package com.elleren.packet;

import com.elleren.ElleRenApplication;
import com.elleren.command2.CommandDispatcher;
import com.elleren.comms.config.CommsTransport;
import com.elleren.definition.ControllerType;

/**
 * packet for the old protocol, the payload is sent and read without framing
 */
public class MegasquirtOldPacket extends Packet {
	MegasquirtOldPacket() {
		
	}
	
	MegasquirtOldPacket(byte[] aPayload) {
		super(aPayload);
	}

	public final int[] getCodes() {
		if (ElleRenApplication.getProject().getECUSpecifics().getMajorECUVersion() == ControllerType.MS2) {
			return CommandDispatcher.limits;
		}
		return null;
	}

	protected final void readFrom(CommsTransport transport, PacketRequest request) {
		setPayload(transport.read(request.getExpectedCode()));
	}

	public final void accept(PacketVisitor visitor) {
		visitor.visit(this);
	}
}
