package com.zalvodor.client.element.items;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.client.element.item.WrappedText;
import com.zalvodor.client.element.style.ItemStyle;

/**
 * A framed menu: a title over links laid out from its top. One link at a time is selected inside
 * it; iconFlag 1 shows the title with the menu icon.
 */
public class ElementGroup extends Event {
	public Element[] items;
	public WrappedText title;
	public int iconFlag;
	/**
	 * The index in items of the selected link; a new menu starts at the first.
	 */
	public int current = 0;

	public ElementGroup(Element[] items, WrappedText title, int[] bounds, int iconFlag, ItemStyle style) {
		super(bounds, true, style);
		this.items = items;
		this.title = title;
		this.iconFlag = iconFlag;
	}
}
