/*
 * Stores the page set being shown as a stored object, then reports success with an info alert. It
 * lays out every page in turn by moving the page cursor, serializes each element through its
 * handler, and adds up the size from the page set's images and the serialized elements. The shown
 * page set is laid out again before the content is written to PageStore.
 */
package com.zalvodor.app.nav.actions;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.nav.TaskUtil;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.config.PageStore;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ContentInfo;
import com.zalvodor.element.ImageCache;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;

/**
 * Stores the page set being shown as a stored object under its title: each page is laid out and
 * its elements are kept as their types serialize them, with the images of the page set.
 */
public class StoreObjectAction extends DisplayTask implements ResultView {
	public static int typeId = 5;
	private ListCanvas canvas;

	public StoreObjectAction() {
	}

	public StoreObjectAction(byte[][] fields) {
	}

	public byte[] getBytes() {
		return new byte[0];
	}

	public int getStatus() {
		return typeId;
	}

	public void detach(ListCanvas canvas) {
		this.canvas = canvas;
		enter(canvas);
	}

	protected void execute() {
		// An exception from storing shows storeFailedText followed by the page title.
		try {
			// a stored object is kept as it is
			if (canvas.page.info == null)
				store(canvas.page);
			ResourceHelper.showInfo(ResourceHelper.loadString(ResourceHelper.objectStoredText), ResourceHelper.loadString(ResourceHelper.INFO_TITLE), canvas);
		} catch (Exception e) {
			TaskUtil.handleError(this, ResourceHelper.loadString(ResourceHelper.storeFailedText) + canvas.page.title, e);
		}
	}

	private void store(CachedPage page) throws Exception {
		ContentInfo info = new ContentInfo();
		info.title = page.title;
		// source takes the page's cache key.
		info.source = page.cacheKey;
		// a page built on the phone has no address
		if (page.url != null)
			info.location = page.url;
		info.pageCount = page.sources.length;
		info.binaries = page.imageData;
		info.entryContents = new byte[info.pageCount][][];
		info.entryIndexes = new int[info.pageCount][];
		// size starts as the total length of the images; for example, images of 100 and 200 bytes
		// and one serialized element of 30 bytes give 330.
		for (int i = 0; i < info.binaries.length; i++)
			info.size += info.binaries[i].length;
		// The cursor is moved across all pages for the layout below, so the shown position is
		// saved here and restored afterwards.
		int shown = page.cursor;
		for (page.cursor = 0; page.cursor < info.pageCount; page.cursor++) {
			Event[] items = ImageCache.layoutPage(page, canvas);
			byte[][] contents = new byte[0][];
			int[] types = new int[0];
			for (int i = 0; i < items.length; i++) {
				// Only elements with a handler are stored, and contents and types grow together,
				// so index i of one matches index i of the other.
				if (items[i] != null && items[i].handler != null) {
					contents = StringUtil.appendBytes(contents, items[i].handler.serialize(items[i]));
					types = StringUtil.appendInt(types, items[i].handler.getTypeId());
					info.size += contents[contents.length - 1].length;
				}
			}
			info.entryContents[page.cursor] = contents;
			info.entryIndexes[page.cursor] = types;
		}
		page.cursor = shown;
		// The page set at the restored cursor is laid out again and its item values restored
		// before storing starts.
		DisplayState.openPageSet(canvas);
		// The store is opened with the total size and the title before the content is written to
		// it.
		info.cache = PageStore.openOrCreate(info.size, info.title, this);
		PageStore.storeContent(info, this, progressView);
	}

	public void attach(ListCanvas canvas) {
	}

	public void deliver(ListCanvas canvas, Event event) {
	}

	protected void cleanup() {
	}
}
