package com.zalvodor.chart.pages;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.cache.CacheStats;
import com.zalvodor.cache.RecordSync;
import com.zalvodor.chart.tasks.RunJobTask;
import com.zalvodor.config.CacheHolder;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageCache;
import com.zalvodor.element.Listener;
import com.zalvodor.element.MenuBuilder;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.ViewState;

/**
 * The vocabulary element (voc; n = its name, u = the sync target, t = its mode, m server or h
 * URL): the six card boxes of both directions with their card counts, each a button (type v)
 * that trains the box, and a button that syncs the cards with the server. It is the sync action
 * itself: run, it starts a RunJobTask on the store of the page.
 */
public class VocabularyFactory implements ResultView {
	private String target = "";
	private String mode = "m";

	public static Event create(ViewState vs, Listener l, CachedPage p) {
		VocabularyFactory sync = new VocabularyFactory();
		String name = "";
		// The first character of each line is its key; a later line with the same key wins, and
		// other keys are ignored.
		for (int i = 0; i < vs.lines.length; i++) {
			char key = vs.lines[i].charAt(0);
			if (key == 'n')
				name = vs.items[i];
			else if (key == 'u')
				sync.target = vs.items[i];
			else if (key == 't')
				sync.mode = vs.items[i];
		}
		// a training button: "3|box|set|0", cmd 3 moves nothing and shows a card of the box;
		// the card page goes back to this page (url|mode)
		CacheHolder store = CacheStats.getStore(p);
		StringBuffer sb = new StringBuffer();
		// Set 1 (VOC_SET_A) comes first, then set 0, each with boxes 1 to 6.
		for (int set = 1; set >= 0; set--) {
			sb.append(ResourceHelper.getCachedString(set == 1 ? ResourceHelper.VOC_SET_A : ResourceHelper.VOC_SET_B)).append("<br/>");
			for (int box = 1; box <= 6; box++) {
				String label = ResourceHelper.getCachedString(ResourceHelper.VOC_BOX) + " " + box + ": " + RecordSync.countSlots(box, set == 1, store);
				sb.append(MenuBuilder.buttonXml('v', "3|" + box + "|" + set + "|0", name + "<" + p.url + "|" + p.cacheKey, label, null, 'l')).append("<br/>");
			}
		}
		ImageCache.render(sb.toString(), new ImageCache.PageBuilder(p, l), l);
		// The sync item carries this object as its action.
		return MenuBuilder.menuItem(null, "u", "", "", ResourceHelper.getCachedString(ResourceHelper.VOC_SYNC), null, null, -1, -1, l, p, sync, 0);
	}

	/**
	 * Runs the sync job on the store of the page shown in the canvas.
	 */
	public void detach(ListCanvas canvas) {
		new RunJobTask(target, mode, CacheStats.getStore(canvas.page)).start(canvas);
	}

	public void attach(ListCanvas canvas) {
	}

	public void deliver(ListCanvas canvas, Event event) {
	}

	/** The sync action is not kept in stored pages. */
	public byte[] getBytes() {
		return null;
	}

	/**
	 * A stored link writes this status, and a negative status reads back as no action, so a stored
	 * page comes back without the sync action.
	 */
	public int getStatus() {
		return -1;
	}
}
