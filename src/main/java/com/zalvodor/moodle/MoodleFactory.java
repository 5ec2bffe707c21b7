package com.zalvodor.moodle;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.Listener;
import com.zalvodor.res.ViewState;

/**
 * The place for elements, actions and element types of a particular learning server. This client
 * knows none beyond the general ones, so every question is answered with null.
 */
public class MoodleFactory {
	/**
	 * Always null: this server adds no event items of its own.
	 */
	public static Event createItem(ViewState vs, Listener l, CachedPage page) {
		return null;
	}

	/**
	 * Always null: no result types beyond the general ones are known here.
	 */
	public static ResultView decodeResult(int typeId, byte[][] fields) {
		return null;
	}

	/**
	 * Always null for every type id.
	 */
	public static PageElement createElement(int typeId) {
		return null;
	}
}
