/*
 * Stand-in for the engine control unit (a device that cannot be had here): a small TCP server on
 * 127.0.0.1 that answers the app's ECU protocol for the pages of the ini file it is given. Every
 * request but the signature query gets a 34-byte frame: ten 'c', 22 payload bytes, and two bytes
 * of payload sum. It keeps page images (RAM and burned), answers page CRC32s, page and chunk
 * reads, chunk and value writes and burns from the ini's command formats, a realtime block whose
 * seconds count up from its start and whose other channels swing through their gauges' ranges
 * over time, the signature, the ini's controller commands, and the memory reads and writes of
 * the card browser (table 0x11, a small card image) and of the version read (table 0x0E). It
 * lists the page and controller commands it served. Every reply is computed from its state and
 * the request.
 *
 * Start: java -cp <classes> standin.EcuStandIn [ini file] [port], or start(port)/stop() from code.
 * The app's TCP settings (address 127.0.0.1, the port) and, for the USB stand-ins, the system
 * property ecu.standin.port point at it.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

public final class EcuStandIn {
    public static final int DEFAULT_PORT = 29001;
    static final int PAYLOAD = 22;
    static final int VERSION_TABLE = 0x0E;
    static final int CARD_TABLE = 0x11;
    static final int SECTOR = 512;
    /**
     * A request is complete once no byte has come for this long.
     */
    static final int QUIET_MS = 20;

    // What the ini defines
    private int nPages;
    private int[] pageSize = new int[0];
    private String[] pageId = new String[0];
    private final Map<String, Format[]> commands = new HashMap<>();
    private int blockingFactor;
    private boolean bigEndian = true;
    private Format realtime = new Format("R");
    private int blockSize = 1;
    private String signature = "DTA";
    private Format query = new Format("Q");
    private Format versionQuery = new Format("S");
    private String iniVersion = "";
    private final List<Channel> channels = new ArrayList<>();
    private final Map<String, Format> controllerCommands = new HashMap<>();
    private final List<String> served = new ArrayList<>();

    // The ECU's state
    private byte[][] ram;
    private byte[][] flash;
    private int[] cursor;
    private int activePage;
    private final byte[] card;
    private byte[] cardBuffer = new byte[SECTOR];
    private final long startTime = System.currentTimeMillis();

    private ServerSocket server;
    private final List<Socket> clients = new ArrayList<>();

    /** Command kinds, in the order a request is matched against them. */
    private static final String[] PAGE_KINDS = {"crc32checkcommand", "pagereadcommand", "pagechunkread",
            "pagechunkwrite", "pagewritecommand", "pagevaluewrite", "burncommand", "pageactivate"};

    public EcuStandIn(File ini) throws IOException {
        readIni(Files.readAllLines(ini.toPath(), StandardCharsets.ISO_8859_1));
        card = buildCard();
        cardBuffer = sector(0);
    }

    public static void main(String[] args) throws Exception {
        File ini = new File(args.length > 0 ? args[0] : "src/main/assets/ini/DTA.ini");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("ecu.standin.port", DEFAULT_PORT);
        EcuStandIn ecu = new EcuStandIn(ini);
        System.out.println("ECU stand-in for " + ini + " listening on 127.0.0.1:" + ecu.start(port));
        Thread.currentThread().join();
    }

    /**
     * Listens on 127.0.0.1 (port 0 picks a free one) and returns the port.
     */
    public synchronized int start(int port) throws IOException {
        server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "EcuStandIn");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            for (Socket client : clients) {
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    /** A copy of a page as the ECU runs it. */
    public synchronized byte[] page(int page) {
        return ram[page].clone();
    }

    /** The ini names of the page and controller commands served, in order. */
    public synchronized List<String> served() {
        return new ArrayList<>(served);
    }

    /** A copy of a page as last burned. */
    public synchronized byte[] burned(int page) {
        return flash[page].clone();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                synchronized (clients) {
                    clients.add(client);
                }
                Thread thread = new Thread(() -> serve(client), "EcuStandIn client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            byte[] buffer = new byte[4096];
            while (true) {
                client.setSoTimeout(0);
                int first = in.read();
                if (first < 0) {
                    break;
                }
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                request.write(first);
                client.setSoTimeout(QUIET_MS);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        request.write(buffer, 0, n);
                    }
                } catch (SocketTimeoutException quiet) {
                    // the request is complete
                }
                out.write(answer(request.toByteArray()));
                out.flush();
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            synchronized (clients) {
                clients.remove(client);
            }
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The reply to one request.
     */
    synchronized byte[] answer(byte[] request) {
        for (String kind : PAGE_KINDS) {
            Format[] formats = commands.get(kind);
            if (formats == null) {
                continue;
            }
            int page = -1;
            Match match = null;
            for (int p = 0; p < nPages; p++) {
                Match m = formats[p] == null ? null : formats[p].match(request, pageId[p], bigEndian);
                if (m != null && (match == null || p == activePage)) {
                    page = p;
                    match = m;
                }
            }
            if (match != null) {
                served.add(kind);
                return frame(pageCommand(kind, page, match));
            }
        }
        Match m = realtime.match(request, "", bigEndian);
        if (m != null) {
            byte[] block = realtimeBlock();
            int offset = m.offset < 0 ? 0 : Math.min(m.offset, block.length);
            int count = m.count < 0 ? block.length : m.count;
            return frame(Arrays.copyOfRange(block, offset, Math.min(block.length, offset + count)));
        }
        if (query.match(request, "", bigEndian) != null) {
            return signature.getBytes(StandardCharsets.ISO_8859_1);
        }
        if (versionQuery.match(request, "", bigEndian) != null) {
            return versionText().getBytes(StandardCharsets.ISO_8859_1);
        }
        if (request.length >= 7 && request[1] == 0 && (request[0] == 'r' || request[0] == 'w')) {
            int table = request[2] & 0xff;
            int offset = (request[3] & 0xff) << 8 | (request[4] & 0xff);
            int length = (request[5] & 0xff) << 8 | (request[6] & 0xff);
            if (request[0] == 'r' && request.length == 7) {
                return frame(slice(memory(table), offset, length));
            }
            if (request[0] == 'w' && request.length == 7 + length) {
                writeMemory(table, offset, Arrays.copyOfRange(request, 7, request.length));
                return frame(new byte[0]);
            }
        }
        for (Map.Entry<String, Format> command : controllerCommands.entrySet()) {
            if (command.getValue().match(request, "", bigEndian) != null) {
                served.add(command.getKey());
            }
        }
        // A controller command, or anything else: acknowledged with an empty payload.
        return frame(new byte[0]);
    }

    private byte[] pageCommand(String kind, int page, Match m) {
        byte[] data = ram[page];
        int offset = m.offset >= 0 ? m.offset : cursor[page];
        switch (kind) {
            case "crc32checkcommand": {
                cursor[page] = 0;
                CRC32 crc = new CRC32();
                crc.update(data);
                long value = crc.getValue();
                return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
            }
            case "pagereadcommand":
            case "pagechunkread": {
                int chunk = blockingFactor > 0 ? blockingFactor : data.length;
                int count = m.count >= 0 ? m.count : Math.min(chunk, data.length - offset);
                advance(page, offset + count);
                return slice(data, offset, count);
            }
            case "pagechunkwrite":
            case "pagewritecommand":
            case "pagevaluewrite": {
                int length = Math.min(m.values.length, data.length - offset);
                System.arraycopy(m.values, 0, data, offset, Math.max(0, length));
                advance(page, offset + m.values.length);
                return new byte[0];
            }
            case "burncommand":
                cursor[page] = 0;
                // Burning here only copies the page into this object's flash array, which is lost
                // when the process ends, whereas a burn on a real ECU keeps the page through
                // power-off.
                flash[page] = data.clone();
                return new byte[0];
            default:
                // page activate
                activePage = page;
                cursor[page] = 0;
                return new byte[0];
        }
    }

    private void advance(int page, int next) {
        cursor[page] = next >= ram[page].length ? 0 : next;
    }

    private static byte[] slice(byte[] data, int offset, int length) {
        int from = Math.min(Math.max(offset, 0), data.length);
        return Arrays.copyOfRange(data, from, Math.min(data.length, from + Math.min(length, PAYLOAD)));
    }

    private byte[] memory(int table) {
        if (table == CARD_TABLE) {
            return cardBuffer;
        }
        if (table == VERSION_TABLE) {
            return versionText().getBytes(StandardCharsets.ISO_8859_1);
        }
        return table < nPages ? ram[table] : new byte[0];
    }

    /**
     * A write to the card table is a card command: 1 loads the boot sector into the card's buffer,
     * 4 the root directory, 5 and a big-endian sector number that sector.
     */
    private void writeMemory(int table, int offset, byte[] data) {
        if (table == CARD_TABLE && offset == 0 && data.length > 0) {
            switch (data[0]) {
                case 1:
                    cardBuffer = sector(0);
                    break;
                case 4:
                    cardBuffer = sector(readInt(sector(0), 10, 4, true));
                    break;
                case 5:
                    if (data.length >= 5) {
                        cardBuffer = sector(readInt(data, 1, 4, true));
                    }
                    break;
                default:
                    break;
            }
        } else if (table < nPages) {
            System.arraycopy(data, 0, ram[table], offset, Math.max(0, Math.min(data.length, ram[table].length - offset)));
        }
    }

    private String versionText() {
        return (signature + " " + iniVersion).trim();
    }

    private static byte[] frame(byte[] payload) {
        byte[] frame = new byte[10 + PAYLOAD + 2];
        Arrays.fill(frame, 0, 10, (byte) 'c');
        System.arraycopy(payload, 0, frame, 10, Math.min(payload.length, PAYLOAD));
        int sum = 0;
        for (int i = 10; i < 10 + PAYLOAD; i++) {
            sum += frame[i] & 0xff;
        }
        frame[32] = (byte) (sum >> 8);
        frame[33] = (byte) sum;
        return frame;
    }

    /**
     * The seconds counter counts up from the start; each other channel swings between its gauge's
     * limits, each with its own period.
     */
    private byte[] realtimeBlock() {
        byte[] block = new byte[blockSize];
        double seconds = (System.currentTimeMillis() - startTime) / 1000.0;
        for (int i = 0; i < channels.size(); i++) {
            Channel c = channels.get(i);
            // Channel values are computed from the time since this object was made, whereas a real
            // ECU reports its sensor readings. The phase runs from 0 up to 1 and back to 0 over 6
            // + 4i seconds, so channel 0 repeats every 6 s and channel 1 every 10 s. At t = 3 s,
            // cos(π) = −1, so the phase is 1 and channel 0 sits at its high limit.
            double phase = 0.5 - 0.5 * Math.cos(2 * Math.PI * seconds / (6 + 4 * i));
            double value = c.name.equals("seconds") ? Math.floor(seconds) : c.low + (c.high - c.low) * phase;
            if (c.offset + c.size <= block.length) {
                writeInt(block, c.offset, c.size, bigEndian, c.raw(value));
            }
        }
        return block;
    }

    // ---- the card image: boot sector, one root directory sector, then the files

    private byte[] sector(long number) {
        byte[] sector = new byte[SECTOR];
        if (number >= 0 && (number + 1) * SECTOR <= card.length) {
            System.arraycopy(card, (int) number * SECTOR, sector, 0, SECTOR);
        }
        return sector;
    }

    private byte[] buildCard() {
        String[] names = {"LOG00001MLG", "LOG00002MLG", "README  TXT"};
        List<byte[]> files = new ArrayList<>();
        for (int f = 0; f < 2; f++) {
            StringBuilder log = new StringBuilder("Time");
            for (Channel c : channels) {
                log.append('\t').append(c.name);
            }
            log.append('\n');
            for (int row = 0; row < 40; row++) {
                double seconds = 60 * f + row * 0.5;
                log.append(String.format(Locale.ROOT, "%.1f", seconds));
                for (int i = 0; i < channels.size(); i++) {
                    Channel c = channels.get(i);
                    double phase = 0.5 - 0.5 * Math.cos(2 * Math.PI * seconds / (6 + 4 * i));
                    log.append('\t').append(String.format(Locale.ROOT, "%.1f", c.low + (c.high - c.low) * phase));
                }
                log.append('\n');
            }
            files.add(log.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        files.add(("Card of the ECU stand-in for " + versionText() + "\n").getBytes(StandardCharsets.ISO_8859_1));

        int sectors = 2;
        for (byte[] file : files) {
            sectors += (file.length + SECTOR - 1) / SECTOR;
        }
        byte[] image = new byte[sectors * SECTOR];
        image[0] = 1; // status: card ready
        writeInt(image, 2, 2, true, SECTOR);
        writeInt(image, 4, 4, true, sectors);
        writeInt(image, 8, 2, true, 16); // root entries
        writeInt(image, 10, 4, true, 1); // root directory sector
        int next = 2;
        for (int f = 0; f < files.size(); f++) {
            int entry = SECTOR + f * 32;
            byte[] name = names[f].getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(name, 0, image, entry, 11);
            image[entry + 11] = (byte) (names[f].endsWith("TXT") ? 1 : 0);
            writeInt(image, entry + 18, 4, true, next);
            writeInt(image, entry + 28, 4, false, files.get(f).length);
            System.arraycopy(files.get(f), 0, image, next * SECTOR, files.get(f).length);
            next += (files.get(f).length + SECTOR - 1) / SECTOR;
        }
        return image;
    }

    // ---- numbers

    static long readInt(byte[] data, int offset, int size, boolean big) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            int b = data[offset + (big ? i : size - 1 - i)] & 0xff;
            value = value << 8 | b;
        }
        return value;
    }

    static void writeInt(byte[] data, int offset, int size, boolean big, long value) {
        for (int i = 0; i < size; i++) {
            data[offset + (big ? size - 1 - i : i)] = (byte) (value >> (8 * i));
        }
    }

    static int typeSize(String type) {
        String t = type.toUpperCase(Locale.ROOT);
        return t.endsWith("32") ? 4 : t.endsWith("16") ? 2 : 1;
    }

    // ---- the ini

    private void readIni(List<String> lines) {
        String section = "";
        int constantsPage = 0;
        List<String[]> constants = new ArrayList<>();
        Map<String, double[]> ranges = new HashMap<>();
        List<String[]> outputs = new ArrayList<>();
        for (String raw : lines) {
            String line = stripComment(raw).trim();
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).toLowerCase(Locale.ROOT);
                continue;
            }
            int eq = line.indexOf('=');
            if (eq <= 0 || line.startsWith("#")) {
                continue;
            }
            String key = line.substring(0, eq).trim().toLowerCase(Locale.ROOT);
            List<String> v = values(line.substring(eq + 1));
            if (v.isEmpty()) {
                continue;
            }
            switch (section) {
                case "dtadroid":
                    if (key.equals("querycommand")) {
                        query = new Format(v.get(0));
                    } else if (key.equals("versioninfo")) {
                        versionQuery = new Format(v.get(0));
                    } else if (key.equals("signature")) {
                        signature = v.get(0);
                    }
                    break;
                case "constants":
                    if (key.equals("npages")) {
                        nPages = Integer.parseInt(v.get(0));
                        pageSize = new int[nPages];
                        pageId = new String[nPages];
                        Arrays.fill(pageId, "");
                    } else if (key.equals("pagesize")) {
                        for (int p = 0; p < nPages && p < v.size(); p++) {
                            pageSize[p] = Integer.parseInt(v.get(p));
                        }
                    } else if (key.equals("pageidentifier")) {
                        for (int p = 0; p < nPages && p < v.size(); p++) {
                            pageId[p] = unescape(v.get(p));
                        }
                    } else if (Arrays.asList(PAGE_KINDS).contains(key)) {
                        Format[] formats = new Format[nPages];
                        for (int p = 0; p < nPages; p++) {
                            formats[p] = new Format(v.get(v.size() == nPages ? p : 0));
                        }
                        commands.put(key, formats);
                    } else if (key.equals("blockingfactor")) {
                        blockingFactor = Integer.parseInt(v.get(0));
                    } else if (key.equals("endianness")) {
                        bigEndian = v.get(0).equalsIgnoreCase("big");
                    } else if (key.equals("iniversion")) {
                        iniVersion = v.get(0);
                    } else if (key.equals("page")) {
                        constantsPage = Integer.parseInt(v.get(0)) - 1;
                    } else if (v.size() >= 3) {
                        List<String> c = new ArrayList<>(v);
                        c.add(0, Integer.toString(constantsPage));
                        constants.add(c.toArray(new String[0]));
                    }
                    break;
                case "datastreams":
                    if (key.equals("ochgetcommand")) {
                        realtime = new Format(v.get(0));
                    } else if (key.equals("ochblocksize")) {
                        blockSize = Integer.parseInt(v.get(0));
                    } else if (v.size() >= 5 && v.get(0).equalsIgnoreCase("scalar")) {
                        outputs.add(new String[] {key, v.get(1), v.get(2), v.get(4), v.size() > 5 ? v.get(5) : "0"});
                    }
                    break;
                case "controllercommands":
                    controllerCommands.put(line.substring(0, eq).trim(), new Format(v.get(0)));
                    break;
                case "gaugeconfigurations":
                    if (v.size() >= 5) {
                        ranges.putIfAbsent(v.get(0), new double[] {number(v.get(3)), number(v.get(4))});
                    }
                    break;
                default:
                    break;
            }
        }
        ram = new byte[nPages][];
        flash = new byte[nPages][];
        cursor = new int[nPages];
        for (int p = 0; p < nPages; p++) {
            ram[p] = new byte[pageSize[p]];
        }
        for (String[] c : constants) {
            initialise(c);
        }
        for (int p = 0; p < nPages; p++) {
            flash[p] = ram[p].clone();
        }
        for (String[] o : outputs) {
            double[] range = ranges.getOrDefault(o[0], new double[] {0, 100});
            channels.add(new Channel(o[0], typeSize(o[1]), (int) number(o[2]), number(o[3]), number(o[4]), range[0], range[1]));
        }
    }

    /**
     * Starts a constant in the middle of its range; array elements rise from its low to its high
     * limit; bit fields take their second option.
     */
    private void initialise(String[] c) {
        try {
            int page = Integer.parseInt(c[0]);
            String kind = c[1].toLowerCase(Locale.ROOT);
            int size = typeSize(c[2]);
            int offset = (int) number(c[3]);
            if (page < 0 || page >= nPages) {
                return;
            }
            byte[] data = ram[page];
            if (kind.equals("scalar") && c.length >= 9) {
                double scale = number(c[5]);
                double translate = number(c[6]);
                double value = (number(c[7]) + number(c[8])) / 2;
                writeInt(data, offset, size, bigEndian, Math.round(value / scale - translate));
            } else if (kind.equals("array") && c.length >= 10) {
                String shape = c[4].replaceAll("[\\[\\]]", "");
                int elements = 1;
                for (String n : shape.split("x")) {
                    elements *= Integer.parseInt(n.trim());
                }
                double scale = number(c[6]);
                double translate = number(c[7]);
                double low = number(c[8]);
                double high = number(c[9]);
                for (int i = 0; i < elements && offset + (i + 1) * size <= data.length; i++) {
                    double value = low + (high - low) * (i + 1) / (elements + 1);
                    writeInt(data, offset + i * size, size, bigEndian, Math.round(value / scale - translate));
                }
            } else if (kind.equals("bits") && c.length >= 5) {
                int lowBit = Integer.parseInt(c[4].replaceAll("[\\[\\]]", "").split(":")[0].trim());
                long field = readInt(data, offset, size, bigEndian) | (1L << lowBit);
                writeInt(data, offset, size, bigEndian, field);
            }
        } catch (RuntimeException e) {
            // a constant the stand-in cannot read keeps zero
        }
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '"') {
                quoted = !quoted;
            } else if (ch == ';' && !quoted) {
                return line.substring(0, i);
            }
        }
        return line;
    }

    /**
     * The comma-separated values after '=': quotes are dropped, braces and brackets kept whole.
     */
    private static List<String> values(String text) {
        List<String> out = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        boolean any = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '"') {
                int end = text.indexOf('"', i + 1);
                end = end < 0 ? text.length() : end;
                token.append(text, i + 1, end);
                any = true;
                i = end;
            } else if (ch == '{' || ch == '[') {
                int end = text.indexOf(ch == '{' ? '}' : ']', i);
                end = end < 0 ? text.length() - 1 : end;
                token.append(text, i, end + 1);
                any = true;
                i = end;
            } else if (ch == ',') {
                out.add(token.toString().trim());
                token.setLength(0);
                any = false;
            } else {
                token.append(ch);
                any |= !Character.isWhitespace(ch);
            }
        }
        if (any || !out.isEmpty()) {
            out.add(token.toString().trim());
        }
        return out;
    }

    /**
     * Java escapes as the app reads them, \xNN included; the CAN id placeholder is id 0.
     */
    static String unescape(String s) {
        s = s.replace("\\$tsCanId", "\\x00");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != '\\' || i + 1 >= s.length()) {
                out.append(ch);
                continue;
            }
            char next = s.charAt(++i);
            if (next == 'x' && i + 2 < s.length()) {
                out.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (next == 'n') {
                out.append('\n');
            } else if (next == 'r') {
                out.append('\r');
            } else if (next == 't') {
                out.append('\t');
            } else if (next == '0') {
                out.append('\0');
            } else {
                out.append(next);
            }
        }
        return out.toString();
    }

    private static final class Channel {
        final String name;
        final int size;
        final int offset;
        final double scale;
        final double translate;
        final double low;
        final double high;

        Channel(String name, int size, int offset, double scale, double translate, double low, double high) {
            this.name = name;
            this.size = size;
            this.offset = offset;
            this.scale = scale == 0 ? 1 : scale;
            this.translate = translate;
            this.low = low;
            this.high = high;
        }

        /** The app reads (raw + translate) * scale. */
        long raw(double value) {
            long raw = Math.round(value / scale - translate);
            long max = (1L << (8 * size)) - 1;
            return Math.max(-(max / 2 + 1), Math.min(max, raw));
        }
    }

    /** What a request carried in a command's parameters; -1 where the command has none. */
    static final class Match {
        int offset = -1;
        int count = -1;
        byte[] values = new byte[0];
    }

    /**
     * A command format of the ini, laid out as the app formats it: the literal bytes first, then
     * each %[n]o (offset), %[n]c (count), %[n]v (values), %[n]i (page identifier) and %[n]p (page
     * number, always 0) written at its place in the string.
     */
    static final class Format {
        static final String TAGS = "ocvip";
        final byte[] template;
        final int[] at = new int[5];
        final int[] size = new int[5];

        Format(String text) {
            byte[] bytes = unescape(text).getBytes(StandardCharsets.ISO_8859_1);
            ByteArrayOutputStream literal = new ByteArrayOutputStream();
            int j = 0;
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == '%' && i < bytes.length - 1) {
                    int n = 0;
                    do {
                        i++;
                        if (bytes[i] < '0' || bytes[i] > '9') {
                            break;
                        }
                        n = n * 10 + bytes[i] - '0';
                    } while (i != bytes.length - 1);
                    int tag = TAGS.indexOf(bytes[i]);
                    if (tag >= 0) {
                        at[tag] = j;
                        size[tag] = n == 0 ? 1 : n;
                        j += size[tag];
                    }
                } else {
                    literal.write(bytes[i]);
                    j++;
                }
            }
            template = literal.toByteArray();
        }

        /**
         * The parameters of request when it is this command, else null.
         */
        Match match(byte[] request, String identifier, boolean big) {
            if (template.length == 0) {
                return null;
            }
            int fixed = template.length + size[0] + size[1] + size[3] + size[4];
            int valueBytes = request.length - fixed;
            if (valueBytes < 0 || (size[2] == 0 ? valueBytes != 0 : valueBytes % size[2] != 0)) {
                return null;
            }
            boolean[] taken = new boolean[request.length];
            for (int t = 0; t < 5; t++) {
                int length = t == 2 ? valueBytes : size[t];
                if (at[t] + length > request.length) {
                    return null;
                }
                Arrays.fill(taken, at[t], at[t] + length, true);
            }
            for (int k = 0; k < request.length; k++) {
                byte expected = k < template.length ? template[k] : 0;
                if (!taken[k] && request[k] != expected) {
                    return null;
                }
            }
            for (int k = 0; k < size[3]; k++) {
                if (k >= identifier.length() || request[at[3] + k] != (byte) identifier.charAt(k)) {
                    return null;
                }
            }
            if (size[4] > 0 && readInt(request, at[4], size[4], big) != 0) {
                return null;
            }
            Match m = new Match();
            if (size[0] > 0) {
                m.offset = (int) readInt(request, at[0], size[0], big);
            }
            if (size[1] > 0) {
                m.count = (int) readInt(request, at[1], size[1], big);
                // With values, the count says how many there are (a memory write only looks alike).
                if (size[2] > 0 && m.count * size[2] != valueBytes) {
                    return null;
                }
            }
            m.values = Arrays.copyOfRange(request, at[2], at[2] + valueBytes);
            return m;
        }
    }
}
