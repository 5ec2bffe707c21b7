package com.zalvodor.element;

import java.io.InputStreamReader;

import javax.microedition.lcdui.Font;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.ui.DisplayState;

/**
 * The layout cursor of a page being built. Elements flow from left to right: x and y are the
 * cursor, left the line start and width the right edge; lineHeight is the height of the current
 * line. It also carries the source being read, the elements built so far and the open form.
 */
public class Listener {

	/** Space kept below the last text line of a wrapped text. */
	public static int lineGap = 0;

	public int x;
	public int y;
	public int left;
	public int width;
	public int lineHeight;
	public int align;
	public int flags;
	public int color = -1;
	public int style;
	public Font font = DisplayState.font;
	public String styleKey;
	public int mode;
	public int offsetY;

	public Event[] elements = new Event[0];
	public String[] images = new String[0];
	public Object attributes;

	// the open form: its number and its hidden fields
	public int depth;
	public String[] keys = new String[0];
	public String[] values = new String[0];

	public CachedPage page;
	public DisplayTask display;
	public InputStreamReader reader;

	// the source being read and the read position in it
	public char[] source = new char[0];
	public int pos;

	public int level;
	public int minY;
	public int lineOffset;
	public int nextId;
	public int contentHeight;
	public Object[] commands;

	/** Starts laying out for a page, built by a task. */
	public void init(CachedPage page, DisplayTask display) {
		this.page = page;
		this.display = display;
		if (page != null) {
			this.font = page.font;
			this.images = page.images;
		}
		// x starts at left, which init leaves unchanged.
		x = left;
		y = 0;
		lineHeight = 0;
		elements = new Event[0];
	}

	/** Where text starts on the line at y. */
	public int startX(int y) {
		// Only the cursor's own line starts at x; any other line starts at left.
		return y == this.y ? x : left;
	}

	/** The height of the line at y once something of height h is on it. */
	public int lineHeightFor(int y, int h) {
		// For another line the height is just h, while the current line keeps the height of its
		// tallest element.
		if (y != this.y) {
			return h;
		}
		if (h > lineHeight) {
			lineHeight = h;
		}
		return lineHeight;
	}

	/** The height of a line of text. */
	public int lineAdvance() {
		return font.getHeight();
	}

	public void shiftX(int d) {
		x = left + d;
	}

	/** Ends the line, at least h high, and starts the next one. */
	public void newLine(int h) {
		// The line advances by its tallest element or by h, whichever is larger; lineHeight 12 and
		// h 16 move y by 16.
		y += Math.max(lineHeight, h);
		x = left;
		lineHeight = 0;
		if (y > contentHeight) {
			contentHeight = y;
		}
	}

	/** Moves down to the next text line. */
	public void moveY(int d) {
		// Unlike newLine, this leaves x and lineHeight as they are.
		y += d + TextWrapper.lineSpacing;
	}
}
