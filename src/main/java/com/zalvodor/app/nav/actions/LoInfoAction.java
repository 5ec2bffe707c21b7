/*
 * Builds a small page describing the shown page's stored object, or saying that it is not stored,
 * and parses it into the next screen.
 */
package com.zalvodor.app.nav.actions;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.CommandHandler;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.element.ContentInfo;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;

/**
 * Shows the info of the stored object being shown in the next screen: its type, pages, size and
 * where it came from.
 */
public class LoInfoAction extends DisplayTask implements ResultView {
	public static int typeId = 13;

	private ListCanvas canvas;

	public LoInfoAction() {
	}

	public LoInfoAction(byte[][] fields) {
	}

	public byte[] getBytes() {
		return new byte[0];
	}

	public int getStatus() {
		return typeId;
	}

	public void detach(ListCanvas canvas) {
		this.canvas = canvas;
		enter(canvas);
	}

	/**
	 * Each value is escaped and placed in order into the five '$' marks of objectInfoText.
	 */
	protected void execute() {
		ContentInfo info = canvas.page.info;
		String text = ResourceHelper.loadString(ResourceHelper.notStoredText);
		if (info != null) {
			// The fields go in this order: type, page count, formatted size, source and location.
			String[] values = { info.typeName, "" + info.pageCount, StringUtil.formatSize(info.size), info.source, info.location };
			for (int i = 0; i < values.length; i++)
				values[i] = StringUtil.escapeXml(values[i]);
			text = ResourceHelper.formatString(ResourceHelper.objectInfoText, new char[] { '$', '$', '$', '$', '$' }, values);
		}
		// titled apart from the object, which storing this page would otherwise replace
		String title = ResourceHelper.loadString(ResourceHelper.INFO_TITLE) + ": " + canvas.page.title;
		// The title is escaped because it becomes an attribute of the generated markup.
		String doc = "<ps t=\"" + StringUtil.escapeXml(title) + "\"><pa>" + text + "</pa></ps>";
		ListCanvas next = ClientMidlet.instance.nextScreen;
		CommandHandler.parseDocument(next, new InputStreamReader(new ByteArrayInputStream(doc.getBytes())), "#", null, this, null);
		// The parsed next screen is set as the display to return to once the task ends.
		returnDisplay = next;
	}

	public void attach(ListCanvas canvas) {
	}

	public void deliver(ListCanvas canvas, Event event) {
	}

	protected void cleanup() {
	}
}
