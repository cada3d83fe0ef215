package com.elleren.comms;

/**
 * Fixed 4096-byte circular buffer. Unread data runs from readIndex up to writeIndex, and equal
 * indices mean empty.
 */
public final class RingBuffer {
    public final byte[] buffer = new byte[4096];
    private final int capacity = 4096;
    public int writeIndex;
    private int readIndex;
    private byte[] scratch = new byte[0];

    public RingBuffer() {
        reset();
    }

    /**
     * Reset this buffer, marking it empty
     */
    public synchronized void reset() {
        writeIndex = 0;
        readIndex = 0;
    }

    /**
     * @return The number of bytes that can be written contiguously starting at the write position
     */
    public synchronized int available() {
        // Free space runs to the end of the array when writeIndex >= readIndex (one byte short of it
        // when readIndex is 0), otherwise up to one byte short of readIndex, so a full write never
        // makes the indices equal. For example, write 4000 and read 100 gives 96.
        return writeIndex >= readIndex ? capacity - writeIndex - (readIndex == 0 ? 1 : 0) : readIndex - writeIndex - 1;
    }

    /**
     * @return The number of unread bytes held in this buffer
     */
    public synchronized int unreadCount() {
        // Yields the unread byte count. For example, write 100 and read 4000 gives 4096 - (4000 -
        // 100) = 196, and equal indices give 0.
        return capacity - (writeIndex >= readIndex ? capacity - (writeIndex - readIndex) : readIndex - writeIndex);
    }

    /**
     * Advance the write index by the specified number of bytes, taking the ring-buffer nature of this
     * buffer into account.  This method simply moves the write pointer, it does not put data into the
     * buffer itself.
     *
     * @param length The number of bytes to advance the write pointer by
     */
    public synchronized void advanceWrite(int length) {
        // Zero or negative lengths, such as -1 from a stream at end, leave the index unchanged. A
        // single subtraction wraps only within one lap.
        if (length > 0) {
            writeIndex += length;
            if (writeIndex >= capacity) {
                writeIndex -= capacity;
            }
        }
    }

    /**
     * Read all data from this buffer, starting at the read position and stopping at the write position
     */
    public synchronized byte[] readAll() {
        // scratch is reused when the size matches, so the returned array is overwritten by the
        // next read. Copy it before reading again.
        if (scratch.length != unreadCount()) {
            scratch = new byte[unreadCount()];
        }

        if (writeIndex > readIndex) {
            System.arraycopy(buffer, readIndex, scratch, 0, writeIndex - readIndex);
        } else if (readIndex > writeIndex) {
            // Wrapped data is copied tail first, then head.
            System.arraycopy(buffer, readIndex, scratch, 0, capacity - readIndex);
            System.arraycopy(buffer, 0, scratch, capacity - readIndex, writeIndex);
        }
        readIndex = writeIndex;

        return scratch;
    }

    /**
     * Read data from this buffer and return it, discarding it at the same time
     *
     * @param length The number of bytes to return.  If there aren't enough, only the unread bytes are returned
     * @return A buffer containing the data read from between the read and write pointers
     */
    public synchronized byte[] read(int length) {
        if (length > unreadCount()) {
            length = unreadCount();
        }
        if (scratch.length != length) {
            scratch = new byte[length];
        }

        if (writeIndex > readIndex) {
            System.arraycopy(buffer, readIndex, scratch, 0, length);
            readIndex += length;
        } else if (readIndex > writeIndex) {
            // Copy only up to the array end, then take the rest from index 0.
            System.arraycopy(buffer, readIndex, scratch, 0, Math.min(capacity - readIndex, length));
            if (length > capacity - readIndex) {
                System.arraycopy(buffer, 0, scratch, capacity - readIndex, length - (capacity - readIndex));
            }
            readIndex += length;
            if (readIndex >= capacity) {
                readIndex -= capacity;
            }
        }

        return scratch;
    }
}
