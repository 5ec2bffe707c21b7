package com.zalvodor.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.ComponentFactory;
import com.zalvodor.app.nav.ConnectionHandle;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.ui.ProgressListener;
import com.zalvodor.config.Settings;
import com.zalvodor.element.CachedPage;
import com.zalvodor.res.StringUtil;

/**
 * The HTTP requests of the client, and the cache sizes. A request by server index goes to that
 * server's url with the target as its cachePrefix parameter. A request is sent as POST when it has
 * fields or parts, as multipart/form-data when it has parts.
 */
public class CacheLimits {
	public static ClientMidlet app;
	public static String language;
	public static String cachePrefix = "cp";
	public static int imageCacheSize;
	public static int stringCacheSize;

	/** Opens a request to an absolute url. */
	public static HttpRequest buildRequest(String url, String key, DisplayTask task, boolean keep, CachedPage page) {
		// This always starts as GET; prepareRequest sets the method actually used when the request
		// is sent.
		return new HttpRequest(url, HttpConnection.GET, task, -1);
	}

	/** Opens a request for a target of the server with that index: "url?cp=target". */
	public static HttpRequest openRequestById(String target, DisplayTask task, int server, CachedPage page) {
		String url = ComponentFactory.getUrl(server);
		// '?' starts the query unless the url already has one, in which case '&' appends: "a?x=1"
		// with target t gives "a?x=1&cp=t".
		return buildRequest(url + (url.indexOf('?') < 0 ? "?" : "&") + cachePrefix + "=" + target, "h", task, true, page);
	}

	/** Opens a request by server index with the fields and files of the page's form (form 0). */
	public static HttpRequest buildPost(String target, DisplayTask task, int server, CachedPage page) {
		HttpRequest request = openRequestById(target, task, server, page);
		// Without a page the plain request is returned.
		return page == null ? request : RequestBuilder.addParameters(request, page, true, 0, task);
	}

	/** The same as buildPost: the form's files make it multipart. */
	public static HttpRequest buildMultipart(String target, DisplayTask task, int server, CachedPage page) {
		return buildPost(target, task, server, page);
	}

	/** Chooses the method by the content: POST when the request has fields or parts. */
	public static void prepareRequest(HttpRequest request, CachedPage page) {
		// The method depends only on the content, so a request that starts as GET is sent as POST
		// once it has fields.
		request.method = request.paramNames.length > 0 || request.partNames.length > 0 ? HttpConnection.POST : HttpConnection.GET;
	}

	/**
	 * Sends the request and reads the whole answer into body, with its content type in charset.
	 * An answer other than 200 leaves body null; errors go to the log. Null stays null.
	 */
	public static HttpRequest finish(HttpRequest request) {
		if (request == null) {
			return null;
		}
		HttpConnection c = openConnection(request, null);
		// The body is read only for code 200; any other code is logged with the url.
		if (request.responseCode == HttpConnection.HTTP_OK) {
			request.body = StringUtil.readBytes(request.responseStream);
			Settings.bytesTransferred += request.body.length;
			request.responseComplete = true;
		} else {
			request.log.append("HTTP " + request.responseCode + " " + request.url);
		}
		// The stream and the connection are closed whether or not the answer was read, and the
		// listener is released last.
		request.responseStream = StringUtil.closeQuietly(request.responseStream);
		StringUtil.closeQuietly(c);
		if (request.listener != null) {
			request.listener.release();
		}
		return request;
	}

	/**
	 * Sends the request and leaves the answer's stream open in responseStream for the caller to
	 * read and close. The connection is registered with the request's task, which closes it when
	 * the task is stopped.
	 */
	public static HttpConnection openConnection(HttpRequest request, ProgressListener progress) {
		HttpConnection c = null;
		try {
			// The method is chosen before the connection opens, so setRequestMethod gets the final
			// method.
			prepareRequest(request, null);
			c = (HttpConnection) Connector.open(request.url);
			request.connection = c;
			request.listener = ConnectionHandle.open(c, request.config);
			c.setRequestMethod(request.method);
			c.setRequestProperty("Connection", request.keepAlive ? "keep-alive" : "close");
			if (language != null) {
				c.setRequestProperty("Accept-Language", language);
			}
			if (request.method.equals(HttpConnection.POST)) {
				// The boundary separates the parts and is built from the current time, so each
				// request gets a new one.
				String boundary = "----" + System.currentTimeMillis();
				// The body is encoded in full before the headers are set, so its length is known
				// for content-length.
				byte[] body = encodeBody(request, boundary, progress);
				c.setRequestProperty(RequestBuilder.contentTypeHeader, request.partNames.length > 0 ? "multipart/form-data; boundary=" + boundary : "application/x-www-form-urlencoded");
				c.setRequestProperty("content-length", "" + body.length);
				request.requestStream = c.openOutputStream();
				request.requestStream.write(body);
				request.requestStream = StringUtil.closeQuietly(request.requestStream);
				Settings.bytesTransferred += body.length;
			}
			// Asking for the response code completes the request and waits for the answer.
			request.responseCode = c.getResponseCode();
			request.charset = c.getType();
			request.expectedLength = c.getLength();
			request.responseStream = c.openInputStream();
		} catch (Exception e) {
			request.log.append(e.toString());
		}
		return c;
	}

	/** The fields url-encoded, or with parts as multipart/form-data (partNames are the file names). */
	private static byte[] encodeBody(HttpRequest request, String boundary, ProgressListener progress) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean multipart = request.partNames.length > 0;
		// Each part starts with the boundary line and the disposition prefix; the field name
		// follows and closes the quote.
		String head = "--" + boundary + "\r\n" + RequestBuilder.contentDispositionPrefix;
		for (int i = 0; i < request.paramNames.length; i++) {
			if (multipart) {
				write(out, head + request.paramNames[i] + "\"\r\n\r\n" + request.paramValues[i] + "\r\n");
			} else {
				// Url-encoded fields are joined by '&', as in a=1&b=2.
				write(out, (i > 0 ? "&" : "") + StringUtil.encode(request.paramNames[i]) + "=" + StringUtil.encode(request.paramValues[i]));
			}
		}
		for (int i = 0; i < request.partNames.length; i++) {
			byte[] data = request.fileData[i];
			write(out, head + request.partFileNames[i] + "\"; filename=\"" + request.partNames[i] + "\"\r\n"
					+ RequestBuilder.contentTypeHeader + ": " + request.partTypes[i] + "\r\n"
					+ RequestBuilder.contentLengthHeader + (data != null ? data.length : request.fileParts[i].getLength()) + "\r\n\r\n");
			if (data != null) {
				out.write(data);
			} else {
				// Parts without in-memory data are streamed from their file part, which reports
				// progress.
				request.fileParts[i].writeTo(out, progress);
			}
			write(out, "\r\n");
		}
		if (multipart) {
			// The last boundary ends with "--" to close the multipart body.
			write(out, "--" + boundary + "--\r\n");
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(StringUtil.toBytes(text));
	}
}
