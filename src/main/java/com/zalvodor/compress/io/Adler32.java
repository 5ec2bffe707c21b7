/*
 * Maintains a running Adler-32 checksum over byte ranges; reset restores the starting value of 1,
 * and getValue returns it as an unsigned value.
 */
package com.zalvodor.compress.io;

/** Computes an Adler-32 checksum. */
 public class Adler32  {
	private int adler;
	
	public Adler32()
	{
		reset();
	}

    public void reset() {
		adler = 1;
    }

    public void update(byte[] buf, int off, int len) {
		int a = adler & 0xffff;
		int b = adler >>> 16;

		while (len > 0) {
	    // Both sums are reduced modulo 65521 after at most 3800 bytes, so they stay within int
	    // range.
	    int n = 3800;
	    if (n > len)
		n = len;
	    len -= n;
	    while (--n >= 0) {
		a = a + (buf[off++] & 0xff);
		b = b + a;
	    }
	    a %= 65521;
	    b %= 65521;
		}
		adler = (b << 16) | a;
    }

	public long getValue() {
		return adler & 0xffffffffL;
    }
}
