/*
 * Content that reports its size, takes a target path and writes itself to a stream with progress
 * reports.
 */
package com.zalvodor.app.nav;

import java.io.IOException;
import java.io.OutputStream;

import com.zalvodor.app.ui.ProgressListener;

public interface Exportable {
	
	public long getLength();

	void setLocation(String path);

	void writeTo(OutputStream out,ProgressListener progressView) throws IOException;
	
}
