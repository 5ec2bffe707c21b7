package com.zalvodor.compress.io;

import java.io.IOException;
import java.io.InputStream;

import com.zalvodor.core.compress.ZipEntry;

/**
 * Reads a zip archive entry by entry from its local headers: STORED and DEFLATED entries, with or
 * without a data descriptor. The CRC-32 of each entry is checked at its end.
 */
public class ZipInputStream extends InputStream {
	private Inflater z;
	private ZipEntry entry;
	private CRC32 crc;
	private int method;
	private boolean descriptor;
	private long expected;
	private long remaining;

	public ZipInputStream(InputStream in) {
		this(new Inflater(in));
	}

	ZipInputStream(Inflater z) {
		this.z = z;
	}

	public ZipEntry getNextEntry() throws IOException {
		byte[] skip = new byte[1024];
		while (read(skip, 0, skip.length) >= 0) {
		}
		byte[] sig = new byte[4];
		if (z.readPlain(sig, 0, 4) < 4 || sig[0] != 'P' || sig[1] != 'K' || sig[2] != 3 || sig[3] != 4) {
			return null;
		}
		return openEntry();
	}

	/** Reads a local header after its signature. */
	ZipEntry openEntry() throws IOException {
		z.readNumber(2);
		descriptor = (z.readNumber(2) & 8) != 0;
		method = (int) z.readNumber(2);
		z.readNumber(4);
		expected = z.readNumber(4);
		remaining = z.readNumber(4);
		z.readNumber(4);
		byte[] name = new byte[(int) z.readNumber(2)];
		byte[] extra = new byte[(int) z.readNumber(2)];
		z.readPlain(name, 0, name.length);
		z.readPlain(extra, 0, extra.length);
		if (method != 0 && method != 8) {
			throw new IOException("zip method " + method);
		}
		z.reset();
		crc = new CRC32();
		entry = new ZipEntry(new String(name, "UTF-8"));
		return entry;
	}

	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (entry == null) {
			return -1;
		}
		int n = method == 0 ? z.readPlain(b, off, (int) Math.min(len, remaining)) : z.inflate(b, off, len);
		if (n > 0) {
			remaining -= n;
			crc.update(b, off, n);
			return n;
		}
		entry = null;
		if (descriptor) {
			expected = z.readNumber(4);
			if (expected == 0x08074b50L) {
				expected = z.readNumber(4);
			}
			z.readNumber(8);
		}
		if (crc.getValue() != expected) {
			throw new IOException("zip crc");
		}
		return -1;
	}
}
