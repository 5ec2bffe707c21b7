package com.zalvodor.settings;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.res.BaseStore;

/**
 * Downloads an object from the server and stores it on the phone.
 */
public class Transport extends DisplayTask implements ResultView {
	public static int typeId = 12;
	public String param;
	public String target;
	public String kind;
	public boolean show;
	public ListCanvas canvas;

	public Transport(String param, String target, String kind, boolean show) {
		this.param = param;
		this.target = target;
		this.kind = kind;
		this.show = show;
	}

	public Transport(byte[][] fields) {
		this(new String(fields[0]), new String(fields[1]), new String(fields[2]), BaseStore.readInt(fields[3]) == 1);
	}

	public byte[] getBytes() {
		return BaseStore.encodeArrays(new byte[][] { param.getBytes(), target.getBytes(), kind.getBytes(), BaseStore.writeInt(show ? 1 : 0) });
	}

	public int getStatus() {
		return typeId;
	}

	public void detach(ListCanvas canvas) {
		throw new RuntimeException("unfinished");
	}

	protected void execute() {
		throw new RuntimeException("unfinished");
	}

	public void attach(ListCanvas canvas) {
	}

	public void deliver(ListCanvas canvas, Event event) {
	}

	protected void cleanup() {
	}
}
