/*
 * Writes data with java.util.zip and reads it back with ZipReader and ZipInputStream, comparing
 * byte for byte. ZipReader takes a zlib or gzip stream, needs readHeader before any read, and
 * yields the first entry of a zip archive. ZipInputStream steps through the entries with
 * getNextEntry. A last test alters a checksum byte and expects an IOException.
 */
package com.zalvodor.compress.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

import com.zalvodor.res.StringUtil;

/** The inflater and its containers against what java.util.zip writes. */
public class ZipReaderTest {

	/** 100 KB of words (long matches over the 32 KB window) and random bytes (literals). */
	static byte[] sample() {
		// The fixed seed gives the same bytes on every run; about one step in four writes a random
		// byte, and the rest write one of 500 words.
		Random r = new Random(5);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The loop stops at the first size of 100000 or more, so the last word may go a few bytes
		// past it.
		while (out.size() < 100000) {
			if (r.nextInt(4) == 0) {
				out.write(r.nextInt(256));
			} else {
				byte[] w = ("word" + r.nextInt(500) + " ").getBytes();
				out.write(w, 0, w.length);
			}
		}
		return out.toByteArray();
	}

	static byte[] read(byte[] packed) throws IOException {
		// readHeader must come before any read; readBytes then takes everything up to the end of
		// the stream.
		ZipReader in = new ZipReader(new ByteArrayInputStream(packed));
		in.readHeader();
		return StringUtil.readBytes(in);
	}

	@Test
	public void readsZlibGzipAndStoredBlocks() throws Exception {
		byte[] data = sample();
		// Only levels 0 and 9 run: level 0 writes stored blocks and level 9 compressed ones.
		for (int level = 0; level <= 9; level += 9) {
			ByteArrayOutputStream zlib = new ByteArrayOutputStream();
			OutputStream out = new DeflaterOutputStream(zlib, new Deflater(level));
			out.write(data);
			out.close();
			assertArrayEquals(data, read(zlib.toByteArray()));
		}
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		OutputStream out = new GZIPOutputStream(gz);
		out.write(data);
		out.close();
		assertArrayEquals(data, read(gz.toByteArray()));
	}

	@Test
	public void readsZipEntriesStoredAndDeflated() throws Exception {
		byte[] data = sample();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
		zip.putNextEntry(new java.util.zip.ZipEntry("a1"));
		zip.write(data);
		// A stored entry needs its size and CRC-32 set before putNextEntry, since java.util.zip
		// writes them in the local header.
		java.util.zip.ZipEntry stored = new java.util.zip.ZipEntry("b7");
		stored.setMethod(0);
		stored.setSize(3);
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update("abc".getBytes());
		stored.setCrc(crc.getValue());
		zip.putNextEntry(stored);
		zip.write("abc".getBytes());
		zip.putNextEntry(new java.util.zip.ZipEntry("v2"));
		zip.write("x".getBytes());
		zip.close();

		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// Reads the deflated entry in chunks until -1, which marks the end of this entry only.
		assertEquals("a1", in.getNextEntry().getName());
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] buf = new byte[1000];
		int n;
		while ((n = in.read(buf, 0, buf.length)) != -1) {
			got.write(buf, 0, n);
		}
		assertArrayEquals(data, got.toByteArray());
		assertEquals("b7", in.getNextEntry().getName());
		// Single-byte reads give the first byte of each following entry; after the last entry,
		// read gives -1 and getNextEntry gives null.
		assertEquals('a', in.read());
		assertEquals("v2", in.getNextEntry().getName());
		assertEquals('x', in.read());
		assertEquals(-1, in.read());
		assertNull(in.getNextEntry());
		// ZipReader gives the first entry of an archive
		assertArrayEquals(data, read(bytes.toByteArray()));
	}

	@Test
	public void damagedDataFailsItsChecksum() throws Exception {
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		OutputStream out = new GZIPOutputStream(gz);
		out.write("<ps><pa>hello</pa></ps>".getBytes());
		out.close();
		byte[] packed = gz.toByteArray();
		// A gzip stream ends with a 4-byte CRC-32 and a 4-byte length, so this byte lies in the
		// stored CRC; reading to the end must throw an IOException.
		packed[packed.length - 6]++;
		ZipReader in = new ZipReader(new ByteArrayInputStream(packed));
		in.readHeader();
		try {
			while (in.read() >= 0) {
			}
			fail();
		} catch (IOException expected) {
		}
	}
}
