/*
 * Captures the five navigation keys on a full-screen canvas, one per key press, in the order
 * select, up, down, left, right. detach starts the run, and each press advances step until the
 * fifth key saves the codes and goes back to the canvas.
 */
package com.zalvodor.app.nav.actions;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.ui.ProgressListener;
import com.zalvodor.config.Settings;
import com.zalvodor.res.ResourceHelper;

/**
 * The key setup: asks in turn for the keys of select, up, down, left and right and keeps them as
 * the key codes of the application.
 */
public class KeysAction {
	public ProgressListener progressView;
	private ListCanvas canvas;
	private int step = 0;
	private int[] codes;

	public KeysAction(boolean keep) {
	}

	private final Canvas screen = new Canvas() {
		protected void paint(Graphics g) {
			g.setColor(DisplayState.normalBg);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(DisplayState.normalText);
			g.drawString(ResourceHelper.getCachedString(ResourceHelper.keysPromptText), getWidth() / 2, getHeight() / 3, Graphics.HCENTER | Graphics.TOP);
			// The key name shown is the string resource numbered keyNameText plus step.
			g.drawString(ResourceHelper.getCachedString(ResourceHelper.keyNameText + step), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
		}

		protected void keyPressed(int keyCode) {
			codes[step] = keyCode;
			// Steps 0 to 3 only record the code and prompt for the next key, so nothing is saved
			// until the fifth key.
			if (step + 1 < 5) {
				step++;
				repaint();
				return;
			}
			Settings.keys = codes;
			Settings.save();
			ClientMidlet.instance.setScreen(canvas);
		}
	};

	public void detach(ListCanvas canvas) {
		this.canvas = canvas;
		step = 0;
		// Working on a copy keeps Settings.keys as it was while the run is still going.
		codes = new int[Settings.keys.length];
		System.arraycopy(Settings.keys, 0, codes, 0, codes.length);
		ClientMidlet.instance.setScreen(screen);
	}
}
