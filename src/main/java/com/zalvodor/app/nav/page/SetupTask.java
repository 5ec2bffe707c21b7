package com.zalvodor.app.nav.page;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.CommandHandler;
import com.zalvodor.app.nav.DisplayTask;

/**
 * The first start: the user data of the profile is taken in, then the start page opens, or, when
 * asked for, the user data form of the settings page.
 */
public class SetupTask extends DisplayTask {
	private boolean showIndex;

	public SetupTask(boolean showIndex) {
		this.showIndex = showIndex;
	}

	protected void execute() {
		ClientMidlet midlet = ClientMidlet.instance;
		// showIndex opens the start page, otherwise the settings page.
		CommandHandler.dispatch('y', showIndex ? "index.xml" : "einstellungen.xml", midlet.mainScreen, this, null, false, null);
		// The main screen is shown once the task ends.
		returnDisplay = midlet.mainScreen;
	}

	protected void cleanup() {
	}
}
