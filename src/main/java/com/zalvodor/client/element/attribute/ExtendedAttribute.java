/*
 * Paints a selection box with its chosen label, opens the option list on the select key, and moves
 * the chosen value between the element and the page's stored form values under the element's name.
 * The element's answer is the chosen option's value, and setText picks an option by value first,
 * then by label. serialize writes bounds, name, labels, values, then the chosen index, form index
 * and disabled flag; deserialize reads them in that order and rebuilds the element, whose
 * constructor chooses the index again.
 */
package com.zalvodor.client.element.attribute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import com.zalvodor.app.document.types.ListType;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.app.element.types.ParamTypes;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.client.element.item.SelectElement;
import com.zalvodor.client.element.style.ButtonStyle;
import com.zalvodor.core.cache.quiz.TextKind;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageLoader;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.StringUtil;
import com.zalvodor.ui.item.ItemDelegate;

/**
 * The selection type: a box with the chosen option; select opens the list of options.
 */
public class ExtendedAttribute extends PageElement implements ItemDelegate {
	public static int TYPE = ListType.ID;

	public int getTypeId() {
		return TYPE;
	}

	public void paint(Event e, Graphics g, int x, int y, ListCanvas canvas) {
		SelectElement s = (SelectElement) e;
		int[] b = s.bounds;
		// A selected box is filled with the highlight color and framed in selectedBg; otherwise it
		// uses the normal background and text colors.
		g.setColor(s.selected ? DisplayState.highlightColor : DisplayState.normalBg);
		g.fillRect(b[0] + x, b[1] + y, b[2] - b[0], b[3] - b[1]);
		g.setColor(s.selected ? DisplayState.selectedBg : DisplayState.normalText);
		// The frame is one pixel narrower and shorter than the fill, so it stays inside the filled
		// area.
		g.drawRect(b[0] + x, b[1] + y, b[2] - b[0] - 1, b[3] - b[1] - 1);
		g.setColor(DisplayState.normalText);
		// With no labels only the marker "v" is drawn; the text sits 3 pixels right of and 2
		// pixels below the box's corner.
		g.drawString(s.labels.length > 0 ? s.labels[s.chosen] + " v" : "v", b[0] + x + 3, b[1] + y + 2, Graphics.TOP | Graphics.LEFT);
	}

	public boolean handleKeyPress(Event e, int key, ListCanvas canvas) {
		SelectElement s = (SelectElement) e;
		if (s.disabled || !ButtonStyle.isSelectKey(key)) {
			return false;
		}
		// The choice is not made here: open shows a list screen, and SelectElement.commandAction
		// applies the pick, returns to the canvas and repaints.
		s.open(canvas);
		return true;
	}

	public void commitInput(Event e, ListCanvas canvas) {
		String kept = ParamTypes.readParam(((SelectElement) e).formIdx, ((SelectElement) e).name, canvas.page);
		// Null means nothing is stored under the name, and the current choice stays.
		if (kept != null) {
			setText((SelectElement) e, kept);
		}
	}

	public void revertInput(Event e, ListCanvas canvas) {
		SelectElement s = (SelectElement) e;
		// userAnswer is the chosen value, or an empty string when there are no options.
		ParamTypes.writeParam(s.formIdx, s.name, null, s.userAnswer, false, canvas.page);
	}

	public String getHint(boolean real, ParamEntry e) {
		return ((SelectElement) e).name;
	}

	public String getText(boolean real, ParamEntry e) {
		return ((SelectElement) e).userAnswer;
	}

	public byte[] getTextBytes(ParamEntry e) {
		return StringUtil.toBytes(getText(true, e));
	}

	public String getSecondaryText(ParamEntry e) {
		return null;
	}

	/** Chooses the option with this value, or else with this label. */
	public void setText(ParamEntry e, String text) {
		SelectElement s = (SelectElement) e;
		// With values {"1","2"} and labels {"One","Two"}, the text "Two" misses the values, is
		// found at label index 1 and chooses option 1, whose answer is "2". Text matching neither
		// leaves the choice unchanged.
		int idx = StringUtil.indexOf(s.values, text);
		if (idx < 0) {
			idx = StringUtil.indexOf(s.labels, text);
		}
		if (idx >= 0) {
			s.choose(idx);
		}
	}

	public String getDefaultText(ParamEntry e) {
		return null;
	}

	public int getForm(ParamEntry e) {
		return ((SelectElement) e).formIdx;
	}

	public int getPadding() {
		return ImageLoader.padding;
	}

	public int getKind() {
		return TextKind.TEXT;
	}

	public String getKeyName(ParamEntry e) {
		return null;
	}

	public byte[] serialize(Event e) {
		SelectElement s = (SelectElement) e;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		BaseStore.writeIntArray(s.bounds, out);
		BaseStore.writeString(s.name, out);
		BaseStore.writeStrings(s.labels, out);
		BaseStore.writeStrings(s.values, out);
		BaseStore.writeIntArray(new int[] { s.chosen, s.formIdx, s.disabled ? 1 : 0 }, out);
		return bos.toByteArray();
	}

	public Event deserialize(byte[] data, CachedPage page) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		int[] bounds = BaseStore.readIntArray(in);
		String name = BaseStore.readString(in);
		String[] labels = BaseStore.readStrings(in);
		String[] values = BaseStore.readStrings(in);
		int[] f = BaseStore.readIntArray(in);
		// f holds the chosen index, form index and disabled flag; SelectElement.choose falls back
		// to index 0 when the stored index lies outside values.
		return new SelectElement(bounds, name, labels, values, f[0], f[1], f[2] == 1, this);
	}
}
