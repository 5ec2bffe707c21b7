package com.zalvodor.settings;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.res.BaseStore;

/**
 * A settings form's button: a link "settings|key" with the value of its d attribute. When the page
 * is shown it fills the form with the current settings; run, it saves the form.
 */
public class SettingsEvent extends DisplayTask implements ResultView {
	public static int typeId = 6;

	public ListCanvas canvas;
	public String key;
	public String value;
	public int type = -1;
	public String userName;
	public int webFlag = 0;
	public String[] fieldNames;

	public SettingsEvent(String linkName, String linkRef) {
		this.value = linkName;
		// The key is everything after the first '|': "settings|font" gives "font", and a ref
		// without '|' is kept whole.
		this.key = linkRef.substring(linkRef.indexOf('|') + 1);
	}

	public SettingsEvent(byte[][] fields) {
		// Field 0 is the value and may be null; field 1 is the full "settings|key" ref.
		this(fields[0] == null ? null : new String(fields[0]), new String(fields[1]));
	}

	public byte[] getBytes() {
		// The "settings|" prefix is written back, so the constructor strips it again on reading.
		return BaseStore.encodeArrays(new byte[][] { value == null ? null : value.getBytes(), ("settings|" + key).getBytes() });
	}

	public int getStatus() {
		return typeId;
	}

	public void deliver(ListCanvas canvas, Event event) {
		// Called when the page is shown; fills the form from the current settings.
		this.canvas = canvas;
		SettingsHandler.prepareSettings(this, event);
	}

	public void detach(ListCanvas canvas) {
		// Kept for execute, which saves the form.
		this.canvas = canvas;
		enter(canvas);
	}

	public void attach(ListCanvas canvas) {
	}

	protected void execute() {
		SettingsHandler.applySettings(this);
	}

	protected void cleanup() {
	}
}
