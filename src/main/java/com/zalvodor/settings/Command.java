package com.zalvodor.settings;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.ui.menu.MenuCanvas;

/**
 * A menu entry: it closes the menu and runs its action on its page, or on the page the menu was
 * opened over.
 */
public class Command {
	public ResultView link;
	public ListCanvas page;

	public Command(ResultView link, ListCanvas page) {
		this.link = link;
		this.page = page;
	}

	/** An entry without an action, such as the header, does nothing. */
	public void run(MenuCanvas menu) {
		if (link == null) {
			return;
		}
		// Falls back to the menu's page, then to the main screen, so the action always gets a
		// canvas.
		ListCanvas canvas = page != null ? page : menu.currentPage;
		if (canvas == null) {
			canvas = ClientMidlet.instance.mainScreen;
		}
		// Showing the page first closes the menu before the action runs on it.
		ClientMidlet.instance.setScreen(canvas);
		link.detach(canvas);
	}
}
