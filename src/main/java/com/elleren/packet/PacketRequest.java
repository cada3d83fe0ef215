/*
 * Holds the packet type and the expected code that readers and PacketValidator use for a reply.
 */
package com.elleren.packet;

public final class PacketRequest {
	private final PacketType type;
	private final int expectedCode;
	private int counter;
	
	private PacketRequest(PacketType aType) {
		counter = 0;
		type = aType;
		// For a DTA request this code is 34, which makes DtaPacket validation always pass.
		expectedCode = 34;
	}
	
	/**
	 * The byte argument only selects this constructor, and the code of -1 lets old-protocol
	 * replies of any length pass.
	 */
	private PacketRequest(PacketType aType, byte aResult) {
		counter = 0;
		type = aType;
		expectedCode = -1;
	}
	
	public static PacketRequest createOld() {
		return new PacketRequest(PacketType.MEGASQUIRT_OLD, (byte) 0);
	}

	public static PacketRequest createDta() {
		return new PacketRequest(PacketType.DTA);
	}

	public final int getExpectedCode() {
		return expectedCode;
	}

	public final PacketType getType() {
		return type;
	}

	public final Class<? extends Packet> getPacketClass() {
		return type.packetClass;
	}
}
