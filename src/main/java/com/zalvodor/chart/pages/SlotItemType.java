package com.zalvodor.chart.pages;

import com.zalvodor.app.element.model.PageElement;

public class SlotItemType extends PageElement {
	public static int typeId = 306;
	public static int padding = 3;

	public int getTypeId() {
		return typeId;
	}
}
