/*
 * Appends the bytes from one transport read to a private buffer and, once at least 34 bytes are
 * buffered, looks for a run of ten consecutive 'c' bytes. The 22 bytes after that run become the
 * payload, the two bytes after those are skipped, and everything after them stays in the buffer.
 */
package com.elleren.packet;

import com.elleren.comms.config.CommsTransport;

public class DtaPacket extends Packet {
	private byte[] buffer = new byte[0];

	public DtaPacket() {
	}

	public DtaPacket(byte[] aPayload) {
		super(aPayload);
	}
	
	public final int[] getCodes() {
		return null;
	}

	protected final void readFrom(CommsTransport transport, PacketRequest request) {
		byte[] next = transport.read(request.getExpectedCode());
		boolean allZero = true;
		for (int i = 0; i < next.length; i++) {
			allZero &= next[i] == (byte)0;
		}

		// An empty read or a read of only zero bytes returns here and leaves the payload unset, so
		// getLength reports 0.
		if (allZero || next.length <= 0) {
			// nothing to do, return early
			return;
		}
		
		byte[] working = new byte[buffer.length + next.length];
		System.arraycopy(buffer, 0, working, 0, buffer.length);
		System.arraycopy(next, 0, working, buffer.length, next.length);
		buffer = working;

		// too few bytes buffered yet
		int count = 0;
		if (buffer.length < 2+7+22+2+1) {
			return;
		}
		
		// Any byte other than 'c' resets the run count, so only ten adjacent 'c' bytes trigger
		// extraction.
		for (int ii = 0; ii < buffer.length; ii++) {
			if (buffer[ii] == 'c') {
				if (++count == 10) {
					// There must be room for the 22 payload bytes and the 2 skipped bytes after
					// the tenth 'c', or the payload becomes an empty array.
					if (buffer.length - ii >= 1+22+2) {
						// the payload follows the tenth 'c', the 2 bytes after it are skipped
						byte[] payload = new byte[22];
						System.arraycopy(buffer, (ii+1) , payload, 0, payload.length);
						setPayload(payload);
						
						// Example: with a 40-byte buffer and the tenth 'c' at index 9, the
						// remainder is 40 - (9+1+22+2) = 6 bytes.
						next = new byte[buffer.length - (ii+1+payload.length+2)];
						System.arraycopy(buffer, (ii+1+payload.length+2) , next, 0, next.length);

						buffer = next;
					}
					else {
						setPayload(new byte[0]);					
					}
				}
			}
			else {
				count = 0;
			}
		}
	}

	public final void accept(PacketVisitor visitor) {
		visitor.visit(this);
	}
}
