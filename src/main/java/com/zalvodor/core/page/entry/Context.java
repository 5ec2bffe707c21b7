package com.zalvodor.core.page.entry;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.ui.item.ItemDelegate;

/**
 * An entry that keeps the user's answer as text: empty while nothing is chosen.
 */
public class Context extends Event implements ParamEntry {
	/**
	 * Empty rather than null, so the answer can be compared without a null check.
	 */
	public String userAnswer = "";

	public Context(int[] bounds, boolean selectable, PageElement handler) {
		super(bounds, selectable, handler);
	}

	public ItemDelegate getHandler() {
		// The handler must be an ItemDelegate, or the cast throws.
		return (ItemDelegate) handler;
	}
}
