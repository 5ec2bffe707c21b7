package com.zalvodor.client.element.item;

import javax.microedition.lcdui.Font;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.client.element.attribute.TextAttribute;

/**
 * A text broken into lines: rows are the line boxes {x, y, right, bottom} and breaks the index
 * where each line ends.
 */
public class WrappedText extends Event {
	public int[][] rows;
	public int[] breaks;
	public char[] chars;
	public Font font;
	public int color;
	public int flags;

	public WrappedText(int[][] rows, int[] breaks, char[] chars, Font font, int color, int flags, TextAttribute type) {
		super(false, type);
		this.rows = rows;
		this.breaks = breaks;
		this.chars = chars;
		this.font = font;
		this.color = color;
		this.flags = flags;
		// The bounds are fitted from the rows here, so a new text needs no separate fit.
		type.fit(this);
	}
}
