/*
 * Wraps an outbound payload in the packet class that matches the request's type. The new-protocol
 * packet adds its length and CRC32 framing at construction.
 */
package com.elleren.packet;

public final class PacketFactory {
	public static Packet create(byte[] aPayload, PacketRequest aPacketRequest) {
		Packet packet = null;
		
		// construct the appropriate packet
		switch (aPacketRequest.getType()) {
			case MEGASQUIRT_NEW:
				packet = new MegasquirtNewPacket(aPayload);
				break;
			case MEGASQUIRT_OLD:
				packet = new MegasquirtOldPacket(aPayload);
				break;
			case DTA:
				packet = new DtaPacket(aPayload);
				break;
		}

		return packet;
	}
}
