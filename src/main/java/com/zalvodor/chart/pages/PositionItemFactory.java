/*
 * Turns position-question tags into a PositionQuestion. createMain reads the attributes, sizes a
 * grid from the last column and row, and lays out a rectangle of square cells one font line high.
 * createPremain then sets cells to 2 on the question that is the listener's last element. It
 * therefore works only after the main tag's question has been added there.
 */
package com.zalvodor.chart.pages;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.core.cache.quiz.PositionQuestion;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageCache;
import com.zalvodor.element.ImageLoader;
import com.zalvodor.element.Listener;
import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;

/**
 * Builds position questions: <positionma g="last column,last row" i="name" s="shape" ca=".."
 * sy=".." d="1 for display only"> with <positionprema g="column,row"/> for each cell the page
 * marks, then </positionma>.
 */
public class PositionItemFactory {
	public static Event createMain(ViewState vs, Listener l, CachedPage p) {
		// Without a g attribute, the grid is a single cell.
		int[] last = new int[] { 0, 0 };
		String label = "";
		int shape = 0;
		int correctMode = 0;
		int syncMode = 0;
		boolean display = false;
		for (int i = 0; i < vs.lines.length; i++) {
			String n = vs.lines[i];
			if (n.compareTo("g") == 0) last = StringUtil.splitInts(vs.items[i], ',');
			else if (n.compareTo("i") == 0) label = vs.items[i];
			else if (n.compareTo("s") == 0) shape = StringUtil.parseInt(vs.items[i], 0);
			else if (n.compareTo("ca") == 0) correctMode = StringUtil.parseInt(vs.items[i], 0);
			else if (n.compareTo("sy") == 0) syncMode = StringUtil.parseInt(vs.items[i], 0);
			else if (n.compareTo("d") == 0) display = StringUtil.parseBoolean(vs.items[i]);
		}
		// g="4,2" gives 3 rows of 5 cells; with a font height of 16, the layout asks for an 80 by
		// 48 rectangle.
		int[][] grid = new int[last[1] + 1][last[0] + 1];
		int cell = p.font.getHeight();
		int[] bounds = ImageLoader.layoutRect(grid[0].length * cell, grid.length * cell, l);
		return new PositionQuestion(bounds, grid, label, shape, display, correctMode, syncMode, l.depth, ImageCache.getStyle(ChoiceItemType.typeId));
	}

	/** Marks a cell of the position question just built. */
	public static Event createPremain(ViewState vs, Listener l, CachedPage p) {
		PositionQuestion q = (PositionQuestion) l.elements[l.elements.length - 1];
		for (int i = 0; i < vs.lines.length; i++) {
			if (vs.lines[i].compareTo("g") == 0) {
				int[] cell = StringUtil.splitInts(vs.items[i], ',');
				// Value 2 marks a page cell, which the grid type's toggle leaves untouched and its
				// answer text skips.
				q.grid[cell[1]][cell[0]] = 2;
			}
		}
		// No element of its own is returned, because it only changes the existing question.
		return null;
	}
}
