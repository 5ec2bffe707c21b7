/*
 * Base for background work run on its own thread: run calls prepare then execute, and an escaping
 * exception aborts the task and reports it. The task tracks child handlers and open connections,
 * and reset stops busy children, closes connections, calls cleanup and drops both arrays.
 */
package com.zalvodor.app.nav;

import javax.microedition.lcdui.Displayable;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.res.ResourceHelper;

public abstract class Task implements ScreenHandler, Runnable {

	public boolean running = false;
	public Thread thread;
	public Displayable returnDisplay;
	public ScreenHandler[] items;
	public ConnectionHandle[] connections;

	public Task() {
	}

	public synchronized void reset() {
		running = false;
		if (items != null) {
			synchronized (items) {
				for (int j = 0; j < items.length; j++) {
					if (items[j] != null && items[j].isBusy()) {
						items[j].reset();
					}
				}
			}
		}
		if (connections != null) {
			// Register and unregister also lock this array, and since they may replace it, the
			// task monitor held by reset keeps them out while closing.
			synchronized (connections) {
				for (int j = 0; j < connections.length; j++) {
					if (connections[j] != null) {
						connections[j].close();
					}
				}
			}
		}
		cleanup();
		connections = null;
		items = null;
	}

	protected void prepare() {
	}

	public synchronized void registerConnection(ConnectionHandle handle) {
		if (connections == null) {
			connections = new ConnectionHandle[0];
		}
		synchronized (connections) {
			connections = TaskUtil.addConnection(connections, handle);
		}
	}

	public synchronized void unregisterConnection(ConnectionHandle handle) {
		if (connections == null) {
			return;
		}
		synchronized (connections) {
			connections = TaskUtil.removeConnection(connections, handle);
		}
	}

	public void enter(Displayable current) {
		ResourceHelper.prepareDisplay();
		ClientMidlet.instance.addListenerAndShow(this, current);
	}

	protected abstract void execute();

	protected abstract void cleanup();

	public void run() {
		try {
			prepare();
			execute();
		} catch (final Exception e) {
			abort();
			TaskUtil.handleError(this, getClass().getName(), e);
			return;
		}
		// A task that finished execute still marked running is aborted here; one that cleared
		// running itself skips this.
		if (running) {
			abort();
		}
	}

	protected synchronized void abort() {
		TaskUtil.stopTask(this);
	}

	public boolean isBusy() {
		return running;
	}

	public void setDisplay(Displayable nextDisplay) {
		TaskUtil.startTask(this, nextDisplay);
	}
}
