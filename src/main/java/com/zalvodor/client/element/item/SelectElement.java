package com.zalvodor.client.element.item;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.client.element.attribute.ExtendedAttribute;
import com.zalvodor.core.page.entry.Context;

/**
 * A selection: one of several options, picked from a list screen. It sends the chosen option's
 * value under its name; its answer is that value.
 */
public class SelectElement extends Context implements CommandListener {
	public String name;
	public String[] labels;
	public String[] values;
	public int chosen;
	public int formIdx;
	public boolean disabled;
	/**
	 * The page to return to, kept by open.
	 */
	private ListCanvas canvas;

	public SelectElement(int[] bounds, String name, String[] labels, String[] values, int chosen, int formIdx, boolean disabled, ExtendedAttribute type) {
		super(bounds, !disabled, type);
		this.name = name;
		this.labels = labels;
		this.values = values;
		this.formIdx = formIdx;
		this.disabled = disabled;
		choose(chosen);
	}

	public void choose(int index) {
		// An index out of range falls back to 0, e.g. 5 with three values; with no values the
		// answer is "".
		chosen = index >= 0 && index < values.length ? index : 0;
		userAnswer = values.length > 0 ? values[chosen] : "";
	}

	/** Shows the options; picking one returns to the page. */
	public void open(ListCanvas canvas) {
		this.canvas = canvas;
		// An implicit list sends SELECT_COMMAND when an entry is picked.
		List list = new List(name, Choice.IMPLICIT, labels, null);
		list.setSelectedIndex(chosen, true);
		list.setCommandListener(this);
		ClientMidlet.instance.setScreen(list);
	}

	public void commandAction(Command c, Displayable d) {
		// Any other command returns to the page without changing the choice.
		if (c == List.SELECT_COMMAND) {
			choose(((List) d).getSelectedIndex());
		}
		ClientMidlet.instance.setScreen(canvas);
		canvas.repaint();
	}
}
