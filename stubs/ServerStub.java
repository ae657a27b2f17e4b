/*
 * STAND-IN for the update server and the event server that the SDK names (HttpCheckUpdate and
 * HttpPostEvent); point the SDK at it with -Dsdk.update.server and -Dsdk.event.server.
 * Run: java stubs/ServerStub.java PORT DIR, on 127.0.0.1.
 *   POST /checkUpdate with oem_code, hu_code, os_code, version_code: the highest N of the packages
 *     DIR/<oem_code>/<hu_code>/<os_code>/N.zip. Greater than version_code, it answers
 *     {"code":1,"data":{"newVersion":N,"url":"http://127.0.0.1:PORT/<oem_code>/<hu_code>/<os_code>/N.zip"}},
 *     else {"code":0}. A GET of that path sends the file.
 *   POST /uploadNew and /uploadLinks: prints the path, then each field as name=value.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServerStub {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path dir = Paths.get(args[1]).toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/checkUpdate", exchange -> {
			Map<String, String> form = form(exchange);
			String folder = form.get("oem_code") + "/" + form.get("hu_code") + "/" + form.get("os_code");
			long newest = -1;
			try (DirectoryStream<Path> packages = Files.newDirectoryStream(dir.resolve(folder), "*.zip")) {
				for (Path p : packages) {
					String name = p.getFileName().toString().replace(".zip", "");
					if (name.matches("\\d{1,18}")) {
						newest = Math.max(newest, Long.parseLong(name));
					}
				}
			} catch (IOException e) {
				// no package for this device
			}
			String version = form.get("version_code");
			String answer = version != null && version.matches("\\d{1,18}") && newest > Long.parseLong(version)
					? "{\"code\":1,\"data\":{\"newVersion\":" + newest + ",\"url\":\"http://127.0.0.1:" + port
							+ "/" + folder + "/" + newest + ".zip\"}}"
					: "{\"code\":0}";
			System.out.println("/checkUpdate " + form + " -> " + answer);
			reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
		});
		for (String path : new String[] { "/uploadNew", "/uploadLinks" }) {
			server.createContext(path, exchange -> {
				StringBuilder line = new StringBuilder(path);
				form(exchange).forEach((name, value) -> line.append(' ').append(name).append('=').append(value));
				System.out.println(line);
				reply(exchange, 200, new byte[0]);
			});
		}
		server.createContext("/", exchange -> {
			Path file = dir.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			boolean found = file.startsWith(dir) && Files.isRegularFile(file);
			System.out.println("GET " + exchange.getRequestURI().getPath() + (found ? "" : " -> 404"));
			reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
		});
		server.start();
		System.out.println("server stand-in on 127.0.0.1:" + port + ", packages in " + dir);
	}

	/** The posted form fields, in their order */
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : body.split("&")) {
			if (!field.isEmpty()) {
				String[] pair = field.split("=", 2);
				fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
						pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
