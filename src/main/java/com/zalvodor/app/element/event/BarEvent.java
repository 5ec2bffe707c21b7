package com.zalvodor.app.element.event;

import com.zalvodor.ui.item.CommandBar;

/**
 * The command bar of a page: the position selected among its visible buttons, and the pointer
 * origin of its last paint.
 */
public class BarEvent extends Event {
	public int selectedIndex = 0;
	public boolean active = false;
	public int offsetX = 0;
	public int offsetY = 0;

	public BarEvent(CommandBar bar) {
		// A command bar is always selectable and handled by the bar itself.
		super(true, bar);
	}
}
