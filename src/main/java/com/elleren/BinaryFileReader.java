/*
 * Serves big-endian reads from an 8 KiB in-memory copy of part of the file. seek only moves the
 * logical position. readByte reloads the block from that position whenever the position falls
 * outside the block, and every wider read is built from readByte, so a value that crosses a block
 * edge still reads correctly.
 */
package com.elleren;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Big-endian reader over a random access file. It keeps a block of the file in memory, so the many
 * short seeks and reads of a log viewer touch the disk once per block.
 */
public final class BinaryFileReader {

	private static final int BLOCK_SIZE = 8192;

	private final RandomAccessFile file;
	private final byte[] block = new byte[BLOCK_SIZE];
	private long blockStart = 0;
	private int blockLength = 0;
	private long position = 0;

	public BinaryFileReader(RandomAccessFile file) {
		this.file = file;
	}

	public long getLength() throws IOException {
		return file.length();
	}

	public void seek(long position) throws IOException {
		this.position = position;
	}

	public byte readByte() throws IOException {
		if (position < blockStart || position >= blockStart + blockLength) {
			fill();
		}
		// The offset is always below blockLength, so it stays inside the array. For example,
		// blockStart 8192 and position 8200 read index 8.
		return block[(int) (position++ - blockStart)];
	}

	public short readShort() throws IOException {
		// The cast drops the sign bits that the first byte brings when shifted. The second byte is
		// masked to 0..255.
		return (short) ((readByte() << 8) | (readByte() & 0xff));
	}

	public int readInt() throws IOException {
		return (readShort() << 16) | (readShort() & 0xffff);
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws IOException {
		long high = readInt();
		long low = readInt() & 0xffffffffL;
		return Double.longBitsToDouble((high << 32) | low);
	}

	/**
	 * Loads the block that starts at the current position.
	 */
	private void fill() throws IOException {
		file.seek(position);
		int count = file.read(block, 0, BLOCK_SIZE);
		// read returns -1 at the end of the file, so a seek past the end ends in an EOFException.
		if (count <= 0) {
			throw new EOFException();
		}
		blockStart = position;
		blockLength = count;
	}
}
