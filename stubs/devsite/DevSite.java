package devsite;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the maker's web site (www.devsite.example), which can't be had
 * here: an HTTP server on 127.0.0.1 that serves the files of a folder under
 * their paths (apps/updates/hkguns.txt, apps/newapp.txt, ...). start() points
 * the JVM's http.proxyHost / http.proxyPort at it, so the app's own URLs reach
 * it unchanged.
 */
public class DevSite {
	public static HttpServer start(final File folder) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			final File file = new File(folder, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				final byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
