package com.elleren.packet;

import com.elleren.comms.config.CommsTransport;

public abstract class Packet {
	private byte[] payload;
	
	/**
	 * Used by Packet.read before readFrom fills in the payload.
	 */
	Packet() {
		
	}
	
	Packet(byte[] aPayload) {
		payload = aPayload;
	}
	
	/**
	 * @param aPayload the new raw payload
	 */
	protected final void setPayload(byte[] aPayload) {
		payload = aPayload;
	}

	/**
	 * @return the raw payload of the packet
	 */
	public final byte[] getPayload() {
		return payload;
	}
	
	/**
	 * creates a packet of the requested type and reads it from the transport
	 * @param aTransport the backend controller to read from
	 * @param aPacketRequest the request to dispatch
	 * @throws PacketException to notify IO failures 
	 */
	public static Packet read(PacketRequest aPacketRequest, CommsTransport aTransport) throws PacketException {
		Class<? extends Packet> clazz = aPacketRequest.getPacketClass();
		try {
			// Needs an accessible no-arg constructor. Reflection failures are rethrown as
			// PacketException.
			Packet packet = clazz.newInstance();
			// readFrom may leave the payload null or replace it.
			packet.readFrom(aTransport, aPacketRequest);
			
			return packet;
		}
		catch (InstantiationException e) {
			e.printStackTrace();
			
			throw new PacketException(e);
		} 
		catch (IllegalAccessException e) {
			e.printStackTrace();
	
			throw new PacketException(e);
		}
	}

	/**
	 * @param aTransport the controller to write the packet to
	 */
	public final void write(CommsTransport aTransport) {
		// Sends the payload as stored. For new-protocol packets that is the framed buffer.
		aTransport.write(payload, getCodes());
	}
	
	/**
	 * @return the payload length, 0 when there is no payload
	 */
	public final int getLength() {
		// A null payload counts as length 0, so validators can compare without a null check.
		byte[] payload = getPayload();
		return payload == null ? 0 : payload.length;
	}

	/**
	 * during IO subsystem reading, this method is used to read data from the CommsTransport subsystem
	 * @param transport from which to read
	 * @param request to determine desired behavior
	 * @throws PacketException if the read fails
	 */
	protected abstract void readFrom(CommsTransport transport, PacketRequest request) throws PacketException;
	
	/**
	 * calls the visitor method for this packet type
	 * @param visitor for the given situation
	 */
	public abstract void accept(PacketVisitor visitor);
	
	/**
	 * @return the codes passed to the transport when writing, or null
	 */
	public abstract int[] getCodes();
}
