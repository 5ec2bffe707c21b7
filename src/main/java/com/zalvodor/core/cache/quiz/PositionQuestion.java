package com.zalvodor.core.cache.quiz;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.ui.item.ItemDelegate;

/**
 * A position question: a grid of cells, grid[row][column], 1 where the user marked a cell and 2
 * where the page marks it (the solution on a result page); row and col are the cursor. shape,
 * correctMode and syncMode are kept for the result page.
 */
public class PositionQuestion extends Event implements ParamEntry {
	/**
	 * The constructor keeps the given array itself, so later changes to it show here.
	 */
	public int[][] grid = new int[0][];
	public int shape;
	public int correctMode;
	public int syncMode;
	public String label;
	public int form;
	public int row;
	public int col;

	public PositionQuestion(int[] bounds, int[][] grid, String label, int shape, boolean display, int correctMode, int syncMode, int form, PageElement handler) {
		// The second argument is what Context passes as selectable, so a question only for display
		// cannot be selected.
		super(bounds, !display, handler);
		this.grid = grid;
		this.label = label;
		this.shape = shape;
		this.correctMode = correctMode;
		this.syncMode = syncMode;
		this.form = form;
	}

	public ItemDelegate getHandler() {
		// The handler must be an ItemDelegate, or the cast throws.
		return (ItemDelegate) handler;
	}
}
