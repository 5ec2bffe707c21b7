package com.zalvodor.settings;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.CommandHandler;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.res.BaseStore;

/**
 * A link: running it dispatches its mode and target from the canvas it was run on. A link that
 * opens in the next screen shows that screen when it is done.
 */
public class Link extends DisplayTask implements ResultView {
	/**
	 * Returned by getStatus as the type of the stored fields.
	 */
	public static int typeId = 1;

	public char mode;
	public String target;
	public boolean nextScreen;
	public String cmd;
	public ListCanvas canvas;

	public Link(char mode, String target, boolean nextScreen, String cmd) {
		this.mode = mode;
		this.target = target;
		this.nextScreen = nextScreen;
		this.cmd = cmd;
	}

	/** The mode is the command's first letter. */
	public Link(String cmd, String target) {
		// cmd must hold at least one character.
		this(cmd.charAt(0), target, false, cmd);
	}

	public Link(byte[][] fields) {
		// Field order matches getBytes: mode, target, next-screen flag (1 is true), cmd, which may
		// be null.
		this((char) BaseStore.readInt(fields[0]), new String(fields[1]), BaseStore.readInt(fields[2]) == 1, fields[3] == null ? null : new String(fields[3]));
	}

	public byte[] getBytes() {
		return BaseStore.encodeArrays(new byte[][] { BaseStore.writeInt(mode), target.getBytes(), BaseStore.writeInt(nextScreen ? 1 : 0), cmd == null ? null : cmd.getBytes() });
	}

	public int getStatus() {
		return typeId;
	}

	public void detach(ListCanvas canvas) {
		// Kept for execute, which runs later through enter.
		this.canvas = canvas;
		enter(canvas);
	}

	protected void execute() {
		CommandHandler.dispatch(mode, target, canvas, this, this, nextScreen, cmd);
		ClientMidlet m = ClientMidlet.instance;
		// Switches to the midlet's next screen only when dispatch left the return on this same
		// canvas and it is not a popup; any other return display is kept.
		if (nextScreen && returnDisplay != null && returnDisplay == canvas && canvas != null && !canvas.popup) {
			returnDisplay = m.nextScreen;
		}
	}

	public void attach(ListCanvas canvas) {
	}

	public void deliver(ListCanvas canvas, Event event) {
	}

	protected void cleanup() {
	}
}
