package com.zalvodor.chart.pages;

import com.zalvodor.app.element.event.Event;

/**
 * The rows of an ordering question, laid out below its own top left corner; focus is the row whose
 * slot takes the select key.
 */
public class RowTable extends Event {
	public Event[][] rows;
	/**
	 * An index into rows, starting at 0 and kept in range by RowTableType.
	 */
	public int focus;

	public RowTable(int[] bounds, Event[][] rows, RowTableType handler) {
		super(bounds, true, handler);
		this.rows = rows;
	}
}
