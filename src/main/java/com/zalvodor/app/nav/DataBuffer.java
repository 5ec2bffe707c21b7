/*
 * Holds loaded bytes, either as an array or as a stream read on demand, with the source address
 * and a closed flag.
 */
package com.zalvodor.app.nav;

import java.io.InputStream;

import com.zalvodor.http.HttpRequest;
import com.zalvodor.res.StringUtil;

public class DataBuffer {

	public byte[] data;
	public long length;
	public InputStream stream;
	public boolean retainable = true;
	public boolean ready = false;
	public boolean closed = false;
	/** The address the data was loaded from, for requests. */
	public String url;

	public DataBuffer() {
	}

	public DataBuffer(byte[] data) {
		this.data = data;
		this.length = data.length;
	}

	public DataBuffer(HttpRequest request) {
		this.data = request.body;
		// The body is moved, not shared: the request keeps no reference to it after this.
		request.body = null;
		this.length = request.responseCode;
		this.url = request.url;
		try {
			if (data == null && request.responseComplete) {
			}
		} catch (Exception e) {
		}
	}

	public void close(boolean force) {
		// Closing twice is a no-op; the first close drops the array and closes the stream.
		if (closed) {
			return;
		}
		closed = true;
		data = null;
		stream = StringUtil.closeStream(stream);
	}

	public byte[] getData() {
		if (data != null) {
			return data;
		}
		return StringUtil.readAll(stream, null);
	}

	public void reset() {
	}
}
