/*
 * Builds one request with a text field and two file parts, one from bytes and one from an
 * Exportable, sends it to the stub server and compares the page echoed back. The expected page
 * lists the field and, for each file, its name, content type and byte count.
 */
package com.zalvodor.http;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvodor.app.nav.Exportable;
import com.zalvodor.app.ui.ProgressListener;

/** A request with file parts goes as multipart/form-data, with its fields, to the server. */
public class UploadTest {

	@BeforeClass
	public static void start() throws Exception {
		ServerPagesTest.start();
	}

	@Test
	public void filesAndFieldsArriveAsMultipart() throws Exception {
		HttpRequest r = CacheLimits.openRequestById("course/answer.php", null, 0, null);
		RequestBuilder.addFormField("note", "grüße", true, r);
		RequestBuilder.addFilePart("doc", "a.txt", null, "hello".getBytes(), "text/plain", r);
		// The Exportable reports 3 bytes and writes exactly 3, which matches the count the server
		// reports.
		RequestBuilder.addFilePart("rec", "r.amr", new Exportable() {
			public long getLength() {
				return 3;
			}

			public void setLocation(String path) {
			}

			public void writeTo(OutputStream out, ProgressListener progressView) throws IOException {
				out.write(new byte[] { 1, 2, 3 });
			}
		}, null, "audio/amr", r);
		String answer = new String(CacheLimits.finish(r).body, "UTF-8");
		// The umlaut and ß in the field value must come back intact once the body is decoded as
		// UTF-8.
		assertEquals("<ps t=\"Received\"><pa>POST<br/>cp=course/answer.php<br/>note=grüße<br/>"
				+ "doc: a.txt text/plain 5 bytes<br/>rec: r.amr audio/amr 3 bytes<br/></pa></ps>", answer);
	}
}
