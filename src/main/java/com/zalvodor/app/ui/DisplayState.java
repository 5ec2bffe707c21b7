package com.zalvodor.app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.zalvodor.app.element.event.BarEvent;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.ItemNavigator;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageCache;
import com.zalvodor.settings.Link;
import com.zalvodor.ui.item.CommandBar;

/**
 * State of the page view shared by all canvases: sizes and colours, the command bar, and showing,
 * laying out, painting and leaving a page.
 */
public class DisplayState {

	public static boolean active = false;
	public static boolean cacheValid = false;
	public static boolean loading = false;
	public static boolean busy = false;
	public static boolean dirty = false;
	public static boolean useFullIcons = false;

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static int screenWidth = 176;
	public static int maxHeight = 208;
	public static int viewHeight = 180;
	public static int margin = 2;
	public static int originX = 6;
	public static int barTop = 180;
	public static int barMargin = 0;
	public static int horizontalPadding = 2;
	public static int verticalPadding = 2;

	public static int normalBg = 0xFFFFFF;
	public static int normalText = 0x000000;
	public static int selectedBg = 0x3366CC;
	public static int selectedText = 0xFFFFFF;
	public static int separatorColor = 0xB1B6B6;
	public static int highlightColor = 0xBBFFFC;
	public static int defaultLinkColor = 0x0000CC;
	public static int alternateLinkColor = 0x000000;

	public static Link pendingLink = null;
	public static Link queuedLink = null;

	public static CommandBar commandBar;
	public static BarEvent bar;

	/**
	 * Sizes the view for a canvas of w by h pixels; a font, when given, replaces the page font.
	 */
	public static void configure(int w, int h, Font pageFont) {
		if (pageFont != null) {
			font = pageFont;
		}
		screenWidth = w;
		maxHeight = h;
		if (commandBar == null) {
			commandBar = new CommandBar();
			// The bar is built once by its type with no data. Later calls only move it.
			bar = (BarEvent) commandBar.deserialize(null, null);
		}
		// The bar takes the bottom rows. A height of 208 with a 28-pixel bar gives 180 for barTop
		// and viewHeight, the defaults.
		barTop = h - CommandBar.barHeight;
		viewHeight = barTop;
		bar.bounds = new int[] { 0, barTop, w, h };
	}

	/**
	 * Shows a page on a canvas: the old page is left, the current page set of the new one is laid
	 * out, and the anchor, a name or a number, is selected.
	 */
	public static void show(ListCanvas canvas, CachedPage page, String anchor) {
		if (canvas == null || page == null) {
			return;
		}
		// Showing the same page again skips leave, so its items are only committed once more.
		if (canvas.page != null && canvas.page != page) {
			leave(canvas);
		}
		canvas.page = page;
		// A page never laid out has no items yet.
		if (page.pages.length == 0) {
			openPageSet(canvas);
		} else {
			prepare(canvas);
		}
		if (anchor != null) {
			// A name is tried first, and a number only when no name matches.
			int idx = indexOfName(page, anchor);
			// When the shown set lacks the anchor, the first other set whose source has
			// id="anchor" becomes current.
			for (int p = 0; idx < 0 && p < page.sources.length; p++) {
				if (p != page.cursor && page.sources[p].indexOf("id=\"" + anchor + "\"") >= 0) {
					page.cursor = p;
					openPageSet(canvas);
					idx = indexOfName(page, anchor);
				}
			}
			if (idx < 0) {
				// The anchor as an item number counted from 0.
				idx = com.zalvodor.res.StringUtil.parseInt(anchor, -1);
			}
			// An anchor out of range leaves the selection at -1, as prepare set it.
			if (idx >= 0 && idx < page.size()) {
				page.anchorIndex = idx;
				page.selectedIndex = idx;
				showSelected(canvas);
			}
		}
		active = true;
		canvas.repaint();
	}

	private static int indexOfName(CachedPage page, String name) {
		int idx = com.zalvodor.res.StringUtil.indexOf(page.itemNames, name);
		// itemNames and itemIndexes are parallel.
		return idx < 0 ? -1 : page.itemIndexes[idx];
	}

	/**
	 * Lays out the page set at the page cursor and restores the values of its items.
	 */
	public static void openPageSet(ListCanvas canvas) {
		CachedPage page = canvas.page;
		if (page == null) {
			return;
		}
		// Values are kept before page.pages is replaced.
		leave(canvas);
		// A cursor out of range falls back to the first set.
		if (page.cursor < 0 || page.cursor >= page.count()) {
			page.cursor = 0;
		}
		page.pages = ImageCache.layoutPage(page, canvas);
		prepare(canvas);
	}

	/** Shows the laid-out page from its top, with the values of its items restored. */
	private static void prepare(ListCanvas canvas) {
		CachedPage page = canvas.page;
		page.selectedIndex = -1;
		canvas.scrollOffset = 0;
		ItemNavigator.updateVisibleItems(page, canvas);
		if (bar != null) {
			// The bar is restored before the page items.
			commandBar.commitInput(bar, canvas);
		}
		for (int i = 0; i < page.pages.length; i++) {
			if (page.pages[i] != null && page.pages[i].handler != null) {
				page.pages[i].handler.commitInput(page.pages[i], canvas);
			}
		}
	}

