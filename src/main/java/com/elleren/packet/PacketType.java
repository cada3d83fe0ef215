package com.elleren.packet;

/**
 * encapsulates the fact we interact with several protocols
 *
 */
public enum PacketType {
	MEGASQUIRT_OLD(MegasquirtOldPacket.class),
	MEGASQUIRT_NEW(MegasquirtNewPacket.class),
	DTA(DtaPacket.class);
	
	/**
	 * Packet.read creates this class by reflection, so it needs a no-arg constructor.
	 */
	Class<? extends Packet> packetClass;
	
	PacketType(Class<? extends Packet> aPacketClass) {
		packetClass = aPacketClass;
	}
};
