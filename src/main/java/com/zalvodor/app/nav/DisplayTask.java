/*
 * Adds a progress view to Task: entering shows indeterminate progress, and resetting or aborting
 * puts back the return display through that view.
 */
package com.zalvodor.app.nav;

import javax.microedition.lcdui.Displayable;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.ui.ProgressListener;

/**
 * Task that reports progress through the app's progress view, which it takes when constructed.
 */
public abstract class DisplayTask extends Task {

	public ProgressListener progressView;
	public boolean progressEnabled;
	public boolean progressShown;

	public DisplayTask() {
		progressEnabled = true;
		progressShown = false;
		progressView = ClientMidlet.instance.progressView;
	}

	public synchronized void reset() {
		// The base reset runs first, stopping busy items, closing connections and clearing both
		// arrays, before the progress view shows the return display.
		super.reset();
		progressView.show(returnDisplay);
	}

	protected void prepare() {
	}

	protected synchronized void abort() {
		TaskUtil.finishTask(this);
	}

	public void enter(Displayable current) {
		TaskUtil.showProgress(this, null, null, 0);
		super.enter(current);
	}
}
