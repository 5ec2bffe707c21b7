/*
 * A page element type that only reports its type id, 300.
 */
package com.zalvodor.chart.pages;

import com.zalvodor.app.element.model.PageElement;

public class QueueItemType extends PageElement {
	public static int typeId = 300;

	public int getTypeId() {
		return typeId;
	}
}
