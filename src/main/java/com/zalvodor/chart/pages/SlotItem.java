package com.zalvodor.chart.pages;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.ui.item.ItemDelegate;

public class SlotItem extends Event implements ParamEntry {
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
