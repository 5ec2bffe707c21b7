package com.zalvodor.core.cache.quiz;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.res.IntRef;

/**
 * An entry standing for the variants of a question, with the entry of each variant; the check
 * takes the entry of the variant the quiz state names. (A <rnd> of a page lays out only the
 * variant it chooses, so its entries are plain entries.)
 */
public class EntryWrapper extends Event {
	public Event[] entries = new Event[0];

	public EntryWrapper getFactory() {
		return this;
	}

	/**
	 * The entry passed must be an EntryWrapper and variant an index into its entries, or the cast
	 * or index throws; realIndex is not read.
	 */
	public ParamEntry create(Event entry, IntRef realIndex, int variant) {
		return (ParamEntry) ((EntryWrapper) entry).entries[variant];
	}
}
