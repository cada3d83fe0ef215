/*
 * Keeps the ECU session and a chunk counter for subclasses, which build each chunk in buildCommand
 * and read its reply in handleResponse; reset zeroes the counter, and by default a step is one
 * chunk with timeout 0.
 */
package com.elleren.command.step;

import com.elleren.ecu.EcuSession;

/** Base class for commands sent to the ECU, possibly in several chunks */
public abstract class CommandStep {
    protected EcuSession connection;
    protected int chunkIndex;

    public CommandStep(EcuSession connection) {
        this.connection = connection;
    }

    public void reset() {
        chunkIndex = 0;
    }

    /**
     * Default is a single chunk; chunked subclasses advance chunkIndex here.
     */
    public boolean hasMoreChunks() {
        return false;
    }

    public int timeout() {
        return 0;
    }

    public abstract void handleResponse(byte[] response);

    public abstract byte[] buildCommand();
}
