/*
 * Stand-in for the definition (ini file) server that the app asks for the ini file of an ECU
 * signature (project.DefinitionDownloader). It answers from a folder of ini files:
 *   GET /ini/getinifile.php?signature=S  -> {"ini_file":"<URL-encoded URL of the ini>"} when an ini
 *       in the folder has signature = "S", else {"error_message":"..."}; status 500 when the folder
 *       cannot be read, 400 without a signature;
 *   GET /ini/files/NAME                   -> the bytes of that ini file.
 * The app keeps its host name: point HTTP at this server as a proxy, e.g. run the JVM with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * Start: java -cp target/classes standin.IniServerStandIn INI_FOLDER [PORT], or start()/stop()
 * from a test.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server on 127.0.0.1 that hands out ini files by ECU signature.
 */
public final class IniServerStandIn implements HttpHandler {

	private static final String QUERY_PATH = "/ini/getinifile.php";
	private static final String FILES_PATH = "/ini/files/";
	private static final Pattern SIGNATURE_LINE = Pattern.compile("^\\s*signature\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	private final File folder;
	private HttpServer server;

	public IniServerStandIn(File folder) {
		this.folder = folder;
	}

	/**
	 * Starts serving on the port (0 picks a free one) and returns the port.
	 */
	public synchronized int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String path = uri.getPath();
			if (QUERY_PATH.equals(path)) {
				answerQuery(exchange, parameter(uri.getRawQuery(), "signature"));
			} else if (path.startsWith(FILES_PATH)) {
				File file = new File(folder, path.substring(FILES_PATH.length()));
				if (file.isFile() && folder.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
					send(exchange, 200, "application/octet-stream", readFile(file));
				} else {
					send(exchange, 404, "text/plain", bytes("Not found"));
				}
			} else {
				send(exchange, 404, "text/plain", bytes("Not found"));
			}
		} finally {
			exchange.close();
		}
	}

	private void answerQuery(HttpExchange exchange, String signature) throws IOException {
		if (signature == null) {
			send(exchange, 400, "text/plain", bytes("Missing signature"));
			return;
		}
		File[] files = folder.listFiles();
		if (files == null) {
			send(exchange, 500, "text/html", bytes("<html><body>Definition folder unavailable</body></html>"));
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().toLowerCase().endsWith(".ini") && signature.equals(signatureOf(file))) {
				String host = exchange.getRequestHeaders().getFirst("Host");
				String url = "http://" + host + FILES_PATH + file.getName();
				send(exchange, 200, "application/json", bytes("{\"ini_file\":\"" + URLEncoder.encode(url, "UTF-8") + "\"}"));
				return;
			}
		}
		send(exchange, 200, "application/json",
				bytes("{\"error_message\":\"" + json("No definition file for signature " + signature) + "\"}"));
	}

	/**
	 * The value of the ini's first signature line, or null.
	 */
	static String signatureOf(File ini) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(ini));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher matcher = SIGNATURE_LINE.matcher(line);
				if (matcher.find()) {
					return matcher.group(1);
				}
			}
			return null;
		} finally {
			reader.close();
		}
	}

	private static String parameter(String query, String name) throws UnsupportedEncodingException {
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0 && pair.substring(0, equals).equals(name)) {
					return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] readFile(File file) throws IOException {
		byte[] content = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int offset = 0;
			int count;
			while (offset < content.length && (count = in.read(content, offset, content.length - offset)) != -1) {
				offset += count;
			}
		} finally {
			in.close();
		}
		return content;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: IniServerStandIn INI_FOLDER [PORT]");
			System.exit(2);
		}
		int port = new IniServerStandIn(new File(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("ini server stand-in on 127.0.0.1:" + port + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
	}
}
