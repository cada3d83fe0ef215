/*
 * Frames an outbound payload as a two-byte big-endian length, then the payload, then a big-endian
 * CRC32 of the payload, and reads replies in a similar layout. A reply is read as a two-byte
 * header, then the size it gives plus four CRC bytes. The CRC32 is checked over everything except
 * those last four bytes. The first byte after the header is kept as the status, and the rest
 * becomes the payload. A missing header, an empty remainder, a frame under five bytes or a CRC
 * mismatch all end in PacketException.
 */
package com.elleren.packet;

import com.elleren.command2.CommandException;
import com.elleren.comms.config.CommsTransport;

/**
 * framer for the new protocol: 2 length bytes, the payload, then a CRC32
 */
public class MegasquirtNewPacket extends Packet {
	private byte status;

	MegasquirtNewPacket() {
		
	}
	
	MegasquirtNewPacket(byte[] aPayload) {
		super(frame(aPayload));
	}
	
	/** 
	 * frame up the payload for transport.
	 * 
	 * @param aBuffer the data to frame
	 * @return the framed buffer
	 */
	private static byte[] frame(byte[] aBuffer) {
		// Example: a 3-byte payload gives a 9-byte frame, with length bytes 0x00 0x03 at indices 0
		// and 1 and the CRC at indices 5 to 8.
		byte[] buffer = new byte[2 + aBuffer.length + 4];
		
		// append the payload
		System.arraycopy(aBuffer, 0, buffer, 2, aBuffer.length);
		
		// append the length
		buffer[0] = (byte) (aBuffer.length >> 8);
		buffer[1] = (byte) (aBuffer.length >> 0);
		
		// append the CRC32
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(aBuffer);
		buffer[2 + aBuffer.length + 0 ] = (byte)(crc.getValue() >> 24);
		buffer[2 + aBuffer.length + 1 ] = (byte)(crc.getValue() >> 16);
		buffer[2 + aBuffer.length + 2 ] = (byte)(crc.getValue() >>  8);
		buffer[2 + aBuffer.length + 3 ] = (byte)(crc.getValue() >>  0);
		
		return buffer;
	}

	public final int[] getCodes() {
		return null;
	}

	protected final void readFrom(CommsTransport transport, PacketRequest request) throws PacketException {
		// extract the header
		byte[] buffer = transport.read(2);	
		if (buffer != null && buffer.length == 2) {
			// Masking with 0xff stops negative bytes from sign-extending, so header bytes 0x01
			// 0x02 give a size of 258.
			int size = (buffer[0] & 0xff) << 8 | (buffer[1] & 0xff);
			
			// read payload and CRC32
			buffer = transport.read(size + 4);
			if (buffer == null || buffer.length == 0) {
				throw new PacketException("Got new protocol header from stream, but no remainder of the message");
			}
			
			try {
				// The frame needs at least one status byte plus the four CRC bytes.
				if (buffer.length < 5) {
					throw new CommandException("not enough bytes to unwrap()");
				}
				byte[] crcExpected = new byte[4];
				System.arraycopy(buffer, buffer.length - 4, crcExpected, 0, 4);
				
				// The checked slice covers the status byte and the payload together.
				byte[] slice = new byte[buffer.length - 4];
				System.arraycopy(buffer, 0, slice, 0, slice.length);
				
				// verify the crc32 checksum
				java.util.zip.CRC32 crc = new java.util.zip.CRC32();
				crc.update(slice);
				byte[] crcGot = new byte[] {
					(byte)((crc.getValue() >> 24) & 0xffL),
					(byte)((crc.getValue() >> 16) & 0xffL),
					(byte)((crc.getValue() >>  8) & 0xffL),
					(byte)((crc.getValue() >>  0) & 0xffL)
				};
				
				if (crcExpected[0] != crcGot[0] || 
					crcExpected[1] != crcGot[1] || 
					crcExpected[2] != crcGot[2] || 
					crcExpected[3] != crcGot[3]) {
					throw new CommandException("CRC32 mismatch on controller operation");
				}
				
				// Example: a 10-byte read yields the status from index 0 and a 5-byte payload from
				// indices 1 to 5.
				byte[] payload = new byte[buffer.length - 5];
				System.arraycopy(buffer, 1, payload, 0, payload.length);
				status = buffer[0];
				
				setPayload(payload);
			}
			catch (CommandException ce) {
				throw new PacketException(ce);
			}
		}
		else {
			throw new PacketException("Didn't read a new protocol header from stream");
		}
	}

	public final void accept(PacketVisitor visitor) {
		visitor.visit(this);
	}
	
	/** 
	 * @return the status byte as an unsigned value
	 */
	public final int getStatus() {
		// Masking gives a range of 0 to 255, so statuses of 0x80 and above compare as large values
		// in PacketValidator.
		return status & 0xff;
	}
}
