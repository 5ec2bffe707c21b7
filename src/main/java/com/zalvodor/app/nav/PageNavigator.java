package com.zalvodor.app.nav;

import com.zalvodor.app.ui.ListCanvas;

/**
 * Runs an action of the application on the shown page.
 */
public class PageNavigator {
	public static void navigateTo(ResultView action, ListCanvas canvas) {
		// Every action starts from detach with the canvas it acts on.
		action.detach(canvas);
	}
}
