/*
 * Switches the app's screen between a main and an alternate display and answers OK, select and
 * cancel on the main one. Running shows one display; a handled command swaps back to the other,
 * with commandEnabled choosing which way round, and the ScreenListener hears of OK and select
 * first.
 */
package com.zalvodor.app.nav;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.ui.ListCanvas;

public class CommandTask extends Task implements CommandListener {

	/**
	 * True: execute shows the main display and commands return to the alternate; false reverses
	 * both.
	 */
	private boolean commandEnabled = false;
	private ListCanvas infoPanel;
	public Displayable mainDisplay;
	public Displayable altDisplay;
	private ClientMidlet appState = ClientMidlet.instance;
	private ScreenListener listener;

	public CommandTask(Displayable main, Displayable altMain, ListCanvas panel, boolean commandEnabled, ScreenListener listener) {
		this.commandEnabled = commandEnabled;
		altDisplay = altMain;
		infoPanel = panel;
		mainDisplay = main;
		this.listener = listener;
		if (commandEnabled) {
			main.setCommandListener(this);
		}
	}

	protected void execute() {

		if (commandEnabled) {
			appState.setScreen(mainDisplay);
		} else {
			appState.setScreen(altDisplay);
			if (infoPanel != null) {
				infoPanel.repaint();
			}
		}
	}

	/**
	 * Shows the main display from a separate thread after a short pause instead of at once.
	 */
	public void scheduleShow() {
		new DelayedShow(this).start();
	}

	protected void abort() {
		running = false;
		appState.removeFinished();
	}

	protected void cleanup() {
	}

	/**
	 * Cancel goes back without telling the listener; other commands than OK, select and cancel are
	 * ignored.
	 */
	public void commandAction(Command cmd, Displayable d) {
		if (cmd.equals(appState.okCommand)) {
			listener.showScreen(mainDisplay, infoPanel, commandEnabled);
			restoreDisplay();
			return;
		}
		if (cmd.equals(appState.selectCommand)) {
			listener.showScreenFrom(mainDisplay, infoPanel, commandEnabled, this);
			// During shutdown the screen is left as the listener set it.
			if (!appState.shuttingDown) {
				restoreDisplay();
			}
			return;
		}
		if (cmd.equals(appState.cancelCommand)) {
			restoreDisplay();
		}
	}

	private void restoreDisplay() {
		if (commandEnabled) {
			appState.setScreen(altDisplay);
			if (infoPanel != null) {
				infoPanel.repaint();
			}
		} else {
			appState.setScreen(mainDisplay);
		}
	}

	/**
	 * Lets DelayedShow, in the same package, reach the private app state.
	 */
	static ClientMidlet getAppState(CommandTask task) {
		return task.appState;
	}
}
