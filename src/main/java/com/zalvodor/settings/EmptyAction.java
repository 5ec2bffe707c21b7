/*
 * A ResultView that does nothing but redraw its page when run.
 */
package com.zalvodor.settings;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.ui.ListCanvas;

/**
 * An action that only returns to its page.
 */
public class EmptyAction implements ResultView {
	public void attach(ListCanvas canvas) {
	}

	public void detach(ListCanvas canvas) {
		// The repaint is the only effect of running it.
		canvas.repaint();
	}

	public void deliver(ListCanvas canvas, Event event) {
	}

	public byte[] getBytes() {
		return new byte[0];
	}

	public int getStatus() {
		return 0;
	}
}
