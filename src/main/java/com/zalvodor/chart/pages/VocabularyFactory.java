package com.zalvodor.chart.pages;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.Listener;
import com.zalvodor.res.ViewState;

public class VocabularyFactory {
	public static Event create(ViewState vs, Listener l, CachedPage p) {
		throw new RuntimeException("unfinished");
	}
}
