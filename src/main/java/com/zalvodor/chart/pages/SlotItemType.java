/*
 * Draws a slot as a filled, outlined box with its value centred in the small font. It exchanges
 * that value with the page parameter named by the slot's item id, always with form 0. commitInput
 * loads a kept value into the slot, and revertInput writes the current value back. The text
 * accessors read and set the value itself.
 */
package com.zalvodor.chart.pages;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.app.element.types.ParamTypes;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.core.cache.quiz.TextKind;
import com.zalvodor.res.StringUtil;
import com.zalvodor.ui.item.ItemDelegate;

/**
 * The answer slot type: a small box with the slot's number, marked while its row has the focus.
 * The slot's answer is its number, named by its item id.
 */
public class SlotItemType extends PageElement implements ItemDelegate {
	public static int typeId = 306;
	public static int padding = 3;

	public int getTypeId() {
		return typeId;
	}

	public void paint(Event e, Graphics g, int x, int y, ListCanvas canvas) {
		SlotItem s = (SlotItem) e;
		int[] b = s.bounds;
		g.setColor(s.selected ? DisplayState.highlightColor : DisplayState.normalBg);
		// Bounds are left, top, right, bottom. Bounds 10,4,30,20 fill a 20 by 16 box, and the
		// outline is one pixel smaller so it stays inside the fill.
		g.fillRect(b[0] + x, b[1] + y, b[2] - b[0], b[3] - b[1]);
		g.setColor(s.selected ? DisplayState.selectedBg : DisplayState.normalText);
		g.drawRect(b[0] + x, b[1] + y, b[2] - b[0] - 1, b[3] - b[1] - 1);
		// The canvas font is saved and restored so that later items do not draw in the small font.
		Font f = g.getFont();
		g.setFont(PageLayout.smallFont);
		g.setColor(DisplayState.normalText);
		// The number sits padding pixels below the top, centred between the left and right bounds.
		g.drawString(s.value, (b[0] + b[2]) / 2 + x, b[1] + y + padding, Graphics.TOP | Graphics.HCENTER);
		g.setFont(f);
	}

	public void commitInput(Event e, ListCanvas canvas) {
		// Without a kept value, the slot keeps its current number.
		String kept = ParamTypes.readParam(0, ((SlotItem) e).itemId, canvas.page);
		if (kept != null) {
			setText((SlotItem) e, kept);
		}
	}

	public void revertInput(Event e, ListCanvas canvas) {
		ParamTypes.writeParam(0, ((SlotItem) e).itemId, null, ((SlotItem) e).value, false, canvas.page);
	}

	public String getHint(boolean real, ParamEntry e) {
		return ((SlotItem) e).itemId;
	}

	public String getText(boolean real, ParamEntry e) {
		return ((SlotItem) e).value;
	}

	public byte[] getTextBytes(ParamEntry e) {
		return StringUtil.toBytes(getText(true, e));
	}

	public String getSecondaryText(ParamEntry e) {
		return null;
	}

	/**
	 * Null becomes an empty string, so painting and number parsing always get a string.
	 */
	public void setText(ParamEntry e, String text) {
		((SlotItem) e).value = text == null ? "" : text;
	}

	public String getDefaultText(ParamEntry e) {
		return null;
	}

	public int getForm(ParamEntry e) {
		// This matches the form 0 that commitInput and revertInput use.
		return 0;
	}

	public int getPadding() {
		return padding;
	}

	public int getKind() {
		return TextKind.TEXT;
	}

	public String getKeyName(ParamEntry e) {
		return null;
	}
}
