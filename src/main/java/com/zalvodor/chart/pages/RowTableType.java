package com.zalvodor.chart.pages;

import com.zalvodor.app.element.model.PageElement;

public class RowTableType extends PageElement {
	public static int typeId = 307;

	public int getTypeId() {
		return typeId;
	}
}
