package com.zalvodor.moodle;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.ui.ProgressListener;

/**
 * Start-up steps of a particular learning server. The servers this client talks to need none
 * beyond the general start-up, so both steps leave everything as it is.
 */
public class MoodleStartup {
	/**
	 * Does nothing; there is no first-run setup beyond the general one.
	 */
	public static void setupFirstRun(ClientMidlet midlet, ProgressListener progress) {
	}

	/**
	 * Does nothing on each start either.
	 */
	public static void startup(ClientMidlet midlet, ProgressListener progress) {
	}
}
