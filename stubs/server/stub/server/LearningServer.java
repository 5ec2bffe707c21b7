/*
 * Stand-in for the learning server (not part of the client). It listens on 127.0.0.1 and answers
 * the client's requests: a request's target is its "cp" parameter, or else its path. A target
 * "<dir>/<name>.php" is answered by the class stub.server.<Name>Page if there is one, else by the
 * file of that name under the pages folder, else with 404.
 */
package stub.server;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LearningServer {
	public static File pages = new File("stubs/server/pages");

	/** Starts the stand-in on a port (0 for a free one); its port is server.getAddress().getPort(). */
	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", LearningServer::serve);
		server.start();
		return server;
	}

	/** Writes the client's /server setting for this stand-in into a folder for the classpath. */
	public static void writeSetting(HttpServer server, File folder) throws Exception {
		folder.mkdirs();
		Files.write(new File(folder, "server").toPath(), ("http://127.0.0.1:" + server.getAddress().getPort() + "/index.php").getBytes());
	}

	static void serve(HttpExchange ex) {
		try {
			String query = ex.getRequestURI().getRawQuery();
			Request r = new Request(ex.getRequestMethod(), query, ex.getRequestHeaders().getFirst("Content-Type"), Request.readAll(ex.getRequestBody()));
			String target = r.params.get("cp");
			if (target == null) {
				target = ex.getRequestURI().getPath().substring(1);
			}
			r.target = target;
			answer(r);
			ex.getResponseHeaders().set("Content-Type", r.contentType);
			ex.sendResponseHeaders(r.status, r.answer.length == 0 ? -1 : r.answer.length);
			OutputStream out = ex.getResponseBody();
			out.write(r.answer);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	static void answer(Request r) throws Exception {
		String name = r.target.substring(r.target.lastIndexOf('/') + 1);
		if (name.endsWith(".php")) {
			String cls = Character.toUpperCase(name.charAt(0)) + name.substring(1, name.length() - 4) + "Page";
			try {
				Page page = (Page) Class.forName("stub.server." + cls).getDeclaredConstructor().newInstance();
				page.handle(r);
				return;
			} catch (ClassNotFoundException e) {
				// no handler: a file
			}
		}
		File f = new File(pages, r.target);
		if (!f.isFile()) {
			r.status = 404;
			r.reply("text/plain", ("not found: " + r.target).getBytes());
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gz") ? "application/x-gzip" : "text/xml; charset=utf-8";
		r.reply(type, Files.readAllBytes(f.toPath()));
	}

	public static void main(String[] args) throws Exception {
		VocabularyPage.reset("house=Haus", "tree=Baum", "cat=Katze", "book=Buch", "water=Wasser");
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		writeSetting(server, new File(args.length > 1 ? args[1] : "target/run"));
		System.out.println("learning server stand-in on port " + server.getAddress().getPort());
	}
}
