package com.zalvodor.app.io;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.Listener;
import com.zalvodor.media.capture.CaptureSourceFactory;
import com.zalvodor.pages.PageItem;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.ViewState;
import com.zalvodor.screens.ItemScreen;

/**
 * The file items of a form, on the phone's file system (JSR-75): "file" picks a file to send with
 * the form, "savef" saves the file the form keeps under its name (i) into a folder. Their label is
 * the folder the lists start in (u, else "file:///", all roots); otherwise they read the lines of
 * a capture item.
 */
public class FileFactory {
	public static Event createFile(ViewState vs, Listener l, CachedPage page) {
		// Mode 0: pick a file and read it.
		return create(vs, l, page, 0);
	}

	public static Event createSaveFile(ViewState vs, Listener l, CachedPage page) {
		// Mode 2: pick a folder and save into it.
		return create(vs, l, page, 2);
	}

	/** Mode 0 of ItemScreen opens the file list and reads the chosen file, mode 2 the folder list and saves. */
	static Event create(ViewState vs, Listener l, CachedPage page, int mode) {
		// Null when no capture item is made, and then returned as it is.
		PageItem item = (PageItem) CaptureSourceFactory.createConfiguredCapture(vs, l, page, new ItemScreen(null, true, mode), mode);
		if (item != null) {
			item.image = ResourceHelper.getCachedIcon(ResourceHelper.iconFileIo);
			// All roots, unless a 'u' line names a folder. With several, the last one wins.
			item.label = "file:///";
			for (int i = 0; i < vs.lines.length; i++) {
				if (vs.lines[i].charAt(0) == 'u') {
					// lines and items are parallel: items[i] is the value of line i.
					item.label = vs.items[i];
				}
			}
		}
		return item;
	}
}
