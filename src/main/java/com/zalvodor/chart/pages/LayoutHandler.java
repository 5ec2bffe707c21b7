package com.zalvodor.chart.pages;

import com.zalvodor.element.CachedPage;
import com.zalvodor.element.Listener;
import com.zalvodor.res.Handler;

public class LayoutHandler implements Handler {
	public LayoutHandler(CachedPage page, Listener scratch, Listener node) {
	}

	public void onMessage(int arg, Object data) {
		throw new RuntimeException("unfinished");
	}
}
