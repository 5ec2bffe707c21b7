/*
 * Keeps a running CRC-32 over byte ranges through update, and getValue returns it as an unsigned
 * number.
 */
package com.zalvodor.compress.io;

/** Computes a CRC-32 checksum (the polynomial of zip and gzip). */
public class CRC32 {
	/**
	 * The 256-entry lookup table is built on the first update and shared by all instances.
	 */
	private static int[] table;
	private int crc;

	public void update(byte[] buf, int off, int len) {
		if (table == null) {
			int[] t = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
				}
				t[n] = c;
			}
			table = t;
		}
		// The stored value is kept un-inverted, so updates in pieces give the same result as one
		// update over all the bytes.
		int c = ~crc;
		while (--len >= 0) {
			c = table[(c ^ buf[off++]) & 0xff] ^ (c >>> 8);
		}
		crc = ~c;
	}

	public long getValue() {
		return crc & 0xffffffffL;
	}
}
