/*
 * Paints image elements, runs their actions, stores them, and gives the other element types their
 * select-key test. paint clips the image to its bounds and restores the clip after, and a selected
 * image gets a frame. On the select key an image with an action runs its detach, and commitInput
 * calls its deliver. serialize writes bounds, store index, icon id, action status and action
 * bytes; deserialize reloads the image from the page's store when it has a store index and a page,
 * else from the icon cache.
 */
package com.zalvodor.client.element.style;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.app.nav.CommandHandler;
import com.zalvodor.app.nav.ItemNavigator;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.client.element.items.ImageItem;
import com.zalvodor.config.Settings;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageLoader;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.ResourceHelper;

/**
 * The image element type. An image with an action runs it on the select key; the action is told
 * when the page is shown.
 */
public class ButtonStyle extends PageElement {
	public static int STYLE_ID = 5;

	public int getTypeId() {
		return STYLE_ID;
	}

	public static boolean isSelectKey(int key) {
		// Either of two key codes counts as select; the check, selection and link types use this
		// test too.
		return key == ItemNavigator.keys[0] || key == Settings.keys[0];
	}

	public void paint(Event e, Graphics g, int x, int y, ListCanvas canvas) {
		ImageItem it = (ImageItem) e;
		int[] b = it.bounds;
		if (it.image != null) {
			// The old clip is saved and set back afterwards, so an image larger than its bounds is
			// cut off without limiting later painting.
			int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
			g.clipRect(b[0] + x, b[1] + y, b[2] - b[0], b[3] - b[1]);
			// The image is shifted right by the padding inside its clipped bounds.
			g.drawImage(it.image, b[0] + x + ImageLoader.padding, b[1] + y, Graphics.TOP | Graphics.LEFT);
			g.setClip(cx, cy, cw, ch);
		}
		if (it.selected) {
			g.setColor(DisplayState.selectedBg);
			g.drawRect(b[0] + x, b[1] + y, b[2] - b[0] - 1, b[3] - b[1] - 1);
		}
	}

	public boolean handleKeyPress(Event e, int key, ListCanvas canvas) {
		ImageItem it = (ImageItem) e;
		if (it.action != null && isSelectKey(key)) {
			it.action.detach(canvas);
			return true;
		}
		return false;
	}

	public void commitInput(Event e, ListCanvas canvas) {
		ImageItem it = (ImageItem) e;
		if (it.action != null) {
			it.action.deliver(canvas, e);
		}
	}

	public byte[] serialize(Event e) {
		ImageItem it = (ImageItem) e;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		BaseStore.writeIntArray(it.bounds, out);
		BaseStore.writeInt(it.storeId, out);
		BaseStore.writeInt(it.resId, out);
		// Without an action the status is written as -1, which deserialize reads back as no
		// action.
		BaseStore.writeInt(it.action == null ? -1 : it.action.getStatus(), out);
		BaseStore.writeBytes(it.action == null ? null : it.action.getBytes(), out);
		return bos.toByteArray();
	}

	public Event deserialize(byte[] data, CachedPage page) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		int[] bounds = BaseStore.readIntArray(in);
		int storeId = BaseStore.readInt(in);
		int resId = BaseStore.readInt(in);
		int type = BaseStore.readInt(in);
		byte[] action = BaseStore.readBytes(in);
		Image img = null;
		// The store index wins; with a negative index or no page the icon id is used, and icon 29
		// when that id is also negative.
		if (storeId >= 0 && page != null) {
			img = ImageLoader.createImageFromBytes(page.load(storeId, null), 2);
		} else {
			img = ResourceHelper.getCachedIcon(resId < 0 ? 29 : resId);
		}
		// A non-negative status lets CommandHandler rebuild the action from the status and its
		// bytes.
		ResultView view = type < 0 ? null : CommandHandler.createActionFromBytes(type, action);
		return new ImageItem(bounds, img, storeId, resId, false, view, this);
	}
}
