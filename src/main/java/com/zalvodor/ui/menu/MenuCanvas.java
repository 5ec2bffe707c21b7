package com.zalvodor.ui.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.ItemNavigator;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.ui.ScreenState;
import com.zalvodor.settings.Command;

/**
 * The overlay main menu. Its items live in parallel arrays indexed alike; ViewHelper builds,
 * paints and drives it.
 */
public class MenuCanvas extends Canvas {
	public Font font;
	public int[][] rows = new int[0][];
	public boolean[] enabled;
	public int[] imageIds;
	public int[] focusedImageIds;
	public Image[] images;
	public Image[] focusedImages;
	public String[] labels;
	public Command[] commands;
	public int itemWidth;
	public ListCanvas currentPage;
	public ScreenState pages;
	/**
	 * renderedIndex starts at -2, unequal to every selectedIndex including -1.
	 */
	public int selectedIndex = -1;
	public int renderedIndex = -2;
	public Image currentImage;
	public int[] previewBounds = new int[4];
	public int[][] leftHits = new int[0][];
	public int[][] rightHits = new int[0][];
	public int[][] lowerHits = new int[0][];

	protected void paint(Graphics g) {
		// All painting is done by ViewHelper.
		ViewHelper.paintMenu(g);
	}

	/** The back key closes the menu over its page; every other key goes to the menu. */
	protected void keyPressed(int keyCode) {
		// Without a page to return to, the back key also goes to the menu.
		if (keyCode == ItemNavigator.keys[7] && currentPage != null) {
			ClientMidlet.instance.setScreen(currentPage);
			return;
		}
		ViewHelper.handleKey(keyCode, this);
	}

	protected void pointerPressed(int x, int y) {
		ViewHelper.handlePointer(x, y, this);
	}
}
