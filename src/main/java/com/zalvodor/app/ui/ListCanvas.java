package com.zalvodor.app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.ItemNavigator;
import com.zalvodor.config.ProfileLoader;
import com.zalvodor.config.Settings;
import com.zalvodor.element.CachedPage;

/**
 * The canvas that shows a page: the items of its current page set, scrolled by scrollOffset (zero
 * or negative), and the command bar below them. Keys and taps go to the selected item first, then
 * to the navigation; the '#' key moves the focus to the command bar and back.
 */
public class ListCanvas extends Canvas {
	public CachedPage page;
	public boolean popup = false;
	public int scrollOffset = 0;
	public boolean isRoot;
	public int heightAdjust = 0;

	public ListCanvas(boolean next) {
		// Only the page screen is a root; a next screen is not.
		isRoot = !next;
		setFullScreenMode(false);
		ClientMidlet m = ClientMidlet.instance;
		if (m.homeCommand != null) {
			// Home and back lead from the next screen to the page; the page screen has neither.
			if (next) {
				addCommand(m.homeCommand);
				addCommand(m.backCommand);
			}
			addCommand(m.exportCommand);
			addCommand(m.closeCommand);
		}
		setCommandListener(m);
	}

	/** The device tells the codes of its navigation keys once a canvas is shown. */
	protected void showNotify() {
		// A zero first code means the codes were never read, so they are read once, on the first
		// show.
		if (Settings.keys[0] == 0) {
			Settings.keys = ProfileLoader.getKeyCodes();
		}
	}

	protected void paint(Graphics g) {
		DisplayState.draw(this, g);
	}

	protected void keyPressed(int keyCode) {
		// While the bar has the focus, keys[6] and either up code hand the focus back. Other keys
		// go to the bar, and then to the page navigation if the bar does not take them.
		if (DisplayState.bar.active) {
			if (keyCode == ItemNavigator.keys[6] || keyCode == ItemNavigator.keys[1] || keyCode == Settings.keys[1]) {
				DisplayState.bar.active = false;
			} else if (!DisplayState.commandBar.handleKeyPress(DisplayState.bar, keyCode, this)) {
				ItemNavigator.handlePageKey(keyCode, this);
			}
			repaint();
			// Returning here keeps the key away from the items.
			return;
		}
		if (keyCode == ItemNavigator.keys[6]) {
			DisplayState.bar.active = true;
			repaint();
			return;
		}
		if (!ItemNavigator.handleKey(keyCode, this)) {
			ItemNavigator.handlePageKey(keyCode, this);
		}
	}

	protected void keyRepeated(int keyCode) {
		// Held keys only scroll, and only on a page that has page sets.
		if (!DisplayState.bar.active && page != null && page.pages.length > 0) {
			ItemNavigator.scrollBy(this, getGameAction(keyCode), keyCode, 1, 0);
		}
	}

	protected void pointerPressed(int x, int y) {
		// Taps at or below barTop go to the bar, with y measured from the bar's top.
		if (y >= DisplayState.barTop) {
			DisplayState.commandBar.handlePointer(DisplayState.bar, x, y - DisplayState.barTop, this, 0);
			repaint();
			return;
		}
		DisplayState.bar.active = false;
		// The tap is moved into content coordinates. With scrollOffset -40 and margin 2, y = 100
		// becomes 138.
		ItemNavigator.dispatchKeyPair(x - DisplayState.margin, y - scrollOffset - DisplayState.margin, this);
		repaint();
	}
}
