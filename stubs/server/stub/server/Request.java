/*
 * Stand-in for the learning server (not part of the client): one request to the stand-in, with
 * its form fields and uploaded files, and the answer being built for it.
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
	public String method;
	public String target;
	public byte[] body;
	/** Form fields from the query and the body, in the order sent. */
	public Map<String, String> params = new LinkedHashMap<>();
	/** Uploaded files by field name: file name, content type and bytes. */
	public Map<String, String> fileNames = new LinkedHashMap<>();
	public Map<String, String> fileTypes = new LinkedHashMap<>();
	public Map<String, byte[]> files = new LinkedHashMap<>();

	public int status = 200;
	public String contentType = "text/xml; charset=utf-8";
	public byte[] answer = new byte[0];

	Request(String method, String query, String contentType, byte[] body) throws Exception {
		this.method = method;
		this.body = body;
		parseFields(query);
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseParts(contentType.substring(contentType.indexOf("boundary=") + 9), body);
		} else if (body.length > 0) {
			parseFields(new String(body, "UTF-8"));
		}
	}

	private void parseFields(String text) throws Exception {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private void parseParts(String boundary, byte[] data) throws Exception {
		String text = new String(data, "ISO-8859-1");
		String sep = "--" + boundary;
		for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head).toLowerCase();
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(headers, "name=\"");
			if (name == null) {
				continue;
			}
			String file = attribute(part.substring(0, head), "filename=\"");
			if (file == null) {
				params.put(name, new String(content.getBytes("ISO-8859-1"), "UTF-8"));
			} else {
				int t = headers.indexOf("content-type:");
				fileNames.put(name, file);
				fileTypes.put(name, t < 0 ? "" : headers.substring(t + 13).split("\r\n")[0].trim());
				files.put(name, content.getBytes("ISO-8859-1"));
			}
		}
	}

	private static String attribute(String headers, String key) {
		int i = headers.indexOf(key);
		if (i < 0) {
			return null;
		}
		int end = headers.indexOf('"', i + key.length());
		return headers.substring(i + key.length(), end);
	}

	/** Answers with a page of the client's markup. */
	public void page(String markup) throws Exception {
		contentType = "text/xml; charset=utf-8";
		answer = markup.getBytes("UTF-8");
	}

	public void reply(String type, byte[] data) {
		contentType = type;
		answer = data;
	}

	static byte[] readAll(java.io.InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
