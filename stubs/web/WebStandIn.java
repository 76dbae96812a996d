/*
 * Stand-in for the maker's web servers, which can't be had here: the update server
 * (product.example) and the online manual (docs-site.example). A try maps both host names to
 * 127.0.0.1 in /etc/hosts and starts this on ports 80 (HTTP) and 443 (HTTPS), from the project's
 * root:
 *
 *     java stubs/web/WebStandIn.java [port [https-port]]
 *
 * The HTTPS certificate (for both host names) is made with keytool on first start, in
 * java.io.tmpdir/web-stand-in.p12 (password "standin"); a try imports it into the JDK's trust store
 * (see the README), since the update check goes over HTTPS.
 *
 * It answers the program's update request (POST /update-manager/updates-v4.php) with update.json
 * beside it, serves the two tool downloads that file names (/tools/ffmpeg.zip holding this
 * machine's /usr/bin/ffmpeg and /usr/bin/ffprobe, /tools/bwfmetaedit.zip holding the
 * BWFMetaEdit stand-in in stubs/bwfmetaedit) and the one-page manual manual.html at /manual/.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class WebStandIn {

	static final Path HERE = Path.of("stubs/web").toAbsolutePath();
	static final Path KEYSTORE = Path.of(System.getProperty("java.io.tmpdir"), "web-stand-in.p12");
	static final char[] PASSWORD = "standin".toCharArray();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
		HttpsServer https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : List.of(HttpServer.create(new InetSocketAddress(port), 0), https))
			serve(server);
		System.out.println("serving " + HERE + " on ports " + port + " and " + httpsPort + " (certificate " + KEYSTORE + ")");
	}

	static void serve(HttpServer server) throws IOException {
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
	}

	/** A self-signed certificate for both host names, made with keytool when missing. */
	static SSLContext sslContext() throws Exception {
		if (!Files.exists(KEYSTORE)) {
			Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "web-stand-in", "-keyalg", "RSA",
					"-dname", "CN=product.example", "-ext", "san=dns:product.example,dns:docs-site.example",
					"-validity", "30", "-storetype", "PKCS12", "-keystore", KEYSTORE.toString(),
					"-storepass", new String(PASSWORD)).inheritIO().start();
			if (keytool.waitFor() != 0)
				throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(KEYSTORE)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(managers.getKeyManagers(), null, null);
		return context;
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
