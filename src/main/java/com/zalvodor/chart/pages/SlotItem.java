/*
 * An answer slot event of an ordering question. value is the number the user gave as text, itemId
 * names the parameter it is kept under, and getHandler returns the handler as an ItemDelegate.
 */
package com.zalvodor.chart.pages;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.ui.item.ItemDelegate;

/**
 * An answer slot of an ordering question: the number the user gave the item.
 */
public class SlotItem extends Event implements ParamEntry {
	/**
	 * An empty value means no number has been given yet.
	 */
	public String value = "";
	public String itemId;
	public String slotId;
	public int type;
	public boolean skipEmpty;
	public int style;

	public SlotItem(int[] bounds, String itemId, String slotId, int type, boolean skipEmpty, int style, SlotItemType handler) {
		super(bounds, true, handler);
		this.itemId = itemId;
		this.slotId = slotId;
		this.type = type;
		this.skipEmpty = skipEmpty;
		this.style = style;
	}

	public ItemDelegate getHandler() {
		return (ItemDelegate) handler;
	}
}
