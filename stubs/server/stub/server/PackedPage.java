/*
 * Stand-in for the learning server (not part of the client): sends the page file named by the
 * parameter "f" gzip-compressed, as the server sends large pages.
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

public class PackedPage implements Page {
	public void handle(Request r) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(bytes);
		out.write(Files.readAllBytes(new File(LearningServer.pages, r.params.get("f")).toPath()));
		out.close();
		r.reply("application/x-gzip", bytes.toByteArray());
	}
}
