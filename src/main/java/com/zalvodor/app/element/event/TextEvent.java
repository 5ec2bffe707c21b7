package com.zalvodor.app.element.event;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import com.zalvodor.app.nav.CommandTask;
import com.zalvodor.app.nav.ScreenListener;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.ui.item.ItemDelegate;
import com.zalvodor.ui.item.TextInputItem;

/**
 * A text field. hint is the field name, columns the width in columns, capacity the longest text,
 * inputMode the TextField constraints and form the number of its form. The editor's OK keeps
 * the typed text.
 */
public class TextEvent extends Event implements ParamEntry, ScreenListener {

	/** Capacity of a field whose page gives no maximum length. */
	public static int defaultCapacity = 255;

	public String text;
	public String hint;
	public int columns;
	public int capacity;
	public int extra;
	public int inputMode;
	public boolean editable;
	public boolean password;
	public int form;
	public String displayText = null;
	public boolean hideFrame = false;

	public TextEvent(int[] bounds, String text, String hint, int columns, int capacity, int extra, int inputMode, boolean editable, boolean password, int form, TextInputItem handler) {
		super(bounds, true, handler);
		this.hint = hint;
		this.columns = columns;
		// A capacity of zero or less falls back to defaultCapacity, so 0 gives 255.
		this.capacity = capacity > 0 ? capacity : defaultCapacity;
		this.extra = extra;
		this.inputMode = inputMode;
		this.editable = editable;
		this.password = password;
		this.form = form;
		// The text is only ever set through the handler, here and when the editor returns.
		handler.setText(this, text);
	}

	public ItemDelegate getHandler() {
		return (ItemDelegate) handler;
	}

	public void showScreen(Displayable d, ListCanvas answers, boolean inScreenSelect) {
		// d must be the TextBox of this field, or the cast throws.
		getHandler().setText(this, ((TextBox) d).getString());
	}

	public void showScreenFrom(Displayable d, ListCanvas answers, boolean b, CommandTask task) {
		// The task changes nothing; the result is the same as showScreen.
		showScreen(d, answers, b);
	}
}
