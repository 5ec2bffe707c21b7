package com.zalvodor.app.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

/**
 * The error and info alerts, each built once and reused, and the screen to return to when the
 * shown alert is closed.
 */
public class AlertState {
	public Alert alert;
	public Alert infoAlert;
	/**
	 * The screen shown again when the alert closes.
	 */
	public Displayable returnTo;
}
