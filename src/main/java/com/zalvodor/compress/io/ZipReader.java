package com.zalvodor.compress.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * The decompressed payload of a single-stream container: zlib, gzip or a zip archive with one
 * entry, told apart by their first bytes in readHeader. The trailer's checksum is checked at the
 * end.
 */
public class ZipReader extends InputStream {
	private Inflater inflater;
	private ZipInputStream zip;
	private boolean gzip;
	private Adler32 adler = new Adler32();
	private CRC32 crc = new CRC32();
	private boolean done;

	public ZipReader(InputStream in) {
		inflater = new Inflater(in);
	}

	public void readHeader() throws IOException {
		// The number is little-endian, so "PK" reads as 0x4B50 and the gzip magic 1F 8B as 0x8B1F.
		int magic = (int) inflater.readNumber(2);
		if (magic == 0x4b50 && inflater.readNumber(2) == 0x0403) {
			zip = new ZipInputStream(inflater);
			// Reading the entry and checking its CRC are left to ZipInputStream.
			zip.openEntry();
		} else if (magic == 0x8b1f) {
			gzip = true;
			// The method byte is skipped.
			inflater.readNumber(1);
			int flags = (int) inflater.readNumber(1);
			// Modification time, extra flags and OS are skipped.
			inflater.readNumber(6);
			if ((flags & 4) != 0) {
				int extra = (int) inflater.readNumber(2);
				inflater.readPlain(new byte[extra], 0, extra);
			}
			// Flag 8 (name) and flag 16 (comment) each mark a zero-terminated string.
			for (int f = 8; f <= 16; f += 8) {
				while ((flags & f) != 0 && inflater.readNumber(1) != 0) {
				}
			}
			// Flag 2 marks a header CRC-16, which is skipped.
			if ((flags & 2) != 0) {
				inflater.readNumber(2);
			}
		} else if ((magic & 0x0f) != 8 || (magic & 0x2000) != 0) {
			throw new IOException("not compressed");
		}
	}

	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (zip != null) {
			return zip.read(b, off, len);
		}
		// done keeps the trailer from being read a second time.
		if (done) {
			return -1;
		}
		int n = inflater.inflate(b, off, len);
		if (n > 0) {
			if (gzip) {
				crc.update(b, off, n);
			} else {
				adler.update(b, off, n);
			}
			return n;
		}
		done = true;
		// gzip ends with a little-endian CRC-32, zlib with a big-endian Adler-32
		long sum = gzip ? inflater.readNumber(4) : 0;
		for (int i = 0; !gzip && i < 4; i++) {
			sum = (sum << 8) | inflater.readNumber(1);
		}
		if (sum != (gzip ? crc.getValue() : adler.getValue())) {
			throw new IOException("checksum");
		}
		return -1;
	}
}
