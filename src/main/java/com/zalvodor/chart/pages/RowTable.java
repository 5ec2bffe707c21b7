package com.zalvodor.chart.pages;

import com.zalvodor.app.element.event.Event;

public class RowTable extends Event {
	public Event[][] rows;

	public RowTable(int[] bounds, Event[][] rows, RowTableType handler) {
		super(bounds, false, handler);
		this.rows = rows;
	}
}
