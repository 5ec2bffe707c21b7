/*
 * Converts ints, longs, strings and byte blocks to and from byte arrays, building the array forms
 * on DataOutputStream and reading them back through DataInputStream. Decoders never throw on short
 * or null input: failed reads yield 0, counts are clipped to the bytes left, and stream exceptions
 * are swallowed. Each encode method must stay in step with its decode partner, since records are
 * read back by position only.
 */
package com.zalvodor.res;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Byte codecs for records and streams. Numbers are big-endian as in DataOutputStream. An array is
 * its count followed by its entries, and a string or byte block is its length followed by its
 * bytes, -1 standing for null. Four zero bytes therefore decode as an empty array or 0, and an
 * empty or short input decodes as empty too.
 */
public class BaseStore {

	public static byte[] writeInt(int value) {
		// The (byte) cast keeps the low eight bits of each shift, so 258 gives 0, 0, 1, 2.
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public static int readInt(byte[] data) {
		return readIntAt(data, 0);
	}

	public static int readIntAt(byte[] data, int offset) {
		// Fewer than four bytes from offset give 0, so a null field reads as 0.
		if (data == null || data.length < offset + 4) {
			return 0;
		}
		// Masking with 0xff undoes each byte's sign extension, which would otherwise turn 0xff
		// into -1 and set all higher bits.
		return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
	}

	public static byte[] encodeLong(long value) {
		return concatBytes(writeInt((int) (value >> 32)), writeInt((int) value));
	}

	public static long decodeLong(byte[] data) {
		if (data == null || data.length < 8) {
			// A 4-byte input is read as a sign-extended int; anything shorter gives 0.
			return readInt(data);
		}
		// Without the mask, a negative low word such as -1 would sign-extend over the high word.
		return ((long) readIntAt(data, 0) << 32) | (readIntAt(data, 4) & 0xffffffffL);
	}

	public static byte[] copyRange(byte[] src, int offset, int length) {
		byte[] out = new byte[length];
		// Unlike the decoders this does not clip: an offset plus length past the end of src throws
		// IndexOutOfBoundsException.
		System.arraycopy(src, offset, out, 0, length);
		return out;
	}

	public static byte[] encodeInts(int[] values) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		writeIntArray(values, new DataOutputStream(bos));
		return bos.toByteArray();
	}

	public static int[] decodeInts(byte[] data) {
		return readIntArray(input(data));
	}

	public static byte[] encodeLongs(long[] values) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		int n = values == null ? 0 : values.length;
		writeInt(n, out);
		try {
			for (int i = 0; i < n; i++) {
				out.writeLong(values[i]);
			}
		} catch (Exception e) {
		}
		return bos.toByteArray();
	}

	public static long[] decodeLongs(byte[] data) {
		DataInputStream in = input(data);
		// A count of 1000 with 16 bytes left gives an array of two longs.
		long[] values = new long[count(in, 8)];
		try {
			for (int i = 0; i < values.length; i++) {
				values[i] = in.readLong();
			}
		} catch (Exception e) {
		}
		return values;
	}

	public static byte[] encodeStrings(String[] values) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		writeStrings(values, new DataOutputStream(bos));
		return bos.toByteArray();
	}

	public static String[] decodeStrings(byte[] data) {
		return readStrings(input(data));
	}

	public static byte[] encodeArrays(byte[][] values) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		int n = values == null ? 0 : values.length;
		writeInt(n, out);
		for (int i = 0; i < n; i++) {
			// A null entry is stored as length -1 and decodes back as null.
			writeBytes(values[i], out);
		}
		return bos.toByteArray();
	}

	public static byte[][] decodeArrays(byte[] data) {
		DataInputStream in = input(data);
		// Each entry needs at least its 4-byte length, which bounds the count.
		byte[][] values = new byte[count(in, 4)][];
		for (int i = 0; i < values.length; i++) {
			values[i] = readBytes(in);
		}
		return values;
	}

	public static void writeInt(int value, DataOutputStream out) {
		try {
			out.writeInt(value);
		} catch (Exception e) {
		}
	}

	public static int readInt(DataInputStream in) {
		try {
			// At the end of input readInt throws, and the 0 returned here makes a truncated stream
			// decode as zeros.
			return in.readInt();
		} catch (Exception e) {
			return 0;
		}
	}

	public static void writeBytes(byte[] value, DataOutputStream out) {
		writeInt(value == null ? -1 : value.length, out);
		try {
			if (value != null) {
				out.write(value);
			}
		} catch (Exception e) {
		}
	}

	public static byte[] readBytes(DataInputStream in) {
		int n = readInt(in);
		if (n < 0) {
			return null;
		}
		// A claimed length of 100 with 10 bytes left gives a 10-byte block.
		byte[] value = new byte[Math.min(n, available(in))];
		try {
			in.readFully(value);
		} catch (Exception e) {
		}
		return value;
	}

	public static void writeString(String value, DataOutputStream out) {
		writeBytes(value == null ? null : StringUtil.toBytes(value), out);
	}

	public static String readString(DataInputStream in) {
		byte[] b = readBytes(in);
		if (b == null) {
			return null;
		}
		try {
			// UTF-8 matches writeString, which encodes through StringUtil.toBytes.
			return new String(b, "UTF-8");
		} catch (Exception e) {
			return new String(b);
		}
	}

	public static void writeIntArray(int[] values, DataOutputStream out) {
		int n = values == null ? 0 : values.length;
		writeInt(n, out);
		for (int i = 0; i < n; i++) {
			writeInt(values[i], out);
		}
	}

	public static int[] readIntArray(DataInputStream in) {
		int[] values = new int[count(in, 4)];
		for (int i = 0; i < values.length; i++) {
			values[i] = readInt(in);
		}
		return values;
	}

	public static void writeStrings(String[] values, DataOutputStream out) {
		int n = values == null ? 0 : values.length;
		writeInt(n, out);
		for (int i = 0; i < n; i++) {
			writeString(values[i], out);
		}
	}

	public static String[] readStrings(DataInputStream in) {
		String[] values = new String[count(in, 4)];
		for (int i = 0; i < values.length; i++) {
			values[i] = readString(in);
		}
		return values;
	}

	private static DataInputStream input(byte[] data) {
		// A null input becomes an empty stream, so the array decoders return an empty array.
		return new DataInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
	}

	// a count is never more than the entries the rest of the input can hold
	private static int count(DataInputStream in, int entrySize) {
		int n = readInt(in);
		// A negative count cannot size an array, so it yields an empty one.
		if (n < 0) {
			return 0;
		}
		return Math.min(n, available(in) / entrySize);
	}

	private static int available(DataInputStream in) {
		try {
			return in.available();
		} catch (Exception e) {
			return 0;
		}
	}

	private static byte[] concatBytes(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}
}
