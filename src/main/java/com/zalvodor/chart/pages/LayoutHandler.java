package com.zalvodor.chart.pages;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ElementFactory;
import com.zalvodor.element.ImageCache;
import com.zalvodor.element.Listener;
import com.zalvodor.res.Handler;
import com.zalvodor.res.ViewState;

/**
 * Builds the content of a container tag (a quiz, a variant, the rows of an ordering question) into
 * a listener of its own: text is wrapped, tags become elements, closing tags are skipped.
 */
public class LayoutHandler implements Handler {
	private CachedPage page;
	private Listener scratch;

	public LayoutHandler(CachedPage page, Listener scratch, Listener node) {
		this.page = page;
		this.scratch = scratch;
	}

	public void onMessage(int arg, Object data) {
		ViewState vs = (ViewState) data;
		// A part with no title is a text run, wrapped into the scratch listener.
		if (vs.title == null) {
			ImageCache.addText(scratch, new String(vs.chars));
		} else if (vs.title.charAt(0) != '/') {
			Event e = ElementFactory.createElement(vs, scratch, page);
			if (e != null) {
				ImageCache.addElement(scratch, e);
			}
		}
	}
}
