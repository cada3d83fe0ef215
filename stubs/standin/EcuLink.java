/*
 * Stand-in for a USB serial cable to the ECU (a device): used by the stand-ins of the FTDI and
 * PL2303 drivers, it carries their bytes to and from the ECU stand-in (EcuStandIn) over TCP on
 * this machine. The system properties ecu.standin.host (default 127.0.0.1) and ecu.standin.port
 * (default EcuStandIn.DEFAULT_PORT) point it at the stand-in.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public final class EcuLink {
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private volatile boolean open = true;

    private EcuLink(Socket socket) throws IOException {
        this.socket = socket;
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    public static EcuLink open() throws IOException {
        String host = System.getProperty("ecu.standin.host", "127.0.0.1");
        int port = Integer.getInteger("ecu.standin.port", EcuStandIn.DEFAULT_PORT);
        return new EcuLink(new Socket(host, port));
    }

    public boolean isOpen() {
        return open;
    }

    public int available() {
        try {
            return open ? in.available() : 0;
        } catch (IOException e) {
            open = false;
            return 0;
        }
    }

    /**
     * Reads until length bytes have come (or, unless whole, until some have come) or timeoutMs has
     * passed; returns the count read, or -1 once the link is closed.
     */
    public int read(byte[] data, int length, int timeoutMs, boolean whole) {
        int count = 0;
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (open && count < length) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                socket.setSoTimeout((int) left);
                int n = in.read(data, count, length - count);
                if (n < 0) {
                    open = false;
                    break;
                }
                count += n;
                if (!whole) {
                    break;
                }
            }
        } catch (SocketTimeoutException e) {
            // the time is up: whatever came is returned
        } catch (IOException e) {
            open = false;
        }
        return count == 0 && !open ? -1 : count;
    }

    public int write(byte[] data, int length) {
        try {
            out.write(data, 0, length);
            out.flush();
            return length;
        } catch (IOException e) {
            open = false;
            return -1;
        }
    }

    public void close() {
        open = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
