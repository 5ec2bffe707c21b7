/*
 * Lays out, paints and stores links made of an icon frame and a wrapped label. apply refits the
 * label and sets the link's bounds to the union of frame and label; the Element constructor and
 * place both call it after positions are set. The select key runs the action's detach and
 * commitInput its deliver. serialize nests the frame's and label's own bytes, then the action's
 * status and bytes, then four ints.
 */
package com.zalvodor.client.element.attribute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.app.nav.CommandHandler;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.client.element.item.WrappedText;
import com.zalvodor.client.element.items.Element;
import com.zalvodor.client.element.items.ImageItem;
import com.zalvodor.client.element.style.ButtonStyle;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageCache;
import com.zalvodor.res.BaseStore;

/**
 * The link element type (7): icon and label; the select key runs the link's action.
 */
public class TargetAttribute extends PageElement {

	public int getTypeId() {
		return 7;
	}

	/** Sets the link's bounds around its icon and label after either moved. */
	public void apply(Element e) {
		((TextAttribute) e.text.handler).fit(e.text);
		// The label was refitted just above, so t holds its current line boxes; frame {0,0,16,16}
		// and label {18,2,80,14} give bounds {0,0,80,16}.
		int[] f = e.frame.bounds;
		int[] t = e.text.bounds;
		e.bounds = new int[] { Math.min(f[0], t[0]), Math.min(f[1], t[1]), Math.max(f[2], t[2]), Math.max(f[3], t[3]) };
	}

	public void paint(Event ev, Graphics g, int x, int y, ListCanvas canvas) {
		Element e = (Element) ev;
		int[] b = e.bounds;
		// The background is filled first, so the icon and label are drawn over it.
		if (e.selected) {
			g.setColor(DisplayState.selectedBg);
			g.fillRect(b[0] + x, b[1] + y, b[2] - b[0], b[3] - b[1]);
		}
		e.frame.handler.paint(e.frame, g, x, y, canvas);
		// The divider runs down the frame's right edge for the full height of the link.
		if (e.divided) {
			g.setColor(DisplayState.separatorColor);
			g.drawLine(e.frame.bounds[2] + x, b[1] + y, e.frame.bounds[2] + x, b[3] + y);
		}
		// The label's color is swapped in only for this paint: selectedText when selected, else
		// the link's color, or the default link color when that is negative. It is restored
		// afterwards, so the label keeps its own color.
		int old = e.text.color;
		e.text.color = e.selected ? DisplayState.selectedText : (e.color < 0 ? DisplayState.defaultLinkColor : e.color);
		e.text.handler.paint(e.text, g, x, y, canvas);
		e.text.color = old;
		if (e.button) {
			g.setColor(DisplayState.separatorColor);
			// The button frame is drawn last, with 6-pixel arcs, over icon and label.
			g.drawRoundRect(b[0] + x, b[1] + y, b[2] - b[0] - 1, b[3] - b[1] - 1, 6, 6);
		}
	}

	public boolean handleKeyPress(Event ev, int key, ListCanvas canvas) {
		Element e = (Element) ev;
		// A link without an action takes no keys.
		if (e.action != null && ButtonStyle.isSelectKey(key)) {
			e.action.detach(canvas);
			return true;
		}
		return false;
	}

	public void commitInput(Event ev, ListCanvas canvas) {
		Element e = (Element) ev;
		if (e.action != null) {
			e.action.deliver(canvas, e);
		}
	}

	public void place(Event ev, int width, int left) {
		Element e = (Element) ev;
		// dx moves the link so its right edge lands at width minus left: width 176, left 4 and
		// right edge 100 give dx 72. rows is the label's own row array, so moving it moves the
		// label's lines, and apply then refits label and bounds.
		int dx = width - left - e.bounds[2];
		e.frame.bounds[0] += dx;
		e.frame.bounds[2] += dx;
		for (int i = 0; i < e.rows.length; i++) {
			e.rows[i][0] += dx;
			e.rows[i][2] += dx;
		}
		apply(e);
	}

	public byte[] serialize(Event ev) {
		Element e = (Element) ev;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		BaseStore.writeBytes(e.frame.handler.serialize(e.frame), out);
		BaseStore.writeBytes(e.text.handler.serialize(e.text), out);
		// Without an action the status is written as -1, which deserialize reads back as no
		// action.
		BaseStore.writeInt(e.action == null ? -1 : e.action.getStatus(), out);
		BaseStore.writeBytes(e.action == null ? null : e.action.getBytes(), out);
		BaseStore.writeIntArray(new int[] { e.color, e.button ? 1 : 0, e.divided ? 1 : 0, e.fullWidth ? 1 : 0 }, out);
		return bos.toByteArray();
	}

	public Event deserialize(byte[] data, CachedPage page) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// The frame is read with the image type and the label with the text type, in the order
		// serialize wrote them.
		ImageItem frame = (ImageItem) ImageCache.getStyle(ButtonStyle.STYLE_ID).deserialize(BaseStore.readBytes(in), page);
		WrappedText text = (WrappedText) ImageCache.getStyle(TextAttribute.TYPE).deserialize(BaseStore.readBytes(in), page);
		int type = BaseStore.readInt(in);
		byte[] action = BaseStore.readBytes(in);
		int[] f = BaseStore.readIntArray(in);
		Element e = new Element(frame, text, type < 0 ? null : CommandHandler.createActionFromBytes(type, action), f[0], f[1] == 1, f[2] == 1, this);
		// fullWidth is set after construction, since the constructor takes no value for it.
		e.fullWidth = f[3] == 1;
		return e;
	}
}
