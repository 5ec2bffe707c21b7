package com.zalvodor.core.cache.quiz;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.ui.item.ItemDelegate;

public class PositionQuestion extends Event implements ParamEntry {
	public int[][] grid = new int[0][];
	public int shape;
	public int correctMode;
	public int syncMode;

	public ItemDelegate getHandler() {
		return (ItemDelegate) handler;
	}
}
