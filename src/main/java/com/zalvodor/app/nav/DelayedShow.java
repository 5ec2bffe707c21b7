/*
 * Waits about 100 ms, then sets the task's main display as the app's screen.
 */
package com.zalvodor.app.nav;

class DelayedShow extends Thread {

	private final CommandTask task;

	DelayedShow(CommandTask task) {
		this.task = task;
	}

	public void run() {
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		CommandTask.getAppState(task).setScreen(task.mainDisplay);
	}
}
