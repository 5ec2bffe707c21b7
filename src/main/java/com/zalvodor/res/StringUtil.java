package com.zalvodor.res;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

import com.zalvodor.app.ui.ProgressListener;

/**
 * String, parsing and stream helpers. The array helpers are those of ArrayUtils, reached here under
 * the names its callers use; like them, they never change their input and accept null arrays.
 */
public class StringUtil extends ArrayUtils {

	/**
	 * These overloads pick the ArrayUtils helper by array type; several names reach the same
	 * helper.
	 */
	public static int[] append(int[] ar, int v) { return appendInt(ar, v); }
	public static long[] append(long[] ar, long v) { return appendLong(ar, v); }
	public static String[] append(String[] ar, String v) { return appendString(ar, v); }
	public static byte[][] append(byte[][] ar, byte[] v) { return appendBytes(ar, v); }
	public static Object[] append(Object[] ar, Object v) { return appendObject(ar, v); }
	public static String[] appendItem(String[] ar, String v) { return appendString(ar, v); }
	public static String[] appendToArray(String[] ar, String v) { return appendString(ar, v); }
	public static boolean[] appendBool(boolean[] ar, boolean v) { return appendBoolean(ar, v); }
	public static int[][] appendRow(int[][] ar, int[] row) { return appendIntArray(ar, row); }
	public static int[][] addRow(int[][] ar, int[] row) { return appendIntArray(ar, row); }
	public static int[] resizeInts(int[] ar, int v) { return appendInt(ar, v); }
	public static long[] resizeLongs(long[] ar, long v) { return appendLong(ar, v); }
	public static int[][] trimRows(int[][] rows) { return dropLastIntArray(rows); }
	public static int indexOf(int[] ar, int v) { return indexOfInt(ar, v); }
	public static int indexOf(long[] ar, long v) { return indexOfLong(ar, v); }
	public static int indexOfString(String[] ar, String v) { return indexOf(ar, v); }
	public static String[] removeAt(String[] ar, int pos) { return removeStringAt(ar, pos); }
	public static int[] removeAt(int[] ar, int pos) { return removeIntAt(ar, pos); }
	public static long[] removeAt(long[] ar, int pos) { return removeLongAt(ar, pos); }
	public static byte[][] removeAt(byte[][] ar, int pos) { return removeBytesAt(ar, pos); }

	/** Keeps the first length entries, or pads with zeros up to length. */
	public static int[] resize(int[] ar, int length) {
		int[] out = new int[length];
		// ar must not be null. [1, 2, 3] resized to 5 gives [1, 2, 3, 0, 0]; to 2 it gives [1, 2].
		System.arraycopy(ar, 0, out, 0, Math.min(length, ar.length));
		return out;
	}

