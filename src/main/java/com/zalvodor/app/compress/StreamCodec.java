package com.zalvodor.app.compress;

import com.zalvodor.app.nav.DataBuffer;
import com.zalvodor.app.ui.ProgressListener;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.Listener;

public class StreamCodec {
	public static boolean isCompressed(DataBuffer data) {
		throw new RuntimeException("unfinished");
	}

	public static void decode(CachedPage page, ProgressListener progress, Listener listener, DataBuffer data, boolean close) {
		throw new RuntimeException("unfinished");
	}
}
