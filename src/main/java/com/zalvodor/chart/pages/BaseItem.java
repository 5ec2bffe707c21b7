package com.zalvodor.chart.pages;

import javax.microedition.lcdui.Image;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.client.element.style.ItemStyle;

/**
 * An item of a chart page with its bounds; it takes its other parts for a type that draws them.
 */
public class BaseItem extends Event {
	public BaseItem(int[] bounds, int[][][] parts, String scroll, int state, int maxState, Image image, boolean expand, boolean wrap, boolean disabled, int color, ItemStyle style) {
		// Only the bounds, the style and whether it is enabled reach Event; disabled gives false.
		super(bounds, !disabled, style);
	}
}
