package com.zalvodor.app.element.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.ItemNavigator;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.element.CachedPage;
import com.zalvodor.res.BaseStore;

/**
 * An element type. One instance serves every element of its type: it paints them, takes their keys
 * and taps, restores their state when the page is shown (commitInput), keeps it when the page is
 * left (revertInput) and stores them. The defaults treat an element as a plain box.
 */
public class PageElement {

	public int getTypeId() {
		// -1 marks a type without an id. Stored objects still record it.
		return -1;
	}

	public void paint(Event e, Graphics g, int x, int y, ListCanvas canvas) {
	}

	public boolean handleKeyPress(Event e, int key, ListCanvas canvas) {
		return false;
	}

	/** True when the page point lies on the element. */
	public boolean contains(Event e, int x, int y, ListCanvas canvas) {
		// Edges count as inside, so bounds {0, 0, 10, 10} contain the point (10, 10).
		return x >= e.bounds[0] && x <= e.bounds[2] && y >= e.bounds[1] && y <= e.bounds[3];
	}

	/** A tap works like the select key on the element. */
	public boolean handlePointer(Event e, int x, int y, ListCanvas canvas, int action) {
		// keys[0] is the select key, the first one the key setup asks for.
		return handleKeyPress(e, ItemNavigator.keys[0], canvas);
	}

	public void commitInput(Event e, ListCanvas canvas) {
	}

	public void revertInput(Event e, ListCanvas canvas) {
	}

	public byte[] serialize(Event e) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		// deserialize reads in this order: bounds first, then the flag.
		BaseStore.writeIntArray(e.bounds, out);
		// Only 1 reads back as selectable.
		BaseStore.writeInt(e.selectable ? 1 : 0, out);
		return bos.toByteArray();
	}

	public Event deserialize(byte[] data, CachedPage page) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		int[] bounds = BaseStore.readIntArray(in);
		return new Event(bounds, BaseStore.readInt(in) == 1, this);
	}

	public int getItemWidth(Event e) {
		return e.bounds[2] - e.bounds[0];
	}

	public int getItemHeight(Event e) {
		return e.bounds[3] - e.bounds[1];
	}

	public int top(Event e) {
		return e.bounds[1];
	}

	public int bottom(Event e) {
		return e.bounds[3];
	}

	/** Moves the element sideways so that its right edge lies left pixels inside width. */
	public void place(Event e, int width, int left) {
		int w = getItemWidth(e);
		// Width and vertical bounds are kept. With width 176, left 6 and a 40-pixel element, right
		// becomes 170 and left 130.
		e.bounds[2] = width - left;
		e.bounds[0] = e.bounds[2] - w;
	}
}
