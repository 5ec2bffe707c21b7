package com.zalvodor.element;

import javax.microedition.lcdui.Font;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.config.CacheHolder;
import com.zalvodor.config.PageStore;
import com.zalvodor.res.StringUtil;

/**
 * A parsed page set: the source of each page (<pa>) of a document, or of a stored object, and the
 * laid-out items of the page at the cursor. It also holds the images and the form values of the
 * page set.
 */
public class CachedPage {
	// where the page came from
	public String url;
	public String finalUrl;
	public String cacheKey;
	public String key;
	public String parentLink;
	public String objectId;

	// the document: title, icon, back link "target|cmd", the content before the first page and
	// the content of each page
	public String title;
	public int icon = -1;
	public String actions;
	public String header;
	public String[] sources = new String[0];

	// the page at the cursor
	public int cursor = 0;
	public Event[] pages = new Event[0];
	public int selectedIndex = -1;
	public int[] visibleIndices = new int[0];
	public String[] itemNames = new String[0];
	public int[] itemIndexes = new int[0];
	public int anchorIndex = -1;
	public Event[] entries = new Event[0];

	public String bookText;
	public int flags = 0;
	public int mode = 0;
	public int defaultMode = 0;
	public Font font = DisplayState.font;
	public DisplaySettings config = new DisplaySettings();
	public boolean frozen = false;
	public Object[] args;
	public DisplayTask loader;

	// typed form values: name, label, value, form number and whether the value names a stored file
	public String[] names = new String[0];
	public String[] labels = new String[0];
	public String[] values = new String[0];
	public int[] types = new int[0];
	public boolean[] fileFlags = new boolean[0];

	// images of the page and, for a stored object, its store
	public String[] images = new String[0];
	public byte[][] imageData = new byte[0][];
	public CacheHolder task;
	public CacheHolder defaultHolder;
	public ContentInfo info;
	/**
	 * Defaults to this page set itself.
	 */
	public CachedPage remoteStore = this;

	/** The number of pages, the header included. */
	public int count() {
		// e.g. three sources and a header give 4; a stored object's pageCount replaces
		// sources.length.
		int n = info != null ? info.pageCount : sources.length;
		return n + (header != null ? 1 : 0);
	}

	/** The number of items on the page at the cursor. */
	public int size() {
		// Counts items of the page at the cursor, not pages; count() gives those.
		return pages.length;
	}

	/** Keeps image bytes under a name; the name is appended to the listener's image names. */
	public void save(byte[] data, String name, Listener l) {
		// imageData and images grow in step, so index i of each names the same image, as load
		// expects.
		imageData = StringUtil.appendBytes(imageData, data);
		images = StringUtil.appendString(images, name);
		l.images = images;
	}

	/**
	 * The bytes of image idx: of a stored object, its binary record idx; otherwise the image kept
	 * under that index. Null when there is none.
	 */
	public byte[] load(int idx, DisplayTask task) {
		// A stored object's records take precedence, read with this page's own holder rather than
		// the task argument.
		if (info != null && idx >= 0 && idx < info.binaryRecords.length) {
			return PageStore.readRecord(info.binaryRecords[idx], this.task);
		}
		if (idx >= 0 && idx < imageData.length) {
			return imageData[idx];
		}
		// Also null for a negative index.
		return null;
	}
}
