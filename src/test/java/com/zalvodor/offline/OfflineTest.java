package com.zalvodor.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvodor.Emulator;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.nav.Task;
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
import com.zalvodor.pages.PageItem;
import com.zalvodor.pages.PageItemHandler;
import com.zalvodor.settings.Link;
import com.zalvodor.settings.ReloadAction;

import stub.server.LearningServer;

/** Stored objects and bookmarks: storing, listing, opening, paging, info and deleting. */
public class OfflineTest {
	static ClientMidlet m;

	@BeforeClass
	public static void start() throws Exception {
		m = Emulator.start();
		m.urls[0] = "http://127.0.0.1:" + LearningServer.start(0).getAddress().getPort() + "/index.php";
	}

	/** Runs an action on the main screen and waits until a page of that title is shown there. */
	static ListCanvas run(ResultView action, String title) {
		return run(action, m.mainScreen, title);
	}

	static ListCanvas run(ResultView action, final ListCanvas shown, final String title) {
		// The old page is kept because a reload can show a new page with the same title. Only a
		// different object counts as a new page.
		final CachedPage old = shown.page;
		// The action is always detached from the main screen, even when the page is awaited on
		// another screen.
		action.detach(m.mainScreen);
		join(action);
		Emulator.waitFor(() -> shown.page != old && title.equals(shown.page.title));
		return shown;
	}

	/** Waits until the action's task has ended and shown the screen it returns to. */
	static void join(ResultView action) {
		try {
			((Task) action).thread.join(15000);
		} catch (InterruptedException e) {
			// An interrupt becomes a test failure, so it is not lost.
			throw new AssertionError(e);
		}
	}

