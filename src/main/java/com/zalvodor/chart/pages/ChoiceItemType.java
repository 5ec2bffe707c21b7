package com.zalvodor.chart.pages;

import com.zalvodor.app.element.model.PageElement;

public class ChoiceItemType extends PageElement {
	public static int typeId = 309;

	public int getTypeId() {
		return typeId;
	}
}
