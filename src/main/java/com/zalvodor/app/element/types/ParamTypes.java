package com.zalvodor.app.element.types;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.chart.pages.SlotItemType;
import com.zalvodor.element.CachedPage;
import com.zalvodor.res.StringUtil;

/**
 * Helpers for form entries, and the values typed on a page: kept per page key in parallel arrays
 * (name, label, value, form number, whether the value names a stored file), so they come back
 * when the page is shown again and are sent with its form.
 */
public class ParamTypes {

	/**
	 * Static, so values last as long as the application runs. Pages with the same key share them.
	 */
	private static Hashtable store = new Hashtable();

	public static boolean isEntry(Object o) {
		return o instanceof ParamEntry;
	}

	/** An ordering row starts at each answer slot. */
	public static boolean isRowStart(Event e) {
		// Needs a handler. A handler-less event is never a row start.
		return e.handler != null && e.handler.getTypeId() == SlotItemType.typeId;
	}

	/** A shadow along the right and bottom edge of a box, depth pixels deep. */
	public static void drawBorder(Graphics g, int x1, int y1, int x2, int y2, int depth) {
		g.setGrayScale(0x80);
		// depth / 2 lines, so depth 4 draws them at offsets 1 and 2.
		for (int i = 1; i < depth / 2 + 1; i++) {
			g.drawLine(x2 + i, y1 + depth, x2 + i, y2 + i);
			g.drawLine(x1 + depth, y2 + i, x2 + i, y2 + i);
		}
		// Back to black for whatever is painted next.
		g.setGrayScale(0);
	}

	private static String key(CachedPage page) {
		// Without a key, url and cacheKey together name the page. A null part reads as "null".
		return page.key != null ? page.key : page.url + "|" + page.cacheKey;
	}

	private static void load(CachedPage page) {
		// Kept values only fill a page that has none yet.
		if (page.names.length > 0) {
			return;
		}
		Object[] kept = (Object[]) store.get(key(page));
		if (kept != null) {
			// The page takes the stored arrays themselves. Writes in place reach the store too.
			page.names = (String[]) kept[0];
			page.labels = (String[]) kept[1];
			page.values = (String[]) kept[2];
			page.types = (int[]) kept[3];
			page.fileFlags = (boolean[]) kept[4];
		}
	}

	private static int indexOf(int form, String name, CachedPage page) {
		for (int i = 0; i < page.names.length; i++) {
			// Name and form number must both match. One name in two forms is two entries.
			if (page.types[i] == form && page.names[i].compareTo(name) == 0) {
				return i;
			}
		}
		return -1;
	}

	/** The value kept under a name in a form of the page, or null. */
	public static String readParam(int form, String name, CachedPage page) {
		if (page == null || name == null) {
			return null;
		}
		load(page);
		int i = indexOf(form, name, page);
		return i < 0 ? null : page.values[i];
	}

	/** Keeps a value under a name in a form of the page. */
	public static void writeParam(int form, String name, String label, String value, boolean file, CachedPage page) {
		if (page == null || name == null) {
			return;
		}
		load(page);
		int i = indexOf(form, name, page);
		// A new entry grows all five arrays together so their indexes stay parallel.
		if (i < 0) {
			page.names = StringUtil.appendString(page.names, name);
			page.labels = StringUtil.appendString(page.labels, label);
			page.values = StringUtil.appendString(page.values, value);
			page.types = StringUtil.appendInt(page.types, form);
			page.fileFlags = StringUtil.appendBoolean(page.fileFlags, file);
		} else {
			page.labels[i] = label;
			page.values[i] = value;
			page.fileFlags[i] = file;
		}
		// The entry is put again after every write, so it holds the page's current arrays.
		store.put(key(page), new Object[] { page.names, page.labels, page.values, page.types, page.fileFlags });
	}
}
