package com.zalvodor.client.element.items;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.client.element.style.FrameStyle;

/**
 * Empty space of a given width and height, or, when not blank, a rule across it.
 */
public class SpacerElement extends Event {
	public String label;
	public int color;
	public boolean blank;

	public SpacerElement(String label, int height, int color, int x, int y, int offsetY, int width, boolean blank, FrameStyle style) {
		// x 0, y 10, offsetY 5, width 100 and height 2 give bounds {0, 15, 100, 17}.
		super(new int[] { x, y + offsetY, x + width, y + offsetY + height }, false, style);
		this.label = label;
		this.color = color;
		this.blank = blank;
	}
}
