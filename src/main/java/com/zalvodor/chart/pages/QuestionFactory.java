package com.zalvodor.chart.pages;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.Listener;
import com.zalvodor.res.ViewState;

public class QuestionFactory {
	public static Event createQueue(ViewState vs, Listener l, CachedPage p) {
		throw new RuntimeException("unfinished");
	}

	public static Event createQuestion(ViewState vs, Listener l, CachedPage p) {
		throw new RuntimeException("unfinished");
	}

	public static Event createRandom(ViewState vs, Listener l, CachedPage p) {
		throw new RuntimeException("unfinished");
	}

	public static Event createAnswer(ViewState vs, Listener l, CachedPage p) {
		throw new RuntimeException("unfinished");
	}

	public static Event createHint(ViewState vs, Listener l, CachedPage p) {
		throw new RuntimeException("unfinished");
	}

	public static Event createResult(ViewState vs, Listener l, CachedPage p) {
		throw new RuntimeException("unfinished");
	}
}
