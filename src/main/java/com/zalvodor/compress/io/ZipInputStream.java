package com.zalvodor.compress.io;

import java.io.IOException;
import java.io.InputStream;

import com.zalvodor.core.compress.ZipEntry;

public class ZipInputStream extends InputStream {
	public ZipInputStream(InputStream in) {
	}

	public ZipEntry getNextEntry() throws IOException {
		throw new RuntimeException("unfinished");
	}

	public int read() throws IOException {
		throw new RuntimeException("unfinished");
	}

	public int read(byte[] b, int off, int len) throws IOException {
		throw new RuntimeException("unfinished");
	}
}
