package com.zalvodor.app.nav.actions;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.ui.ListCanvas;

public class StoreObjectAction extends DisplayTask implements ResultView {
	public static int typeId = 5;

	public StoreObjectAction() {
	}

	public StoreObjectAction(byte[][] fields) {
	}

	public byte[] getBytes() {
		return new byte[0];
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
