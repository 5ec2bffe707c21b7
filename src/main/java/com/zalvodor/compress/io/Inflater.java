package com.zalvodor.compress.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a raw DEFLATE stream (RFC 1951) read from a stream through a BitReader, with a 32 KB
 * window. The containers read their own plain header and trailer bytes through readPlain.
 */
class Inflater {
	private static final int[] LBASE = {3,4,5,6,7,8,9,10,11,13,15,17,19,23,27,31,35,43,51,59,67,83,99,115,131,163,195,227,258};
	private static final int[] LEXT = {0,0,0,0,0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4,5,5,5,5,0};
	private static final int[] DBASE = {1,2,3,4,5,7,9,13,17,25,33,49,65,97,129,193,257,385,513,769,1025,1537,2049,3073,4097,6145,8193,12289,16385,24577};
	private static final int[] DEXT = {0,0,0,0,1,1,2,2,3,3,4,4,5,5,6,6,7,7,8,8,9,9,10,10,11,11,12,12,13,13};
	/** Order in which the code length code lengths are sent. */
	private static final int[] ORDER = {16,17,18,0,8,7,9,6,10,5,11,4,12,3,13,2,14,1,15};

	private InputStream in;
	private BitReader bits = new BitReader();
	private byte[] buf = new byte[2048];
	/**
	 * pos only grows. Masking with 32767 keeps indexes right even after the int overflows, since
	 * 2^32 is a multiple of 32768.
	 */
	private byte[] window = new byte[32768];
	private int pos;
	/** Literal/length and distance codes of the current block; null between blocks. */
	private int[] lit;
	private int[] dist;
	private boolean last;
	private int stored;
	private int copy;
	private int distance;

	Inflater(InputStream in) {
		this.in = in;
		bits.setInput(buf, 0, 0);
	}

	/** Starts a new DEFLATE stream at the next byte. */
	void reset() {
		last = false;
		lit = null;
		stored = copy = 0;
	}

	private boolean fill() throws IOException {
		int n = in.read(buf, 0, buf.length);
		if (n <= 0) {
			return false;
		}
		bits.setInput(buf, 0, n);
		return true;
	}

	private int bits(int n) throws IOException {
		int v;
		// A negative peek means too few bits are buffered. Input is refilled until they are, or
		// EOFException is thrown at the end of input.
		while ((v = bits.peekBits(n)) < 0) {
			if (!fill()) {
				throw new EOFException();
			}
		}
		bits.skipBits(n);
		return v;
	}

	/** Reads whole bytes from the next byte boundary; fewer than len only at the end of the input. */
	int readPlain(byte[] b, int off, int len) throws IOException {
		// Skips to a byte boundary first, since stored block data and the containers' plain fields
		// start there.
		bits.alignToByte();
		int n = 0;
		while (n < len) {
			n += bits.readBytes(b, off + n, len - n);
			if (n < len && !fill()) {
				break;
			}
		}
		return n;
	}

	/** Reads a little-endian number of n bytes. */
	long readNumber(int n) throws IOException {
		byte[] b = new byte[n];
		if (readPlain(b, 0, n) < n) {
			throw new EOFException();
		}
		long v = 0;
		while (--n >= 0) {
			// Bytes are combined from last to first, so 50 4B gives 0x4B50.
			v = (v << 8) | (b[n] & 0xff);
		}
		return v;
	}

	/** Code counts per length in [0..15], then the symbols in code order. */
	private static int[] table(int[] lens, int off, int n) {
		// This is a canonical code: symbols are ordered by code length, then by symbol.
		// Zero-length symbols are left out; t[0] counts them but decode never reads it.
		int[] t = new int[16 + n];
		int[] next = new int[16];
		for (int i = 0; i < n; i++) {
			t[lens[off + i]]++;
		}
		for (int i = 1; i < 15; i++) {
			// next[len] is the first slot for codes of that length. One code of length 1 and two
			// of length 2 place the length-2 symbols from slot 1.
			next[i + 1] = next[i] + t[i];
		}
		for (int i = 0; i < n; i++) {
			if (lens[off + i] != 0) {
				t[16 + next[lens[off + i]]++] = i;
			}
		}
		return t;
	}

