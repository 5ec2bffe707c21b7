package com.zalvodor.app.io;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.Listener;
import com.zalvodor.res.ViewState;

public class FileFactory {
	public static Event createFile(ViewState vs, Listener l, CachedPage page) {
		throw new RuntimeException("unfinished");
	}

	public static Event createSaveFile(ViewState vs, Listener l, CachedPage page) {
		throw new RuntimeException("unfinished");
	}
}
