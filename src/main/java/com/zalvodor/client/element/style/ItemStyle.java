/*
 * Paints a menu as a rounded frame with a title, an optional icon and its links stacked below the
 * title, clipped to the frame. Key presses move the group's current index up or down and repaint.
 * A select key, or a tap that hits a link, goes to that link's own handler. The group, its title
 * and its links are written as nested byte blocks, and read back through the styles registered for
 * text and for type 7.
 */
package com.zalvodor.client.element.style;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.app.nav.ItemNavigator;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.client.element.attribute.TextAttribute;
import com.zalvodor.client.element.item.WrappedText;
import com.zalvodor.client.element.items.Element;
import com.zalvodor.client.element.items.ElementGroup;
import com.zalvodor.config.Settings;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageCache;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.ResourceHelper;

/**
 * The framed menu type (10). Up and down move the selection among its links and leave the menu at
 * its ends; select runs the selected link.
 */
public class ItemStyle extends PageElement {

	public int getTypeId() {
		return 10;
	}

	private static int titleHeight(ElementGroup eg) {
		// The link area starts 2 pixels below the title's height. Painting and pointer hit tests
		// both use this offset.
		return eg.title.bounds[3] - eg.title.bounds[1] + 2;
	}

	public void paint(Event e, Graphics g, int x, int y, ListCanvas canvas) {
		ElementGroup eg = (ElementGroup) e;
		int[] b = eg.bounds;
		g.setColor(DisplayState.separatorColor);
		// Frame width and height come from the bounds, for example {0, 20, 120, 90} gives 120 by
		// 70.
		g.drawRoundRect(b[0] + x, b[1] + y, b[2] - b[0], b[3] - b[1], 8, 8);
		if (eg.iconFlag == 1) {
			g.drawImage(ResourceHelper.getCachedIcon(24), b[0] + x + 2, b[1] + y + 1, Graphics.TOP | Graphics.LEFT);
		}
		eg.title.handler.paint(eg.title, g, x + b[0], y + b[1], canvas);
		// The caller's clip is saved, so the links are cut off at the frame and the original clip
		// is restored after the loop.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(b[0] + x, b[1] + y, b[2] - b[0], b[3] - b[1]);
		// Links are painted at the canvas x, but shifted down to the top of the frame plus the
		// title height.
		int iy = y + b[1] + titleHeight(eg);
		for (int i = 0; i < eg.items.length; i++) {
			// Only the current link is marked selected, and only while the group itself is
			// selected. Each paint recomputes this flag.
			eg.items[i].selected = eg.selected && i == eg.current;
			eg.items[i].handler.paint(eg.items[i], g, x, iy, canvas);
		}
		g.setClip(cx, cy, cw, ch);
	}

	public boolean handleKeyPress(Event e, int key, ListCanvas canvas) {
		ElementGroup eg = (ElementGroup) e;
		if (eg.items.length == 0) {
			return false;
		}
		// Index 2 of either key table counts as down and index 1 as up, so both the navigator's
		// keys and the stored settings keys work.
		boolean down = key == ItemNavigator.keys[2] || key == Settings.keys[2];
		boolean up = key == ItemNavigator.keys[1] || key == Settings.keys[1];
		// At the last link a down press is not handled and returns false, so the caller can move
		// the focus out of the menu.
		if (down && eg.current < eg.items.length - 1) {
			eg.current++;
			canvas.repaint();
			return true;
		}
		if (up && eg.current > 0) {
			eg.current--;
			canvas.repaint();
			return true;
		}
		// Select goes only to the current link. Other keys fall through as unhandled.
		if (ButtonStyle.isSelectKey(key)) {
			return eg.items[eg.current].handler.handleKeyPress(eg.items[eg.current], key, canvas);
		}
		return false;
	}

	/** A tap selects the link under it and runs it. */
	public boolean handlePointer(Event e, int x, int y, ListCanvas canvas, int action) {
		ElementGroup eg = (ElementGroup) e;
		// The pointer y is turned into link coordinates by taking off the frame top and the title
		// height, the same offset used when painting.
		int iy = y - eg.bounds[1] - titleHeight(eg);
		for (int i = 0; i < eg.items.length; i++) {
			if (eg.items[i].handler.contains(eg.items[i], x, iy, canvas)) {
				eg.current = i;
				// The first navigator key is passed so the link acts as if it had been selected
				// with a key.
				return eg.items[i].handler.handleKeyPress(eg.items[i], ItemNavigator.keys[0], canvas);
			}
		}
		return false;
	}

	public void commitInput(Event e, ListCanvas canvas) {
		ElementGroup eg = (ElementGroup) e;
		for (int i = 0; i < eg.items.length; i++) {
			eg.items[i].handler.commitInput(eg.items[i], canvas);
		}
	}

	public byte[] serialize(Event e) {
		ElementGroup eg = (ElementGroup) e;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		// The order of the fields here must match the reads in deserialize.
		BaseStore.writeIntArray(eg.bounds, out);
		BaseStore.writeInt(eg.iconFlag, out);
		BaseStore.writeBytes(eg.title.handler.serialize(eg.title), out);
		BaseStore.writeInt(eg.items.length, out);
		for (int i = 0; i < eg.items.length; i++) {
			BaseStore.writeBytes(eg.items[i].handler.serialize(eg.items[i]), out);
		}
		return bos.toByteArray();
	}

	public Event deserialize(byte[] data, CachedPage page) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		int[] bounds = BaseStore.readIntArray(in);
		int iconFlag = BaseStore.readInt(in);
		WrappedText title = (WrappedText) ImageCache.getStyle(TextAttribute.TYPE).deserialize(BaseStore.readBytes(in), page);
		// A negative count gives an empty menu rather than failing on the array size.
		Element[] items = new Element[Math.max(0, BaseStore.readInt(in))];
		for (int i = 0; i < items.length; i++) {
			// Each link is rebuilt by the style registered under type 7.
			items[i] = (Element) ImageCache.getStyle(7).deserialize(BaseStore.readBytes(in), page);
		}
		return new ElementGroup(items, title, bounds, iconFlag, this);
	}
}