	/**
	 * Marks the item at the page's selected index and scrolls it into view.
	 */
	public static void showSelected(ListCanvas canvas) {
		CachedPage page = canvas.page;
		for (int i = 0; i < page.pages.length; i++) {
			if (page.pages[i] != null) {
				// At most one item is marked.
				page.pages[i].selected = i == page.selectedIndex;
			}
		}
		// selectedIndex must lie within page.pages. -1 throws here.
		Event e = page.pages[page.selectedIndex];
		if (e == null) {
			return;
		}
		int top = e.handler.top(e);
		int bottom = e.handler.bottom(e);
		// Scrolls only when the item is not fully in view, then puts its top at the top. With
		// viewHeight 180 and margin 2, 176 pixels are in view.
		if (top + canvas.scrollOffset < 0 || bottom + canvas.scrollOffset > viewHeight - margin * 2) {
			canvas.scrollOffset = -top;
		}
	}

	/** Keeps the values of the shown items, so the page can be shown again with them. */
	private static void leave(ListCanvas canvas) {
		Event[] items = canvas.page.pages;
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null && items[i].handler != null) {
				items[i].handler.revertInput(items[i], canvas);
			}
		}
	}

	/** Leaves the canvas's page and clears the canvas. */
	public static void dispose(ListCanvas canvas) {
		if (canvas == null || canvas.page == null) {
			return;
		}
		leave(canvas);
		canvas.page = null;
		canvas.scrollOffset = 0;
		canvas.repaint();
	}

	/** Lays the page out again in its default view. */
	public static void restoreState(ListCanvas canvas) {
		openPageSet(canvas);
	}

	/** A new navigation drops the link that was waiting to be opened. */
	public static void clearPending() {
		pendingLink = null;
	}

	/**
	 * Maps a key to {group, amount}: group 5 scrolls up, 1 scrolls down, -7 and 7 change the page
	 * set, 0 is no navigation key. The amount grows with the repeats.
	 */
	public static int[] decode(int step, int gameAction, int key, int repeats, int x) {
		// step 10 with 2 repeats gives 30.
		int amount = step * (repeats + 1);
		// A game action or the key set up for it. Indexes 1 to 4 are up, down, left and right.
		if (gameAction == Canvas.UP || key == ItemNavigator.keys[1]) {
			return new int[] { 5, amount };
		}
		if (gameAction == Canvas.DOWN || key == ItemNavigator.keys[2]) {
			return new int[] { 1, amount };
		}
		if (gameAction == Canvas.LEFT || key == ItemNavigator.keys[3]) {
			return new int[] { -7, 0 };
		}
		if (gameAction == Canvas.RIGHT || key == ItemNavigator.keys[4]) {
			return new int[] { 7, 0 };
		}
		return new int[] { 0, 0 };
	}

	/**
	 * Paints the canvas: the items of its page below the scroll offset, a scroll bar when the page
	 * is longer than the view, and the command bar.
	 */
	public static void draw(ListCanvas canvas, Graphics g) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		// The whole canvas is cleared, the bar area included.
		g.setClip(0, 0, w, h);
		g.setColor(normalBg);
		g.fillRect(0, 0, w, h);
		CachedPage page = canvas.page;
		// Compared by reference: any other Font object causes a new layout.
		if (page != null && page.font != font) {
			// the font was changed in the settings: the page is laid out again with it
			page.font = font;
			openPageSet(canvas);
		}
		if (page != null) {
			g.setClip(0, 0, w, viewHeight);
			g.setFont(page.font);
			int bottom = 0;
			for (int i = 0; i < page.pages.length; i++) {
				Event e = page.pages[i];
				if (e == null || e.handler == null) {
					continue;
				}
				// Taken before the visibility test, so hidden items still count for the scroll
				// bar.
				bottom = Math.max(bottom, e.bounds[3]);
				int top = e.bounds[1] + canvas.scrollOffset + margin;
				// Items wholly above or below the view are not painted.
				if (top > viewHeight || e.bounds[3] + canvas.scrollOffset + margin < 0) {
					continue;
				}
				g.setColor(normalText);
				e.handler.paint(e, g, margin, canvas.scrollOffset + margin, canvas);
			}
			if (bottom > viewHeight - margin * 2) {
				// Bar length follows view over content. viewHeight 180 and bottom 356 give 180 *
				// 180 / 360 = 90; scrolled by 180 it starts at 90.
				int barH = viewHeight * viewHeight / (bottom + margin * 2);
				int barY = -canvas.scrollOffset * viewHeight / (bottom + margin * 2);
				g.setColor(separatorColor);
				g.fillRect(w - 2, barY, 2, barH);
			}
			// The full clip again, so the bar below viewHeight can paint.
			g.setClip(0, 0, w, h);
			if (bar != null) {
				commandBar.paint(bar, g, 0, barTop + barMargin, canvas);
			}
		}
	}
}
