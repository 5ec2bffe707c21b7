/*
 * Builds, lays out, paints and stores wrapped text. Each row is a line box {left, top, right,
 * bottom}, and each break the char index where that line ends; fit, draw and place change the rows
 * and then set the bounds to their union. paint draws each line's chars from the previous break to
 * its own at the line's left and top. serialize writes the row count, each row, the breaks, the
 * chars as one string, then font face, style, size, color and flags, and deserialize reads them
 * back in that order.
 */
package com.zalvodor.client.element.attribute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.client.element.item.WrappedText;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.Listener;
import com.zalvodor.res.BaseStore;

/**
 * The text element type: it makes text elements from wrapped lines, and paints them line by line.
 */
public class TextAttribute extends PageElement {
	public static int TYPE = 4;

	public int getTypeId() {
		return TYPE;
	}

	public WrappedText createText(int[][] rows, int[] breaks, char[] chars, int flags, Listener l) {
		// Font and color come from the listener at the time the text is made.
		return new WrappedText(rows, breaks, chars, l.font, l.color, flags, this);
	}

	/** Sets the bounds around the line boxes. */
	public void fit(WrappedText t) {
		// The minimums start at MAX_VALUE and the maximums at 0, so the first row sets all four.
		int[] b = { Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0 };
		for (int i = 0; i < t.rows.length; i++) {
			b[0] = Math.min(b[0], t.rows[i][0]);
			b[1] = Math.min(b[1], t.rows[i][1]);
			b[2] = Math.max(b[2], t.rows[i][2]);
			b[3] = Math.max(b[3], t.rows[i][3]);
		}
		if (t.rows.length == 0) {
			// With no rows the start values would remain, so the bounds become {0,0,0,0}.
			b = new int[4];
		}
		t.bounds = b;
	}

	/** The width of the widest line. */
	public int width(WrappedText t) {
		int w = 0;
		for (int i = 0; i < t.rows.length; i++) {
			// A line's width is its right minus its left; with no rows the width is 0.
			w = Math.max(w, t.rows[i][2] - t.rows[i][0]);
		}
		return w;
	}

	/** Lets every line start at indent, within width. */
	public void draw(WrappedText t, int width, int indent) {
		for (int i = 0; i < t.rows.length; i++) {
			int w = t.rows[i][2] - t.rows[i][0];
			// A line starts at indent, but no further right than width minus its own width, and
			// never left of 0: width 100, indent 20 and a 90-wide line give left 10 and right 100.
			t.rows[i][0] = Math.max(0, Math.min(indent, width - w));
			t.rows[i][2] = t.rows[i][0] + w;
		}
		fit(t);
	}

	public void paint(Event e, Graphics g, int x, int y, ListCanvas canvas) {
		WrappedText t = (WrappedText) e;
		g.setFont(t.font);
		// A negative color means the default text color.
		g.setColor(t.color < 0 ? DisplayState.normalText : t.color);
		int start = 0;
		for (int i = 0; i < t.rows.length && i < t.breaks.length; i++) {
			int end = Math.min(t.breaks[i], t.chars.length);
			if (end > start) {
				g.drawChars(t.chars, start, end - start, t.rows[i][0] + x, t.rows[i][1] + y, Graphics.TOP | Graphics.LEFT);
			}
			start = end;
		}
	}

	public void place(Event e, int width, int left) {
		WrappedText t = (WrappedText) e;
		// dx moves every line so the right edge of the bounds lands at width minus left.
		int dx = width - left - t.bounds[2];
		for (int i = 0; i < t.rows.length; i++) {
			t.rows[i][0] += dx;
			t.rows[i][2] += dx;
		}
		fit(t);
	}

	public byte[] serialize(Event e) {
		WrappedText t = (WrappedText) e;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		BaseStore.writeInt(t.rows.length, out);
		for (int i = 0; i < t.rows.length; i++) {
			BaseStore.writeIntArray(t.rows[i], out);
		}
		BaseStore.writeIntArray(t.breaks, out);
		BaseStore.writeString(new String(t.chars), out);
		BaseStore.writeIntArray(new int[] { t.font.getFace(), t.font.getStyle(), t.font.getSize(), t.color, t.flags }, out);
		return bos.toByteArray();
	}

	public Event deserialize(byte[] data, CachedPage page) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// A negative row count is read as no rows.
		int[][] rows = new int[Math.max(0, BaseStore.readInt(in))][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = BaseStore.readIntArray(in);
		}
		int[] breaks = BaseStore.readIntArray(in);
		char[] chars = BaseStore.readString(in).toCharArray();
		int[] f = BaseStore.readIntArray(in);
		// The font is rebuilt from face, style and size with Font.getFont, and the WrappedText
		// constructor refits the bounds.
		return new WrappedText(rows, breaks, chars, Font.getFont(f[0], f[1], f[2]), f[3], f[4], this);
	}
}
