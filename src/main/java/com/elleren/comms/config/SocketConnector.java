package com.elleren.comms.config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Runs on the thread started by SocketConnection.connect, so the blocking name lookup and socket
 * connect stay off the caller's thread.
 */
final class SocketConnector implements Runnable {

    private final SocketConnection connection;

    SocketConnector(SocketConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        try {
            InetAddress ipAddress = InetAddress.getByName(connection.ecuAddress);
            connection.socket = new Socket(ipAddress, connection.ecuPort);
            connection.inputStream = connection.socket.getInputStream();
            connection.outputStream = connection.socket.getOutputStream();
            // From here on, every read blocks at most 5 seconds before a SocketTimeoutException.
            // It is set before notifyConnected, so it covers all reads made after connecting.
            connection.socket.setSoTimeout(5000);
            connection.notifyConnected();
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            // Lookup failures and connection failures both end in notifyFailed.
            connection.notifyFailed();
        } catch (IOException ex) {
            ex.printStackTrace();
            connection.notifyFailed();
        }
    }
}
