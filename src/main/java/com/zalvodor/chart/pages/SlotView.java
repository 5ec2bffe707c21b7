package com.zalvodor.chart.pages;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.DataBuffer;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.cache.CacheStats;
import com.zalvodor.cache.RecordSync;
import com.zalvodor.chart.tasks.ApplyTask;
import com.zalvodor.chart.tasks.MoveItemTask;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageCache;
import com.zalvodor.element.MenuBuilder;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;

/**
 * Shows a card of a vocabulary box in the next screen: its question side with a button that turns
 * it (show), or both sides with the buttons known and not known (apply). The first set asks the
 * front of a card, the second its back; the sides are page markup. The card page keeps the store
 * of the page the task ran on, and goes back (path = url|mode) to the page of the boxes.
 */
public class SlotView {
	/**
	 * Both sides, then the known (cmd 1) and not known (cmd 2) buttons.
	 */
	public static void apply(int box, boolean set, int card, String name, String path, ApplyTask task) {
		String[] sides = sides(box, set, card, task);
		showCard(sides[0] + "<br/>" + sides[1] + "<br/>" + button(1, ResourceHelper.VOC_KNOWN, box, set, card, name, path) + button(2, ResourceHelper.VOC_UNKNOWN, box, set, card, name, path), name, path, task);
	}

	/**
	 * Only the question side, with the turn button (cmd 0).
	 */
	public static void show(int box, boolean set, int card, String name, String path, MoveItemTask task) {
		String[] sides = sides(box, set, card, task);
		showCard(sides[0] + "<br/>" + button(0, ResourceHelper.VOC_TURN, box, set, card, name, path), name, path, task);
	}

	private static String[] sides(int box, boolean set, int card, DisplayTask task) {
		String[] s = RecordSync.getRecordStrings(box, card, set, CacheStats.getStore(((ListCanvas) task.returnDisplay).page));
		// The second set swaps the stored sides, so sides[0] is always the question: {front, back}
		// becomes {back, front}.
		return set ? s : new String[] { s[1], s[0] };
	}

	private static String button(int cmd, int label, int box, boolean set, int card, String name, String path) {
		// The payload is cmd|box|set|card: cmd 1, box 3, set true and card 5 give "1|3|1|5".
		return MenuBuilder.buttonXml('v', cmd + "|" + box + "|" + (set ? 1 : 0) + "|" + card, name + "<" + path, ResourceHelper.getCachedString(label), null, 'l') + "<br/>";
	}

	private static void showCard(String body, String name, String path, DisplayTask task) {
		ClientMidlet m = ClientMidlet.instance;
		CachedPage page = new CachedPage();
		// Reads the same store that sides reads, so the buttons act on the cards shown.
		page.defaultHolder = CacheStats.getStore(((ListCanvas) task.returnDisplay).page);
		// Only name and path are escaped, as attribute values; the body stays markup.
		String doc = "<ps t=\"" + StringUtil.escape(name) + "\" back=\"" + StringUtil.escape(path) + "\"><pa>" + body + "</pa></ps>";
		DisplayState.show(m.nextScreen, ImageCache.buildPage(new DataBuffer(StringUtil.toBytes(doc)), "#", null, m.nextScreen, task, page, null, null), null);
	}
}
