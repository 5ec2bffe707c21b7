/*
 * Static helpers for the Task life cycle: starting a task on a new thread, stopping or finishing
 * it, reporting errors, growing handler and connection arrays, and driving a DisplayTask's
 * progress view. Shared app state is read through appState, which the stop, finish and error paths
 * dereference.
 */
package com.zalvodor.app.nav;

import javax.microedition.lcdui.Displayable;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.ui.ProgressListener;

public class TaskUtil {

	public static ClientMidlet appState;

	public static void startTask(Task task, Displayable current) {
		task.running = true;
		task.returnDisplay = current;
		task.thread = new Thread(task);
		task.thread.start();
	}

	public static ScreenHandler[] appendItem(ScreenHandler[] array, ScreenHandler item) {
		if (array == null) {
			array = new ScreenHandler[0];
		}
		ScreenHandler[] grown = new ScreenHandler[array.length + 1];
		System.arraycopy(array, 0, grown, 0, array.length);
		grown[array.length] = item;
		return grown;
	}

	/**
	 * A null slot left by removeConnection is reused before the array grows; for example adding c
	 * to [a, null] gives [a, c], while [a, b] gives a new [a, b, c].
	 */
	public static ConnectionHandle[] addConnection(ConnectionHandle[] list, ConnectionHandle conn) {
		if (list == null) {
			list = new ConnectionHandle[0];
		}
		for (int j = 0; j < list.length; j++) {
			if (list[j] == null) {
				list[j] = conn;
				return list;
			}
		}
		ConnectionHandle[] grown = new ConnectionHandle[list.length + 1];
		System.arraycopy(list, 0, grown, 0, list.length);
		grown[list.length] = conn;
		return grown;
	}

	/**
	 * Removal nulls matching slots in place rather than shrinking, so the length stays the same
	 * and the same array is returned.
	 */
	public static ConnectionHandle[] removeConnection(ConnectionHandle[] list, ConnectionHandle conn) {
		if (list == null) {
			list = new ConnectionHandle[0];
		}
		for (int j = 0; j < list.length; j++) {
			if (list[j] != null && list[j].equals(conn)) {
				list[j] = null;
			}
		}
		return list;
	}

	/**
	 * Chooses where to return after an error: the task's return display unless it is the progress
	 * view, else the main screen, else a fresh list canvas.
	 */
	public static void handleError(Task task, String message, Exception e) {
		StringUtil.log(e, message);
		Displayable back = null;
		if (task.returnDisplay != null && !task.returnDisplay.equals(appState.progressView)) {
			back = task.returnDisplay;
		} else if (appState.mainScreen != null) {
			back = appState.mainScreen;
		}
		// The main screen may itself equal the progress view, so the check is repeated after the
		// fallback.
		if (back != null && back.equals(appState.progressView)) {
			back = appState.mainScreen;
		}
		if (back == null) {
			back = new ListCanvas(false);
		}
		// The task is aborted before the error is shown, and its return display is then pointed at
		// the alert.
		task.abort();
		ResourceHelper.showError(message, e, task, back);
		task.returnDisplay = appState.alerts.alert;
	}

	public static void stopTask(Task task) {
		if (!task.running) {
			return;
		}
		task.running = false;
		// The 50 ms pause lets the task thread see running become false before removeFinished
		// runs.
		try {
			Thread.sleep(50);
		} catch (Exception e) {
		}
		appState.removeFinished();
	}

	public static void finishTask(DisplayTask task) {
		if (!task.running) {
			return;
		}
		task.running = false;
		try {
			Thread.sleep(50);
		} catch (Exception e) {
		}
		if (!appState.shuttingDown) {
			task.progressView.show(task.returnDisplay);
		}
		appState.removeFinished();
		ResourceHelper.collectGarbage();
	}

	public static void showProgress(DisplayTask task, String label, String status, int maxValue) {
		ProgressListener pv = task.progressView;
		pv.begin(task.progressEnabled, task);
		// A max of 0 or less switches the view to indeterminate mode instead of setting a range.
		if (maxValue <= 0) {
			pv.setIndeterminate(true);
		} else {
			pv.setMax(maxValue);
		}
		if (status != null) {
			setProgressText(task, status);
		}
		if (label != null) {
			pv.setTitle(label);
		}
		pv.repaint();
		task.progressShown = true;
	}

	public static void setProgressText(DisplayTask task, String text) {
		// Quietly does nothing for a task without a progress view.
		if (task.progressView == null) {
			return;
		}
		task.progressView.setText(text);
		task.progressView.update();
	}
}
