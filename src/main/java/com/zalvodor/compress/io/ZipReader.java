package com.zalvodor.compress.io;

import java.io.IOException;
import java.io.InputStream;

public class ZipReader extends InputStream {
	public ZipReader(InputStream in) {
	}

	public void readHeader() throws IOException {
		throw new RuntimeException("unfinished");
	}

	public int read() throws IOException {
		throw new RuntimeException("unfinished");
	}
}
