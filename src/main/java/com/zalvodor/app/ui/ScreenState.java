package com.zalvodor.app.ui;

import javax.microedition.lcdui.Form;

/**
 * A form screen; only one is open at a time, and an open one is closed before the next is shown.
 */
public class ScreenState extends Form {
	public ScreenState(String title) {
		super(title);
	}

	/**
	 * Removes all items; the form itself can be filled again.
	 */
	public void close() {
		deleteAll();
	}
}
