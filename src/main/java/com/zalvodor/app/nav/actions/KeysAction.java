package com.zalvodor.app.nav.actions;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.config.Settings;

/**
 * The key setup: asks in turn for the keys of select, up, down, left and right and keeps them as
 * the key codes of the application.
 */
public class KeysAction extends DisplayTask implements ResultView {
	public static String[] names = { "Select", "Up", "Down", "Left", "Right" };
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
			g.drawString("Press the key for:", getWidth() / 2, getHeight() / 3, Graphics.HCENTER | Graphics.TOP);
			g.drawString(names[step], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
		}

		protected void keyPressed(int keyCode) {
			codes[step] = keyCode;
			if (step + 1 < names.length) {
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
		codes = new int[Settings.keys.length];
		System.arraycopy(Settings.keys, 0, codes, 0, codes.length);
		progressView = null;
		ClientMidlet.instance.setScreen(screen);
	}

	protected void execute() {
	}

	protected void cleanup() {
	}

	public void attach(ListCanvas canvas) {
	}

	public void deliver(ListCanvas canvas, Event event) {
	}

	public byte[] getBytes() {
		return new byte[0];
	}

	public int getStatus() {
		return 0;
	}
}
