package com.zalvodor.app.element.event;

import com.zalvodor.app.element.model.PageElement;

/**
 * One element of a page. Its handler, the singleton of its element type, paints it, takes its keys
 * and stores it; bounds are {left, top, right, bottom} in page coordinates.
 */
public class Event {
	public PageElement handler;
	/**
	 * Always four entries; contains and the size getters read all of them.
	 */
	public int[] bounds = new int[4];
	public boolean selected = false;
	public boolean selectable = false;

	public Event() {
	}

	public Event(boolean selectable, PageElement handler) {
		this.selectable = selectable;
		this.handler = handler;
	}

	public Event(int[] bounds, boolean selectable, PageElement handler) {
		this(selectable, handler);
		// A null bounds keeps the zeroed array, so reads of index 0 to 3 stay valid.
		if (bounds != null) {
			this.bounds = bounds;
		}
	}
}
