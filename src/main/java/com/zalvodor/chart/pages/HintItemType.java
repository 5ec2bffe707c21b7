/*
 * A page element type that only reports its type id, 310.
 */
package com.zalvodor.chart.pages;

import com.zalvodor.app.element.model.PageElement;

public class HintItemType extends PageElement {
	public static int typeId = 310;

	public int getTypeId() {
		return typeId;
	}
}
