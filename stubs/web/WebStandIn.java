/*
 * Stand-in for the maker's web servers, which can't be had here: the update server
 * (product.example) and the online manual (docs-site.example). A try maps both host names to
 * 127.0.0.1 in /etc/hosts and starts this on port 80, from the project's root:
 *
 *     java stubs/web/WebStandIn.java [port]
 *
 * It answers the program's update request (POST /update-manager/updates-v4.php) with update.json
 * beside it, serves the two tool downloads that file names (/tools/ffmpeg.zip holding this
 * machine's /usr/bin/ffmpeg and /usr/bin/ffprobe, /tools/bwfmetaedit.zip holding the
 * BWFMetaEdit stand-in in stubs/bwfmetaedit) and the one-page manual manual.html at /manual/.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebStandIn {

	static final Path HERE = Path.of("stubs/web").toAbsolutePath();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/update-manager/updates-v4.php", exchange -> {
			System.out.println("update request: " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			send(exchange, "application/json", Files.readAllBytes(HERE.resolve("update.json")));
		});
		server.createContext("/tools/ffmpeg.zip", exchange -> send(exchange, "application/zip",
				zip("ffmpeg", Path.of("/usr/bin/ffmpeg"), Path.of("/usr/bin/ffprobe"))));
		Path bwf = HERE.resolveSibling("bwfmetaedit");
		server.createContext("/tools/bwfmetaedit.zip", exchange -> send(exchange, "application/zip",
				zip("bwfmetaedit-cli", bwf.resolve("bwfmetaedit"), bwf.resolve("BwfMetaEdit.java"))));
		server.createContext("/manual/", exchange -> send(exchange, "text/html; charset=utf-8",
				Files.readAllBytes(HERE.resolve("manual.html"))));
		server.start();
		System.out.println("serving " + HERE + " on port " + port);
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The files, in a folder of the zip named folder. */
	static byte[] zip(String folder, Path... files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Path file : files) {
				zip.putNextEntry(new ZipEntry(folder + "/" + file.getFileName()));
				zip.write(Files.readAllBytes(file));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
