/*
 * Paints the position grid as squares one font line high and keeps the cursor in the question's
 * row and col. It toggles cells and converts the marked cells to and from the answer text stored
 * as a page parameter. A cell holds 0 when empty, 1 when the user marked it and 2 when the page
 * marked it; only 1 can be toggled or exported. commitInput loads a kept parameter back into the
 * grid, and revertInput writes the current text under the question's label and form.
 */
package com.zalvodor.chart.pages;

import javax.microedition.lcdui.Graphics;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.app.element.types.ParamTypes;
import com.zalvodor.app.nav.ItemNavigator;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.client.element.style.ButtonStyle;
import com.zalvodor.config.Settings;
import com.zalvodor.core.cache.quiz.PositionKind;
import com.zalvodor.core.cache.quiz.PositionQuestion;
import com.zalvodor.element.ImageLoader;
import com.zalvodor.res.StringUtil;
import com.zalvodor.ui.item.ItemDelegate;

/**
 * The grid of a position question. The direction keys move the cursor inside the grid, select (or
 * a tap) marks or clears a cell; the answer is the marked cells, "column,row|column,row" from 0.
 */
public class ChoiceItemType extends PageElement implements ItemDelegate {
	public static int typeId = 309;

	public int getTypeId() {
		return typeId;
	}

	public void paint(Event e, Graphics g, int x, int y, ListCanvas canvas) {
		PositionQuestion q = (PositionQuestion) e;
		// The cell size is the page font height. With a height of 16, the cell at column 2, row 1
		// starts at bounds[0]+x+32, bounds[1]+y+16.
		int cell = canvas.page.font.getHeight();
		for (int r = 0; r < q.grid.length; r++) {
			for (int c = 0; c < q.grid[r].length; c++) {
				int cx = q.bounds[0] + x + c * cell;
				int cy = q.bounds[1] + y + r * cell;
				// The cursor cell gets the selection colour only while the whole question is
				// selected.
				g.setColor(q.selected && r == q.row && c == q.col ? DisplayState.selectedBg : DisplayState.normalText);
				g.drawRect(cx, cy, cell - 1, cell - 1);
				// Values 1 and 2 are filled alike, so page-marked cells look the same as the
				// user's.
				if (q.grid[r][c] > 0) {
					g.fillRect(cx + 2, cy + 2, cell - 4, cell - 4);
				}
			}
		}
	}

	public boolean handleKeyPress(Event e, int key, ListCanvas canvas) {
		PositionQuestion q = (PositionQuestion) e;
		// Select is checked first. A direction key at the grid's edge falls through to return
		// false, so the caller can handle that key instead.
		if (ButtonStyle.isSelectKey(key)) {
			mark(q);
		} else if ((key == ItemNavigator.keys[1] || key == Settings.keys[1]) && q.row > 0) {
			q.row--;
		} else if ((key == ItemNavigator.keys[2] || key == Settings.keys[2]) && q.row < q.grid.length - 1) {
			q.row++;
		} else if ((key == ItemNavigator.keys[3] || key == Settings.keys[3]) && q.col > 0) {
			q.col--;
		} else if ((key == ItemNavigator.keys[4] || key == Settings.keys[4]) && q.col < q.grid[0].length - 1) {
			q.col++;
		} else {
			return false;
		}
		canvas.repaint();
		return true;
	}

	/** A tap marks or clears the cell under it. */
	public boolean handlePointer(Event e, int x, int y, ListCanvas canvas, int action) {
		PositionQuestion q = (PositionQuestion) e;
		int cell = canvas.page.font.getHeight();
		// The tap is taken relative to the grid's corner and divided by the cell size. For
		// example, 50 pixels in with 16-pixel cells gives column 3, capped at the last column.
		q.col = Math.min((x - q.bounds[0]) / cell, q.grid[0].length - 1);
		q.row = Math.min((y - q.bounds[1]) / cell, q.grid.length - 1);
		mark(q);
		canvas.repaint();
		return true;
	}

	// cells the page marks stay marked
	private void mark(PositionQuestion q) {
		// 1 - v swaps 0 and 1, and the test leaves page marks (2) alone.
		if (q.grid[q.row][q.col] < 2) {
			q.grid[q.row][q.col] = 1 - q.grid[q.row][q.col];
		}
	}

	public void commitInput(Event e, ListCanvas canvas) {
		PositionQuestion q = (PositionQuestion) e;
		// The kept answer is looked up by the question's form and label; without one, the grid
		// keeps its current marks.
		String kept = ParamTypes.readParam(q.form, q.label, canvas.page);
		if (kept != null) {
			setText(q, kept);
		}
	}

	public void revertInput(Event e, ListCanvas canvas) {
		PositionQuestion q = (PositionQuestion) e;
		ParamTypes.writeParam(q.form, q.label, null, getText(true, q), false, canvas.page);
	}

	public String getHint(boolean real, ParamEntry e) {
		return ((PositionQuestion) e).label;
	}

	public String getText(boolean real, ParamEntry e) {
		PositionQuestion q = (PositionQuestion) e;
		String text = "";
		for (int r = 0; r < q.grid.length; r++) {
			for (int c = 0; c < q.grid[r].length; c++) {
				// Only user marks count, scanned row by row. Marks at column 2 row 0 and column 0
				// row 1 give "2,0|0,1".
				if (q.grid[r][c] == 1) {
					text += (text.length() > 0 ? "|" : "") + c + "," + r;
				}
			}
		}
		return text;
	}

	public byte[] getTextBytes(ParamEntry e) {
		return StringUtil.toBytes(getText(true, e));
	}

	public String getSecondaryText(ParamEntry e) {
		return null;
	}

	public void setText(ParamEntry e, String text) {
		PositionQuestion q = (PositionQuestion) e;
		for (int r = 0; r < q.grid.length; r++) {
			for (int c = 0; c < q.grid[r].length; c++) {
				// Only the user's marks are cleared, so page marks survive a reload.
				if (q.grid[r][c] == 1) {
					q.grid[r][c] = 0;
				}
			}
		}
		String[] cells = StringUtil.split(text, '|');
		for (int i = 0; i < cells.length; i++) {
			int[] cell = StringUtil.splitInts(cells[i], ',');
			if (cell.length > 1) {
				// The text is column first, while the grid is indexed row first, hence the swapped
				// indexes.
				q.grid[cell[1]][cell[0]] = 1;
			}
		}
	}

	public String getDefaultText(ParamEntry e) {
		return null;
	}

	public int getForm(ParamEntry e) {
		return ((PositionQuestion) e).form;
	}

	public int getPadding() {
		return ImageLoader.padding;
	}

	public int getKind() {
		return PositionKind.POSITION;
	}

	public String getKeyName(ParamEntry e) {
		return null;
	}
}