	/** The labels of the links and the texts on the page at the cursor, one line each. */
	static String texts(ListCanvas c) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < c.page.pages.length; i++) {
			Object e = c.page.pages[i];
			// A link carries its label as its text. Plain texts are taken as they are, and any
			// other item adds nothing.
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
		// Lists the page's texts, so a missing link shows what was there instead.
		throw new AssertionError("no link " + label + " in\n" + texts(c));
	}

	static ListCanvas lesson() {
		return run(new Link('m', "offline/lesson.xml", false, "m"), "Lesson");
	}

	/** Runs a store action and closes the alert that tells the object was stored. */
	static void stored(ResultView action) {
		stored(action, m.mainScreen);
	}

	static void stored(ResultView action, ListCanvas shown) {
		action.detach(shown);
		join(action);
		Emulator.waitFor(() -> m.display.getCurrent() == m.alerts.infoAlert);
		assertEquals("The object was stored.", m.alerts.infoAlert.getString());
		// OK on the info alert must bring back the screen the action ran on.
		m.commandAction(m.okCommand, m.alerts.infoAlert);
		Emulator.waitFor(() -> m.display.getCurrent() == shown);
	}

	/** Stores an object of one-line text pages "page <n>" through PageStore, as a download does. */
	static long store(String title, String type, int pages) throws Exception {
		ContentInfo info = new ContentInfo();
		info.title = title;
		info.typeName = type;
		info.pageCount = pages;
		// One entry per page. For example, pages = 3 gives the texts "page 0", "page 1" and "page
		// 2", each tagged with TextAttribute.TYPE in entryIndexes.
		info.entryContents = new byte[pages][][];
		info.entryIndexes = new int[pages][];
		TextAttribute text = (TextAttribute) ImageCache.getStyle(TextAttribute.TYPE);
		for (int i = 0; i < pages; i++) {
			char[] chars = ("page " + i).toCharArray();
			// One line in a 60 x 16 box at 0,0, with the line length equal to the whole text.
			info.entryContents[i] = new byte[][] { text.serialize(new WrappedText(new int[][] { { 0, 0, 60, 16 } }, new int[] { chars.length }, chars, DisplayState.font, -1, 0, text)) };
			info.entryIndexes[i] = new int[] { TextAttribute.TYPE };
		}
		// The store is created under the title, which the stored lists then show.
		info.cache = PageStore.openOrCreate(0, title, null);
		PageStore.storeContent(info, null, null);
		return info.cache.recordId;
	}

	@Test
	public void storesAPageSetAndADownloadFromTheServer() {
		ListCanvas c = lesson();
		stored(link(c, "Store this lesson"));
		stored(link(c, "Download the times tables"));
		// Link '0' "0" opens the root list of stored objects, titled "Phone".
		String list = texts(run(new Link('0', "0", false, "0"), "Stored objects: Phone"));
		assertTrue(list, list.contains("Tables\n") && list.contains("Lesson\n"));
	}

	/** A stored set opens by name after its store was closed and pages through all its chunks. */
	@Test
	public void opensStoredSetsAndPagesThroughThem() {
		ListCanvas c = run(new Link('s', "offline/tables.php", false, "s"), "offline/tables.php");
		// Unregistering closes the open store, so the second run must find the set again by its
		// name in storage.
		PageStore.unregister(c.page.task);
		c = run(new Link('s', "offline/tables.php", false, "s"), "offline/tables.php");
		// The 60 tables are stored in 4 records. Each '9' below turns one page and must reach the
		// next table.
		assertEquals(4, c.page.task.records.length);
		for (int n = 1; n <= 60; n++) {
			assertTrue(texts(c).startsWith("Table of " + n + "\n" + n + " x 1 = " + n + "\n"));
			Emulator.key(c, '9');
		}
		// a shortcut to an object not stored fetches its page from the server
		run(new Link('s', "lesson.xml", false, "sqm|0|offline/"), "Lesson");
	}

	@Test
	public void showsTheInfoOfAStoredObject() throws Exception {
		stored(link(lesson(), "Store this lesson"));
		ListCanvas c = run(new Link('s', "Lesson", false, "s"), "Lesson");
		Emulator.key(c, '9');
		Emulator.key(c, '9');
		// The info page opens on the next screen, not on the lesson's screen.
		String info = texts(run(link(c, "About this object"), m.nextScreen, "Info: Lesson"));
		assertTrue(info, info.startsWith("Type:\nPages: 3\nSize: ") && info.endsWith("Source: m\nAddress: offline/lesson.xml\n"));
		// the info page, built on the phone, is stored apart and the lesson keeps its pages
		stored(Settings.instances[0], m.nextScreen);
		assertEquals(3, PageStore.loadContentInfo(Settings.findPageId("Lesson")).pageCount);
	}

	@Test
	public void deletesStoredObjects() {
		stored(link(lesson(), "Store this lesson"));
		ListCanvas c = run(new Link('s', "Lesson", false, "s"), "Lesson");
		Emulator.key(c, '9');
		Emulator.key(c, '9');
		assertEquals("To delete a stored object, choose it in this list.\nDelete stored objects\n", texts(run(new ReloadAction(true), m.nextScreen, "Delete")));
		assertEquals(-1, texts(run(link(c, "Delete this object"), "Stored objects: Phone")).indexOf("Lesson"));
		stored(link(lesson(), "Store this lesson"));
		c = run(new Link('0', "0", false, "0d"), "Delete stored objects: Phone");
		assertEquals(-1, texts(run(link(c, "Lesson"), "Delete stored objects: Phone")).indexOf("Lesson"));
		// Once the last object is gone, the folder reads as empty.
		assertEquals("This folder is empty.\n", texts(run(new Link('s', "-", false, "srda"), "Delete stored objects: Phone")));
	}

	@Test
	public void bookmarkListShowsConfEntriesAndOneIsDeleted() {
		assertEquals("Help\nCourses\nEdit bookmarks\n", texts(run(new Link('1', "0", false, "1"), "Bookmarks")));
		ListCanvas edit = run(new Link('1', "", false, "1d"), "Edit bookmarks");
		assertEquals("Help\nCourses\n", texts(edit));
		assertEquals("Courses\n", texts(run(link(edit, "Help"), "Edit bookmarks")));
		assertEquals("Courses\nEdit bookmarks\n", texts(run(new Link('1', "0", false, "1"), "Bookmarks")));
	}

	/** The book box adds the shown page to the bookmarks under the typed name. */
	@Test
	public void bookBoxBookmarksTheShownPage() {
		run(new Link("m", "course/courses.php"), "Courses");
		new Link('x', "book", false, null).detach(m.mainScreen);
		Emulator.waitFor(() -> m.display.getCurrent() instanceof TextBox);
		TextBox box = (TextBox) m.display.getCurrent();
		Emulator.pause();
		Emulator.type("My courses");
		Emulator.command(box, m.okCommand);
		ListCanvas c = run(new Link('1', "0", false, "1"), "Bookmarks");
		assertTrue(texts(c).endsWith("My courses\nEdit bookmarks\n"));
		run(link(c, "My courses"), "Courses");
		c = run(new Link('1', "", false, "1d"), "Edit bookmarks");
		run(link(c, "My courses"), "Edit bookmarks");
	}

	/** Every page is found in its chunk (one each), in any order; a page past the end gives the last one. */
	@Test
	public void loadPageFindsTheChunkOfEveryPage() throws Exception {
		int max = PageStore.maxBufferSize;
		// A buffer size of 1 makes every page its own chunk, so 40 pages give 40 records. The old
		// size is put back at once, so later stores are not split.
		PageStore.maxBufferSize = 1;
		long id = store("chunks", "", 40);
		PageStore.maxBufferSize = max;
		// Unregistering makes readPage load from storage rather than from the open store.
		PageStore.unregister(PageStore.findStore(id));
		CachedPage page = PageStore.readPage(id);
		CacheHolder store = page.task;
		assertEquals(40, store.records.length);
		for (int i = 0; i < 40; i++) {
			// Because 17 and 40 have no common factor, this visits 0..39 once each, out of order:
			// 0, 17, 34, 11, 28, ...
			int p = i * 17 % 40;
			assertEquals("page " + p, new String(((WrappedText) PageStore.loadPage(p, store, page.info, true)[0]).chars));
		}
		// Page 40 is one past the end, and it gives the last page, 39.
		assertEquals("page 39", new String(((WrappedText) PageStore.loadPage(40, store, page.info, true)[0]).chars));
		Settings.removeRecord(id, null);
	}

	/** Names with markup characters list as stored, and a folder opens by its name. */
	@Test
	public void listsNamesAsStoredAndOpensAFolderByName() throws Exception {
		// "&lt;" is kept as literal text in both the title and the type. It must list unchanged,
		// not as "<".
		long a = store("x &lt; y", "R &lt; D", 1);
		long b = store("A & B", "R &lt; D", 1);
		try {
			assertTrue(texts(run(new Link('0', "0", false, "0"), "Stored objects: Phone")).contains("R &lt; D\n"));
			// The folder is opened by its name exactly as stored. Its objects list "A & B" before
			// "x &lt; y".
			assertEquals("A & B\nx &lt; y\n", texts(run(new Link('0', "R &lt; D", false, "0"), "Stored objects: R &lt; D")));
		} finally {
			Settings.removeRecord(a, null);
			Settings.removeRecord(b, null);
		}
	}

	/** A stored page whose capture item was kept without its screen is left like any other. */
	@Test
	public void leavesAStoredItemThatHasNoScreen() throws Exception {
		ContentInfo info = new ContentInfo();
		info.title = "capture";
		info.pageCount = 1;
		PageItemHandler h = (PageItemHandler) ImageCache.getStyle(PageItemHandler.typeId);
		// The PageItem is built with a null screen. Opening the page, and then leaving it for the
		// lesson, must not fail.
		info.entryContents = new byte[][][] { { h.serialize(new PageItem(new int[] { 0, 0, 16, 16 }, "photo", null, null, null, -1, "", "", true, "", false, false, 0, h)) } };
		info.entryIndexes = new int[][] { { PageItemHandler.typeId } };
		info.cache = PageStore.openOrCreate(0, info.title, null);
		PageStore.storeContent(info, null, null);
		run(new Link('s', "capture", false, "s"), "capture");
		lesson();
		Settings.removeRecord(info.cache.recordId, null);
	}

	/** Deleting the shown object leads to its type folder while that holds objects, else to the root. */
	@Test
	public void deleteReturnsToTheNearestFolderLeft() throws Exception {
		long a = store("walk a", "Walk", 1);
		long b = store("walk b", "Walk", 1);
		run(new Link('s', "" + a, false, "sr"), "walk a");
		// ReloadAction(false) deletes the shown object. "walk b" is still in Walk, so that folder
		// is shown.
		ListCanvas c = run(new ReloadAction(false), "Stored objects: Walk");
		assertEquals("walk b\n", texts(c));
		run(new Link('s', "" + b, false, "sr"), "walk b");
		// With Walk now empty, the root is shown instead, and the Walk folder no longer appears in
		// it.
		c = run(new ReloadAction(false), "Stored objects: Phone");
		assertEquals(-1, texts(c).indexOf("Walk"));
	}
}
