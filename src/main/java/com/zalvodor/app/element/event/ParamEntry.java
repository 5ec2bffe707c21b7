package com.zalvodor.app.element.event;

import com.zalvodor.ui.item.ItemDelegate;

/**
 * A form entry: an element whose value is sent with its form and checked by a quiz.
 */
public interface ParamEntry {
	/**
	 * The element type that paints, edits and stores this entry.
	 */
	ItemDelegate getHandler();
}
