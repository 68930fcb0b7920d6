// Stand-in for the maker's apps server, which can't be had here. It answers the POSTs that ExitPopupDialog
// makes, from catalogue.tsv beside this file (uid, package, title, category, desc; tab-separated), and serves
// thumb.png as every app's thumbnail. Run it from the project's root: java stubs/server/appsserver/AppsServer.java 8080
package appsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class AppsServer {

	static final Path DIR = Path.of("stubs/server/appsserver");

	public static HttpServer start(int port) throws IOException {
		List<String[]> apps = Files.readAllLines(DIR.resolve("catalogue.tsv")).stream()
				.filter(line -> !line.isBlank()).map(line -> line.split("\t", -1)).toList();
		byte[] thumb = Files.readAllBytes(DIR.resolve("thumb.png"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

		server.createContext("/api/market/otherappspop.php", exchange -> {
			String self = "http://" + exchange.getRequestHeaders().getFirst("Host");
			StringBuilder xml = new StringBuilder("<apps>");
			for (String[] app : apps) {
				xml.append("<item>").append(element("uid", app[0])).append(element("title", app[2]))
						.append(element("linkpath", self + "/api/market/link.php?uid=" + app[0]))
						.append(element("image", self + "/thumb.png")).append(element("category", app[3]))
						.append(element("desc", app[4])).append(element("package", app[1])).append("</item>");
			}
			reply(exchange, "text/xml; charset=utf-8", xml.append("</apps>").toString().getBytes(StandardCharsets.UTF_8));
		});

		server.createContext("/api/market/link.php", exchange -> {
			String uid = String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst("^uid=", "");
			String market = apps.stream().filter(app -> app[0].equals(uid)).map(app -> "market://details?id=" + app[1])
					.findFirst().orElse("");
			reply(exchange, "text/xml; charset=utf-8", ("<app>" + element("linkpath", market) + "</app>").getBytes(StandardCharsets.UTF_8));
		});

		server.createContext("/thumb.png", exchange -> reply(exchange, "image/png", thumb));
		server.start();
		return server;
	}

	static String element(String name, String text) {
		return "<" + name + ">" + URLEncoder.encode(text, StandardCharsets.UTF_8) + "</" + name + ">";
	}

	static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Apps server on http://127.0.0.1:" + server.getAddress().getPort());
	}
}
