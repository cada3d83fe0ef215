/*
 * Callbacks for each packet kind, called from each packet's accept method.
 */
package com.elleren.packet;

public interface PacketVisitor {
	void visit(MegasquirtOldPacket packet);
	void visit(MegasquirtNewPacket packet);
	void visit(DtaPacket packet);
}
