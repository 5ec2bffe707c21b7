package com.zalvodor.app.compress;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import com.zalvodor.app.nav.DataBuffer;
import com.zalvodor.app.ui.ProgressListener;
import com.zalvodor.compress.io.ZipReader;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.Listener;
import com.zalvodor.res.StringUtil;

/**
 * Page markup that comes compressed: gzip, zlib or a zip archive of one entry, told apart by its
 * first bytes and decoded whole through ZipReader.
 */
public class StreamCodec {
	public static boolean isCompressed(DataBuffer data) {
		byte[] b = data.data;
		// Four bytes are needed for the zip test.
		if (b == null || b.length < 4) {
			return false;
		}
		// The first two bytes as one big-endian number, so 0x1f 0x8b gives 0x1f8b.
		int magic = (b[0] & 0xff) << 8 | (b[1] & 0xff);
		// gzip starts 1f 8b and a zip entry "PK" 3 4. zlib starts 0x78 with a header divisible by
		// 31, e.g. 78 9c is 30876, 31 times 996.
		return magic == 0x1f8b || magic == 0x504b && b[2] == 3 && b[3] == 4 || b[0] == 0x78 && magic % 31 == 0;
	}

	/** Decodes the data, closes it when asked, and gives the text to the listener's reader. */
	public static void decode(CachedPage page, ProgressListener progress, Listener listener, DataBuffer data, boolean close) {
		try {
			ZipReader zip = new ZipReader(new ByteArrayInputStream(data.getData()));
			if (close) {
				// The data is closed only after its bytes were handed to the reader.
				data.close(false);
			}
			zip.readHeader();
			listener.reader = new InputStreamReader(new ByteArrayInputStream(StringUtil.readBytes(zip, progress)), "UTF-8");
		} catch (Exception e) {
			// On failure the listener's reader is left as it was.
			StringUtil.logError(e, "decode");
		}
	}
}
