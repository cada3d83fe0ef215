/*
 * Hook that the session's processing thread runs after each incoming data buffer is applied.
 */
package com.elleren.ecu;

public interface DataCallback {
    void onDataReceived();
}
