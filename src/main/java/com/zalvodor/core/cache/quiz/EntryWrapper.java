package com.zalvodor.core.cache.quiz;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.res.IntRef;

public class EntryWrapper extends Event {
	public EntryWrapper getFactory() {
		return this;
	}

	public ParamEntry create(Event entry, IntRef realIndex, int variant) {
		throw new RuntimeException("unfinished");
	}
}