	/** A null text gives an empty array; empty parts between separators are kept. */
	public static String[] split(String text, char sep) {
		String[] parts = new String[0];
		if (text == null) {
			return parts;
		}
		int start = 0;
		// Running to text.length() adds the last part: "a,,b" gives "a", "", "b", and "" gives one
		// empty part.
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == sep) {
				parts = appendString(parts, text.substring(start, i));
				start = i + 1;
			}
		}
		return parts;
	}

	public static int[] splitInts(String text, char sep) {
		String[] parts = split(text, sep);
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// A part that is not a number reads as 0.
			values[i] = parseInt(parts[i], 0);
		}
		return values;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** A form value counts as set when it is not empty, "0" or "false". */
	public static boolean isSet(String s) {
		// "FALSE" also counts as unset, since the case is lowered first.
		return !isEmpty(s) && s.compareTo("0") != 0 && s.toLowerCase().compareTo("false") != 0;
	}

	public static int parseInt(String s, int def) {
		try {
			// Trimmed so " 42 " parses; null fails inside the try and gives def.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static int parseIntOr(String s, int def) {
		return parseInt(s, def);
	}

	public static long parseLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long parseLongOrDefault(String s, long def) {
		return parseLong(s, def);
	}

	/** "true", "yes", "on" and any number other than 0 read as true. */
	public static boolean parseBoolean(String s) {
		if (isBlank(s)) {
			return false;
		}
		s = s.trim().toLowerCase();
		if (s.compareTo("true") == 0 || s.compareTo("yes") == 0 || s.compareTo("on") == 0) {
			return true;
		}
		// "2" reads as true; "no" or any other word fails to parse and reads as false.
		return parseInt(s, 0) != 0;
	}

	public static boolean toBoolean(String s) {
		return parseBoolean(s);
	}

	/** Replaces the n-th occurrence of a token character with the n-th value. */
	public static String format(String text, char[] tokens, String[] values) {
		StringBuffer sb = new StringBuffer();
		int next = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Tokens match only in turn: with tokens {'a', 'b'}, a 'b' before the first 'a' is
			// copied as it is. values needs an entry for every token matched.
			if (next < tokens.length && c == tokens[next]) {
				sb.append(values[next++]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Replaces every occurrence of the token character with the value. */
	public static String format(String text, char token, String value) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == token) {
				sb.append(value);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String fillPlaceholder(String text, char token, String value) {
		return format(text, token, value);
	}

	/** URL-encodes the UTF-8 bytes of the text. */
	public static String encode(String text) {
		StringBuffer sb = new StringBuffer();
		// Non-ASCII characters become several %xx, one per UTF-8 byte.
		byte[] b = toBytes(text);
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '*') {
				sb.append((char) c);
			} else if (c == ' ') {
				// Space becomes '+', as in form encoding.
				sb.append('+');
			} else {
				sb.append('%').append(hex(c));
			}
		}
		return sb.toString();
	}

	public static String urlEncode(String text) {
		return encode(text);
	}

	/** The MD5 digest of the bytes as 32 lower-case hex digits. */
	public static String encode(byte[] data) {
		// data must not be null.
		byte[] d = Digest.md5(data);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < d.length; i++) {
			sb.append(hex(d[i] & 0xff));
		}
		return sb.toString();
	}

	private static String hex(int c) {
		String h = Integer.toHexString(c);
		// Pads to two lower-case digits: 10 gives "0a".
		return h.length() < 2 ? "0" + h : h;
	}

	/** Escapes the characters that end an attribute value or a tag. */
	public static String escape(String text) {
		if (text == null) {
			// Null gives "" rather than "null".
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"') {
				sb.append("&quot;");
			} else if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String escapeXml(String text) {
		// '&' is replaced first, so the entities escape adds are not escaped a second time.
		return escape(format(text == null ? "" : text, '&', "&amp;"));
	}

	/** Bytes as B, KB or MB with one decimal above a kilobyte. */
	public static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String unit = "KB";
		// Tenths of a kilobyte, cut off rather than rounded: 1536 gives 15, "1.5KB". From
		// 1,048,576 on, 10240 tenths become "1.0MB".
		long tenths = size * 10 / 1024;
		if (tenths >= 10240) {
			unit = "MB";
			tenths = tenths / 1024;
		}
		return (tenths / 10) + "." + (tenths % 10) + unit;
	}

	public static byte[] toBytes(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (Exception e) {
			// Platform default only if UTF-8 is unsupported.
			return text.getBytes();
		}
	}

	/** The charset named in a content type, e.g. "utf-8" for "text/xml; charset=utf-8", or null. */
	public static String contentKey(String contentType) {
		if (contentType == null) {
			return null;
		}
		// The search ignores case, but the value keeps its own case; 8 is the length of
		// "charset=".
		int idx = contentType.toLowerCase().indexOf("charset=");
		if (idx < 0) {
			return null;
		}
		String cs = contentType.substring(idx + 8).trim();
		int end = cs.indexOf(';');
		if (end >= 0) {
			cs = cs.substring(0, end);
		}
		// "charset=" with no value gives null.
		return cs.length() > 0 ? cs : null;
	}

	public static byte[] readBytes(InputStream in) {
		return readBytes(in, null);
	}

	/** Reads the stream to its end and closes it; the listener, if any, is advanced per block. */
	public static byte[] readBytes(InputStream in, ProgressListener progress) {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			int n;
			// Stops at end of stream (-1) and also on a zero-length read.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				if (progress != null) {
					progress.advance(n);
				}
			}
		} catch (Exception e) {
			// On a read error the bytes read so far are returned.
			logError(e, "readBytes");
		}
		// The stream is closed whether or not reading failed.
		closeStream(in);
		return out.toByteArray();
	}

	public static byte[] readAll(InputStream in, ProgressListener progress) {
		return readBytes(in, progress);
	}

	/**
	 * Always returns null, so a caller can clear its field in the same statement.
	 */
	public static InputStream closeStream(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static OutputStream closeQuietly(OutputStream out) {
		try {
			if (out != null) {
				out.close();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static Connection closeQuietly(Connection c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static InputStream closeQuietly(InputStream in) {
		return closeStream(in);
	}

	public static void log(Exception e, String message) {
		// A null exception prints "message: null" and no stack trace.
		System.out.println(message + ": " + e);
		if (e != null) {
			e.printStackTrace();
		}
	}

	public static void logError(Exception e, String message) {
		log(e, message);
	}

	public static void logException(Exception e) {
		log(e, "");
	}

	public static void logException(Exception e, String message) {
		log(e, message);
	}
}
