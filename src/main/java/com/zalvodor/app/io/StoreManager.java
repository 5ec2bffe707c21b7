package com.zalvodor.app.io;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import com.zalvodor.res.StringUtil;

/**
 * The file being written on the phone's file system (JSR-75): flush writes out what is buffered
 * and, with close, closes the file, as when the app exits.
 */
public class StoreManager {
	static FileConnection file;
	static OutputStream out;

	/** Creates the file at a file:/// url, or empties it, and opens it for writing. */
	public static OutputStream create(String url) throws IOException {
		// Only one file is open at a time. The previous one is flushed and closed first.
		flush(true);
		file = (FileConnection) Connector.open(url, Connector.READ_WRITE);
		if (file.exists()) {
			// An existing file is emptied so no old bytes remain past the new end.
			file.truncate(0);
		} else {
			file.create();
		}
		out = file.openOutputStream();
		return out;
	}

	public static void flush(boolean close) {
		try {
			if (out != null) {
				// Without close the file stays open for further writes.
				out.flush();
				if (close) {
					out.close();
				}
			}
			if (close && file != null) {
				file.close();
			}
		} catch (IOException e) {
			StringUtil.logError(e, "flush");
		}
		// The references are cleared even if closing failed, so the next create starts afresh.
		if (close) {
			out = null;
			file = null;
		}
	}
}
