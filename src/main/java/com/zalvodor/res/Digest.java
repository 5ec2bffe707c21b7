/*
 * Computes the 16-byte MD5 digest of a byte array: the message is padded to whole 64-byte blocks,
 * each block is mixed into four running words through 64 steps, and those words are written out
 * low byte first.
 */
package com.zalvodor.res;

/**
 * The MD5 message digest (RFC 1321); its four rounds use the step functions of this package.
 */
class Digest {

	private static final AbstractIndexer[] ROUNDS = { new ChoiceStep(), new MajorityStep(), new XorStep(), new XorNotStep() };

	private static final int[] SHIFTS = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };

	private static final int[] T = new int[64];

	static {
		for (int i = 0; i < 64; i++) {
			// The product can exceed the int range, so it is cast to long first and then truncated
			// to its low 32 bits.
			T[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
		}
	}

	static byte[] md5(byte[] data) {
		// This leaves room for the data, the 0x80 marker and the 8-byte bit length, rounded up to
		// 64: 55 bytes give 64, and 56 give 128.
		int n = ((data.length + 8) / 64 + 1) * 64;
		byte[] msg = new byte[n];
		System.arraycopy(data, 0, msg, 0, data.length);
		msg[data.length] = (byte) 0x80;
		long bits = (long) data.length * 8;
		for (int i = 0; i < 8; i++) {
			msg[n - 8 + i] = (byte) (bits >>> (8 * i));
		}
		int[] h = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
		int[] x = new int[16];
		for (int block = 0; block < n; block += 64) {
			for (int i = 0; i < 16; i++) {
				int p = block + i * 4;
				x[i] = (msg[p] & 0xff) | (msg[p + 1] & 0xff) << 8 | (msg[p + 2] & 0xff) << 16 | (msg[p + 3] & 0xff) << 24;
			}
			int a = h[0], b = h[1], c = h[2], d = h[3];
			for (int i = 0; i < 64; i++) {
				int round = i / 16;
				int k = round == 0 ? i : round == 1 ? (5 * i + 1) % 16 : round == 2 ? (3 * i + 5) % 16 : (7 * i) % 16;
				int s = SHIFTS[round * 4 + i % 4];
				int sum = a + ROUNDS[round].compute(b, c, d) + x[k] + T[i];
				a = d;
				d = c;
				c = b;
				b = b + ((sum << s) | (sum >>> (32 - s)));
			}
			h[0] += a;
			h[1] += b;
			h[2] += c;
			h[3] += d;
		}
		byte[] out = new byte[16];
		for (int i = 0; i < 16; i++) {
			out[i] = (byte) (h[i / 4] >>> (8 * (i % 4)));
		}
		return out;
	}
}
