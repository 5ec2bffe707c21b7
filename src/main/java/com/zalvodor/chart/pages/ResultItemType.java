/*
 * A page element type that only reports its type id, 308.
 */
package com.zalvodor.chart.pages;

import com.zalvodor.app.element.model.PageElement;

public class ResultItemType extends PageElement {
	public static int typeId = 308;

	public int getTypeId() {
		return typeId;
	}
}
