/*
 * Draws a spacer element as one horizontal line through the vertical middle of its bounds, or
 * nothing when it is blank, in the element's colour or the separator colour. It also turns an
 * element into bytes and back: bounds, colour and the blank flag, in that order.
 */
package com.zalvodor.client.element.style;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.client.element.items.SpacerElement;
import com.zalvodor.element.CachedPage;
import com.zalvodor.res.BaseStore;

/**
 * The spacer and rule element type.
 */
public class FrameStyle extends PageElement {
	public static int STYLE_ID = 6;

	public int getTypeId() {
		return STYLE_ID;
	}

	public void paint(Event e, Graphics g, int x, int y, ListCanvas canvas) {
		SpacerElement s = (SpacerElement) e;
		if (!s.blank) {
			int[] b = s.bounds;
			// The bounds hold left, top, right and bottom. For example, {4, 10, 100, 16} at y = 50
			// gives a line at (10 + 16) / 2 + 50 = 63.
			int mid = (b[1] + b[3]) / 2 + y;
			// A negative colour means no colour of its own, so the separator colour is used.
			g.setColor(s.color < 0 ? DisplayState.separatorColor : s.color);
			g.drawLine(b[0] + x, mid, b[2] + x, mid);
		}
	}

	public byte[] serialize(Event e) {
		SpacerElement s = (SpacerElement) e;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		BaseStore.writeIntArray(s.bounds, out);
		BaseStore.writeInt(s.color, out);
		// The flag is written as an int, and only 1 is read back as blank.
		BaseStore.writeInt(s.blank ? 1 : 0, out);
		return bos.toByteArray();
	}

	public Event deserialize(byte[] data, CachedPage page) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		int[] b = BaseStore.readIntArray(in);
		int color = BaseStore.readInt(in);
		boolean blank = BaseStore.readInt(in) == 1;
		// Height and width are rebuilt from the bounds, so {4, 10, 100, 16} gives height 6 and
		// width 96 at (4, 10).
		return new SpacerElement(null, b[3] - b[1], color, b[0], b[1], 0, b[2] - b[0], blank, this);
	}
}
