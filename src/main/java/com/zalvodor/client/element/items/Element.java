package com.zalvodor.client.element.items;

import javax.microedition.lcdui.Font;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.client.element.attribute.TargetAttribute;
import com.zalvodor.client.element.item.WrappedText;

/**
 * A link: an icon (frame) and a label; rows are the label's line boxes. fullWidth lets the label
 * run to the right margin; a divided link shows a line between icon and label, and a button style
 * link a frame around both.
 */
public class Element extends Event {
	public ImageItem frame;
	public WrappedText text;
	public int[][] rows;
	public boolean fullWidth = false;
	public Font font;
	public ResultView action;
	public int color;
	public boolean button;
	public boolean divided;

	public Element(ImageItem frame, WrappedText text, ResultView action, int color, boolean button, boolean divided, TargetAttribute type) {
		super(true, type);
		this.frame = frame;
		this.text = text;
		// rows is the text's own row array, so shifting it moves the label.
		this.rows = text.rows;
		this.font = text.font;
		this.action = action;
		this.color = color;
		this.button = button;
		this.divided = divided;
		// The bounds, the union of icon and label, are set here by apply.
		type.apply(this);
	}
}
