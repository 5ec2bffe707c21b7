package com.zalvodor.offline;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvodor.Emulator;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.client.element.attribute.TextAttribute;
import com.zalvodor.client.element.item.WrappedText;
import com.zalvodor.client.element.items.Element;
import com.zalvodor.config.CacheHolder;
import com.zalvodor.config.PageStore;
import com.zalvodor.config.Settings;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ContentInfo;
import com.zalvodor.element.ImageCache;
import com.zalvodor.settings.Link;
import com.zalvodor.settings.ReloadAction;

/** Stored objects and bookmarks: storing, listing, opening, paging, info and deleting. */
public class OfflineTest {
	static ClientMidlet m;

	@BeforeClass
	public static void start() {
		m = Emulator.start();
	}

	/** Runs an action on the main screen and waits until a page of that title is shown there. */
	static ListCanvas run(ResultView action, String title) {
		return run(action, m.mainScreen, title);
	}

	static ListCanvas run(ResultView action, final ListCanvas shown, final String title) {
		final CachedPage old = shown.page;
		action.detach(m.mainScreen);
		Emulator.waitFor(() -> shown.page != old && title.equals(shown.page.title) && m.display.getCurrent() != m.context);
		return shown;
	}

	/** The labels of the links and the texts on the page at the cursor, one line each. */
	static String texts(ListCanvas c) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < c.page.pages.length; i++) {
			Object e = c.page.pages[i];
			if (e instanceof Element) {
				e = ((Element) e).text;
			}
			if (e instanceof WrappedText) {
				sb.append(new String(((WrappedText) e).chars).trim()).append('\n');
			}
		}
		return sb.toString();
	}

	static ResultView link(ListCanvas c, String label) {
		for (int i = 0; i < c.page.pages.length; i++) {
			if (c.page.pages[i] instanceof Element && new String(((Element) c.page.pages[i]).text.chars).equals(label)) {
				return ((Element) c.page.pages[i]).action;
			}
		}
		throw new AssertionError("no link " + label + " in\n" + texts(c));
	}

	/** Stores an object of one-line text pages "page <n>" through PageStore, as a download does. */
	static long store(String title, String type, int pages) throws Exception {
		ContentInfo info = new ContentInfo();
		info.title = title;
		info.typeName = type;
		info.pageCount = pages;
		info.entryContents = new byte[pages][][];
		info.entryIndexes = new int[pages][];
		TextAttribute text = (TextAttribute) ImageCache.getStyle(TextAttribute.TYPE);
		for (int i = 0; i < pages; i++) {
			char[] chars = ("page " + i).toCharArray();
			info.entryContents[i] = new byte[][] { text.serialize(new WrappedText(new int[][] { { 0, 0, 60, 16 } }, new int[] { chars.length }, chars, DisplayState.font, -1, 0, text)) };
			info.entryIndexes[i] = new int[] { TextAttribute.TYPE };
		}
		info.cache = PageStore.openOrCreate(0, title, null);
		PageStore.storeContent(info, null, null);
		return info.cache.recordId;
	}

	@Test
	public void bookmarkListShowsConfEntriesAndOneIsDeleted() {
		assertEquals("Help\nCourses\nEdit bookmarks\n", texts(run(new Link('1', "0", false, "1"), "Bookmarks")));
		ListCanvas edit = run(new Link('1', "", false, "1d"), "Edit bookmarks");
		assertEquals("Help\nCourses\n", texts(edit));
		assertEquals("Courses\n", texts(run(link(edit, "Help"), "Edit bookmarks")));
		assertEquals("Courses\nEdit bookmarks\n", texts(run(new Link('1', "0", false, "1"), "Bookmarks")));
	}

	/** Every page is found in its chunk, in any order; a page past the end gives the last one. */
	@Test
	public void loadPageFindsTheChunkOfEveryPage() throws Exception {
		int max = PageStore.maxBufferSize;
		PageStore.maxBufferSize = 1;
		long id = store("chunks", "", 40);
		PageStore.maxBufferSize = max;
		PageStore.unregister(PageStore.findStore(id));
		CachedPage page = PageStore.readPage(id);
		CacheHolder store = page.task;
		assertEquals(40, store.records.length);
		for (int p = 39; p >= 0; p -= 3) {
			assertEquals("page " + p, new String(((WrappedText) PageStore.loadPage(p, store, page.info, true)[0]).chars));
		}
		for (int p = 0; p < 40; p++) {
			assertEquals("page " + p, new String(((WrappedText) PageStore.loadPage(p, store, page.info, true)[0]).chars));
		}
		assertEquals("page 39", new String(((WrappedText) PageStore.loadPage(40, store, page.info, true)[0]).chars));
		Settings.removeRecord(id, null);
	}

	/** Deleting the shown object leads to its type folder while that holds objects, else to the root. */
	@Test
	public void deleteReturnsToTheNearestFolderLeft() throws Exception {
		long a = store("walk a", "Walk", 1);
		long b = store("walk b", "Walk", 1);
		run(new Link('s', "" + a, false, "sr"), "walk a");
		ListCanvas c = run(new ReloadAction(false), "Stored objects: Walk");
		assertEquals("walk b\n", texts(c));
		run(new Link('s', "" + b, false, "sr"), "walk b");
		c = run(new ReloadAction(false), "Stored objects: Phone");
		assertEquals(-1, texts(c).indexOf("Walk"));
	}
}
