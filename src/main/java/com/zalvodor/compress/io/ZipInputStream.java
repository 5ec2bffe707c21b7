/*
 * Reads zip entries one after another, starting at each local header. getNextEntry drains what is
 * left of the current entry, checks the header signature and parses the header through openEntry.
 * read then returns the entry's bytes, either stored or inflated, and feeds them to a fresh CRC.
 * When the entry ends, it reads the data descriptor if the header flags one and compares the CRC.
 */
package com.zalvodor.compress.io;

import java.io.IOException;
import java.io.InputStream;

import com.zalvodor.core.compress.ZipEntry;

/**
 * Reads a zip archive entry by entry from its local headers: STORED and DEFLATED entries, with or
 * without a data descriptor. The CRC-32 of each entry is checked at its end.
 */
public class ZipInputStream extends InputStream {
	private Inflater inflater;
	private ZipEntry entry;
	private CRC32 crc;
	private int method;
	private boolean descriptor;
	private long expected;
	private long remaining;

	public ZipInputStream(InputStream in) {
		this(new Inflater(in));
	}

	ZipInputStream(Inflater inflater) {
		this.inflater = inflater;
	}

	public ZipEntry getNextEntry() throws IOException {
		byte[] skip = new byte[1024];
		// Reading the rest of the current entry puts the input at the next header and checks that
		// entry's CRC.
		while (read(skip, 0, skip.length) >= 0) {
		}
		byte[] sig = new byte[4];
		if (inflater.readPlain(sig, 0, 4) < 4 || sig[0] != 'P' || sig[1] != 'K' || sig[2] != 3 || sig[3] != 4) {
			return null;
		}
		return openEntry();
	}

	/** Reads a local header after its signature. */
	ZipEntry openEntry() throws IOException {
		// This skips the version needed to extract. Bit 3 of the flags that follow marks a data
		// descriptor after the data.
		inflater.readNumber(2);
		descriptor = (inflater.readNumber(2) & 8) != 0;
		method = (int) inflater.readNumber(2);
		// Skips the modification time and date, then reads the CRC, the compressed size and
		// (skipped) the uncompressed size.
		inflater.readNumber(4);
		expected = inflater.readNumber(4);
		remaining = inflater.readNumber(4);
		inflater.readNumber(4);
		byte[] name = new byte[(int) inflater.readNumber(2)];
		byte[] extra = new byte[(int) inflater.readNumber(2)];
		inflater.readPlain(name, 0, name.length);
		inflater.readPlain(extra, 0, extra.length);
		if (method != 0 && method != 8) {
			throw new IOException("zip method " + method);
		}
		// Clears the inflater's block state, so a DEFLATED entry starts a new stream.
		inflater.reset();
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
		// A stored entry is read only up to its compressed size, because the next header follows
		// right after it.
		int n = method == 0 ? inflater.readPlain(b, off, (int) Math.min(len, remaining)) : inflater.inflate(b, off, len);
		if (n > 0) {
			remaining -= n;
			crc.update(b, off, n);
			return n;
		}
		entry = null;
		if (descriptor) {
			// The descriptor may begin with its own signature, in which case the CRC is the word
			// after it.
			expected = inflater.readNumber(4);
			if (expected == 0x08074b50L) {
				expected = inflater.readNumber(4);
			}
			// Skips the compressed and uncompressed sizes that end the descriptor.
			inflater.readNumber(8);
		}
		if (crc.getValue() != expected) {
			throw new IOException("zip crc");
		}
		return -1;
	}
}
