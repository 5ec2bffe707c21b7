package com.zalvodor.app.nav.actions;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import com.zalvodor.app.nav.CommandHandler;
import com.zalvodor.app.nav.CommandTask;
import com.zalvodor.app.nav.ScreenListener;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.res.StringUtil;
import com.zalvodor.settings.Link;

/**
 * Takes the text of a text box: "num" jumps to the item of that number on the page, counted from
 * 1 as the box offers it, "book" adds the page to the bookmarks under the text.
 */
public class TextInputAction implements ScreenListener {
	private ListCanvas resume;
	private String filterCmd;
	private Object arg;

	public TextInputAction(ListCanvas resume, String filterCmd, Object arg) {
		this.resume = resume;
		this.filterCmd = filterCmd;
		this.arg = arg;
	}

	public void showScreen(Displayable d, ListCanvas answers, boolean inScreenSelect) {
		String text = ((TextBox) d).getString();
		// The command must be "num" or "book"; any other does nothing.
		if (filterCmd.compareTo("num") == 0) {
			// Counted from 1 by the user, from 0 here: "3" goes to item 2. Text that is no number
			// gives 0 and is sent as -1.
			new Link('n', String.valueOf(StringUtil.parseIntOr(text, 0) - 1), false, "n").detach(resume);
		} else if (filterCmd.compareTo("book") == 0 && resume.page != null) {
			CommandHandler.addBookmark(resume.page, text);
		}
	}

	public void showScreenFrom(Displayable d, ListCanvas answers, boolean inScreenSelect, CommandTask task) {
		showScreen(d, answers, inScreenSelect);
	}
}