	/**
	 * Reads one bit at a time, most significant first; first is the first code of the current
	 * length. Lengths A:1, B:2, C:2 give A=0, B=10, C=11.
	 */
	private int decode(int[] t) throws IOException {
		int code = 0, first = 0, index = 16;
		for (int len = 1; len < 16; len++) {
			code |= bits(1);
			int count = t[len];
			if (code - first < count) {
				return t[index + code - first];
			}
			index += count;
			first = (first + count) << 1;
			code <<= 1;
		}
		throw new IOException("bad code");
	}

	private void startBlock() throws IOException {
		last = bits(1) == 1;
		int type = bits(2);
		// Holds the most a dynamic block can declare, 288 literal/length plus 32 distance lengths.
		// The fixed code uses 318.
		int[] lens = new int[320];
		if (type == 0) {
			// LEN is the low half of the four bytes read at the byte boundary.
			stored = (int) readNumber(4) & 0xffff;
		} else if (type == 1) {
			for (int i = 0; i < 288; i++) {
				// These are the fixed code lengths of RFC 1951: 8, 9, 7 and 8 bits by range, and 5
				// bits for all 30 distances.
				lens[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
			}
			for (int i = 288; i < 318; i++) {
				lens[i] = 5;
			}
			lit = table(lens, 0, 288);
			dist = table(lens, 288, 30);
		} else if (type == 2) {
			int nlit = bits(5) + 257;
			int ndist = bits(5) + 1;
			int ncode = bits(4) + 4;
			int[] cl = new int[19];
			for (int i = 0; i < ncode; i++) {
				cl[ORDER[i]] = bits(3);
			}
			int[] codes = table(cl, 0, 19);
			for (int i = 0; i < nlit + ndist;) {
				int sym = decode(codes);
				if (sym < 16) {
					lens[i++] = sym;
					continue;
				}
				// Symbol 16 repeats the previous length 3 to 6 times, 17 writes 3 to 10 zeros, and
				// 18 writes 11 to 138 zeros.
				int len = sym == 16 ? lens[i - 1] : 0;
				int repeat = sym == 16 ? 3 + bits(2) : sym == 17 ? 3 + bits(3) : 11 + bits(7);
				while (--repeat >= 0) {
					lens[i++] = len;
				}
			}
			lit = table(lens, 0, nlit);
			dist = table(lens, nlit, ndist);
		} else {
			throw new IOException("bad block");
		}
	}

	/** Decodes up to len bytes; -1 at the end of the stream. */
	int inflate(byte[] b, int off, int len) throws IOException {
		// A len of 0 and the end of the stream both return -1.
		int n = 0;
		while (n < len) {
			byte c;
			// A pending match is copied one byte at a time from the window, so a distance shorter
			// than the length repeats. Distance 1 and length 4 after "a" give "aaaa".
			if (copy > 0) {
				c = window[(pos - distance) & 32767];
				copy--;
			} else if (stored > 0) {
				int k = readPlain(b, off + n, Math.min(stored, len - n));
				if (k == 0) {
					throw new EOFException();
				}
				for (int i = 0; i < k; i++) {
					window[pos++ & 32767] = b[off + n++];
				}
				stored -= k;
				continue;
			} else if (lit == null) {
				// last means the block that just finished was the final one.
				if (last) {
					break;
				}
				startBlock();
				continue;
			} else {
				int sym = decode(lit);
				// Symbol 256 ends the block; the loop then starts a new block unless the finished
				// one was the last.
				if (sym == 256) {
					lit = null;
					continue;
				}
				if (sym > 256) {
					sym -= 257;
					// Symbol 265 gives base 11 plus one extra bit, so a length of 11 or 12.
					copy = LBASE[sym] + bits(LEXT[sym]);
					sym = decode(dist);
					distance = DBASE[sym] + bits(DEXT[sym]);
					continue;
				}
				c = (byte) sym;
			}
			window[pos++ & 32767] = c;
			b[off + n++] = c;
		}
		return n == 0 ? -1 : n;
	}
}
