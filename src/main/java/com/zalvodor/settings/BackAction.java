/*
 * A ResultView whose run step goes back from its page, storing no fields.
 */
package com.zalvodor.settings;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.ui.ListCanvas;

/**
 * An action that goes back, as the back command does.
 */
public class BackAction implements ResultView {
	public void attach(ListCanvas canvas) {
	}

	public void detach(ListCanvas canvas) {
		// Hands the midlet's own back command to its command handler, with the canvas as the
		// source screen.
		ClientMidlet m = ClientMidlet.instance;
		m.commandAction(m.backCommand, canvas);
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
