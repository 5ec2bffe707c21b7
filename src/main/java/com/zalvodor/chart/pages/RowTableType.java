/*
 * Paints each row's events shifted by the table's own corner and keeps the focus on the first
 * event of a row, which select treats as a SlotItem. Select steps that slot's number. Commit and
 * revert are passed on to every event's own handler, so each row part stores or restores its own
 * answer.
 */
package com.zalvodor.chart.pages;

import javax.microedition.lcdui.Graphics;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.app.nav.ItemNavigator;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.client.element.style.ButtonStyle;
import com.zalvodor.config.Settings;
import com.zalvodor.res.StringUtil;

/**
 * The type of an ordering question's rows: up and down move the focus from slot to slot, select
 * counts the focused slot's number up to the number of rows and then clears it.
 */
public class RowTableType extends PageElement {
	public static int typeId = 307;

	public int getTypeId() {
		return typeId;
	}

	public void paint(Event e, Graphics g, int x, int y, ListCanvas canvas) {
		RowTable t = (RowTable) e;
		for (int r = 0; r < t.rows.length; r++) {
			// Only a row's first event carries the selection, and only while the table is
			// selected. It is set again on every paint, so moving the focus clears the old row.
			t.rows[r][0].selected = t.selected && r == t.focus;
			for (int i = 0; i < t.rows[r].length; i++) {
				Event item = t.rows[r][i];
				item.handler.paint(item, g, x + t.bounds[0], y + t.bounds[1], canvas);
			}
		}
	}

	public boolean handleKeyPress(Event e, int key, ListCanvas canvas) {
		RowTable t = (RowTable) e;
		if (ButtonStyle.isSelectKey(key)) {
			SlotItem s = (SlotItem) t.rows[t.focus][0];
			// An empty value parses as 0. With 4 rows, repeated selects give "", 1, 2, 3, 4 and
			// then "" again, because 5 exceeds the row count.
			int n = StringUtil.parseInt(s.value, 0) + 1;
			s.value = n > t.rows.length ? "" : "" + n;
		} else if ((key == ItemNavigator.keys[1] || key == Settings.keys[1]) && t.focus > 0) {
			t.focus--;
		} else if ((key == ItemNavigator.keys[2] || key == Settings.keys[2]) && t.focus < t.rows.length - 1) {
			t.focus++;
		} else {
			// Other keys, and up or down at the first or last row, are left to the caller.
			return false;
		}
		canvas.repaint();
		return true;
	}

	public void commitInput(Event e, ListCanvas canvas) {
		Event[][] rows = ((RowTable) e).rows;
		for (int r = 0; r < rows.length; r++) {
			for (int i = 0; i < rows[r].length; i++) {
				// Every event in a row is committed, not only its slot.
				rows[r][i].handler.commitInput(rows[r][i], canvas);
			}
		}
	}

	public void revertInput(Event e, ListCanvas canvas) {
		Event[][] rows = ((RowTable) e).rows;
		for (int r = 0; r < rows.length; r++) {
			for (int i = 0; i < rows[r].length; i++) {
				rows[r][i].handler.revertInput(rows[r][i], canvas);
			}
		}
	}
}
