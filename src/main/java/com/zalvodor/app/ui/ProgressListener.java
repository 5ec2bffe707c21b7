package com.zalvodor.app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.DisplayTask;

/**
 * The shared progress screen of the running task: a title, a status text, an icon and a bar that
 * fills up to its maximum, or runs without end while the maximum is unknown. A task that may be
 * cancelled gets a cancel command on it.
 */
public class ProgressListener extends Canvas implements CommandListener {
	private String title = "";
	private String text = "";
	private Image icon;
	private int max = 0;
	private int value = 0;
	private int step = 0;
	private boolean indeterminate = true;
	private DisplayTask task;

	public ProgressListener() {
		setCommandListener(this);
	}

	/** Starts showing the progress of a task; a cancellable task gets the cancel command. */
	public void begin(boolean cancellable, DisplayTask task) {
		this.task = task;
		// The flag is cleared so that show() holds back only for alerts raised after this begin.
		ClientMidlet.instance.alertShown = false;
		reset();
		Command cancel = ClientMidlet.instance.cancelCommand;
		if (cancel != null) {
			// Cancel is removed first, so it is never added twice and a task that cannot be
			// cancelled does not keep it from the previous task.
			removeCommand(cancel);
			if (cancellable) {
				addCommand(cancel);
			}
		}
		showOn(null);
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
		update();
	}

	public void setMax(int max) {
		this.max = max;
		this.value = 0;
		// A max of zero or less switches to the endless bar, and value starts again at 0.
		this.indeterminate = max <= 0;
		update();
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
		update();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		update();
	}

	public void setIcon(Image icon) {
		this.icon = icon;
		update();
	}

	public void setProgress(int value) {
		this.value = value;
		update();
	}

	public void setStep(int step) {
		this.step = step;
		update();
	}

	public void advance(int n) {
		value += n;
		step++;
		update();
	}

	public void start() {
		value = 0;
		step = 0;
		update();
	}

	public void finish() {
		value = max;
		update();
	}

	/**
	 * Leaves the icon and the task as they are, and does not repaint.
	 */
	public void reset() {
		title = "";
		text = "";
		max = 0;
		value = 0;
		step = 0;
		indeterminate = true;
	}

	public void update() {
		repaint();
	}

	/** Ends the progress and shows the given screen, if any; an alert the task showed stays until its OK. */
	public void show(Displayable d) {
		ClientMidlet m = ClientMidlet.instance;
		// While the task's alert is up and will return here, d becomes the alert's return screen
		// instead of being shown now. A null d leaves the progress screen up.
		if (m.alertShown && m.alerts.returnTo == this) {
			m.alerts.returnTo = d;
		} else if (d != null && !m.shuttingDown && !m.alertShown) {
			m.display.setCurrent(d);
		}
	}

	/** Shows the progress screen now; d is the screen it stands in front of. */
	public void showOn(Displayable d) {
		ClientMidlet m = ClientMidlet.instance;
		// Shown only if not already current, so repeated calls do nothing.
		if (m.display != null && !m.shuttingDown && m.display.getCurrent() != this) {
			m.display.setCurrent(this);
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (task != null && c.equals(ClientMidlet.instance.cancelCommand)) {
			// Cancel only resets the task; the screen stays until the task shows another one.
			task.reset();
		}
	}

	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		g.setFont(f);
		g.setColor(0x000000);
		int y = h / 3;
		if (icon != null) {
			g.drawImage(icon, w / 2, y, Graphics.HCENTER | Graphics.BOTTOM);
		}
		g.drawString(title, w / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text, w / 2, y + 6 + f.getHeight(), Graphics.HCENTER | Graphics.TOP);
		int barY = y + 10 + 2 * f.getHeight();
		int barW = w - 20;
		g.drawRect(10, barY, barW, 8);
		g.setColor(DisplayState.selectedBg);
		if (indeterminate || max <= 0) {
			// The endless bar is a 20 px block moving 7 px per step and wrapping. With barW 220
			// and step 30, pos = 210 % 200 = 10. Math.max keeps the modulus at 1 or more.
			int pos = (step * 7) % Math.max(1, barW - 20);
			g.fillRect(11 + pos, barY + 1, 20, 7);
		} else {
			// The fill is proportional and capped at barW - 1. With barW 220, value 50 and max
			// 200, it is 219 * 50 / 200 = 54.
			g.fillRect(11, barY + 1, Math.min(barW - 1, (barW - 1) * value / max), 7);
		}
	}
}
