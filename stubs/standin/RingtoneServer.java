/*
 * Stand-in for the ringtone library server the apps fetch their catalogue from: a small HTTP
 * server on 127.0.0.1 that answers the paths the apps ask for, whatever the host, from the
 * catalogue folder stubs/catalogue (one folder of ringtones and one <Category>.jpg per category).
 * The JVM's http.proxyHost/http.proxyPort settings send the hosts the apps name to it.
 *
 *   /ringtone_lib2/index1.xml             the categories: <name>, <FileSum> (number of ringtones)
 *   /ringtone_lib2/<Category>/index1.xml  its ringtones: <name>, <FileSize> (KB), <Duration>
 *                                         (the number of downloads, which the apps show)
 *   /ringtone_lib2/<Category>.jpg, /ringtone_lib2/<Category>/<file>
 *                                         the files; "Range: bytes=N-M" gives 206 and that part
 *   anything else                         404
 * Files go out at about 64 KB/s, as over a phone's network, so a download takes a moment.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RingtoneServer {
	public static final File CATALOGUE = new File("stubs/catalogue");
	private static final String ROOT = "/ringtone_lib2/";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	/** Downloads started per file (requests for a range from byte 0), by catalogue path. */
	private static final Map<String, Integer> downloads = new ConcurrentHashMap<String, Integer>();
	private static HttpServer server;

	private RingtoneServer() {
	}

	/** Starts the server once per JVM and points the HTTP proxy settings at it; gives its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.setExecutor(Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "ringtone-server");
				thread.setDaemon(true);
				return thread;
			}));
			server.createContext("/", RingtoneServer::handle);
			server.start();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String rest = path.startsWith(ROOT) ? path.substring(ROOT.length()) : null;
			File file = rest == null || rest.contains("..") ? null : new File(CATALOGUE, rest);
			if (rest != null && rest.equals("index1.xml")) {
				sendXml(exchange, categories());
			} else if (rest != null && rest.endsWith("/index1.xml") && file.getParentFile().isDirectory()) {
				sendXml(exchange, ringtones(file.getParentFile()));
			} else if (file != null && file.isFile()) {
				sendFile(exchange, file, rest);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} finally {
			exchange.close();
		}
	}

	private static File[] sorted(File[] files) {
		Arrays.sort(files);
		return files;
	}

	private static String categories() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<categories>\n");
		for (File category : sorted(CATALOGUE.listFiles(File::isDirectory))) {
			xml.append("    <category>\n        <name>").append(category.getName()).append("</name>\n        <FileSum>")
					.append(category.listFiles(File::isFile).length).append("</FileSum>\n    </category>\n");
		}
		return xml.append("</categories>\n").toString();
	}

	private static String ringtones(File category) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ringtones>\n");
		for (File ringtone : sorted(category.listFiles(File::isFile))) {
			xml.append("    <ringtone>\n        <name>").append(ringtone.getName()).append("</name>\n        <FileSize>")
					.append((ringtone.length() + 1023) / 1024).append("</FileSize>\n        <Duration>")
					.append(downloads.getOrDefault(category.getName() + "/" + ringtone.getName(), 0))
					.append("</Duration>\n    </ringtone>\n");
		}
		return xml.append("</ringtones>\n").toString();
	}

	private static void sendXml(HttpExchange exchange, String xml) throws IOException {
		byte[] body = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private static void sendFile(HttpExchange exchange, File file, String name) throws IOException {
		long total = file.length();
		long first = 0;
		long last = total - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher matcher = range == null ? null : RANGE.matcher(range);
		// A suffix range (bytes=-N) or a list of ranges does not match, so the whole file goes out
		// with 200, whereas an HTTP server would send just the last N bytes or the listed parts.
		if (matcher != null && matcher.matches()) {
			first = Long.parseLong(matcher.group(1));
			if (!matcher.group(2).isEmpty()) {
				last = Math.min(last, Long.parseLong(matcher.group(2)));
			}
			if (first > last) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			if (first == 0) {
				downloads.merge(name, 1, Integer::sum);
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + total);
			exchange.sendResponseHeaders(206, last - first + 1);
		} else {
			exchange.sendResponseHeaders(200, total);
		}
		byte[] buffer = new byte[1024];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(first);
			OutputStream out = exchange.getResponseBody();
			for (long left = last - first + 1; left > 0;) {
				int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				out.write(buffer, 0, read);
				out.flush();
				left -= read;
				Phone.sleep(16);
			}
		}
	}
}
