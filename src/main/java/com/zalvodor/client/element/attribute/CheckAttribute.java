/*
 * Paints check boxes and radio buttons, changes their tick on the select key, and moves their
 * state between the element and the page's stored form values. commitInput reads the stored value
 * under the element's key and sets the tick from it, while revertInput hands the value to
 * ParamTypes.writeParam, for a group only from the ticked button. serialize and deserialize share
 * one order: bounds, the strings id, name, group and value, then six ints.
 */
package com.zalvodor.client.element.attribute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import com.zalvodor.app.document.types.ChoiceType;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.app.element.types.ParamTypes;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.client.element.item.CheckElement;
import com.zalvodor.client.element.style.ButtonStyle;
import com.zalvodor.core.page.kind.BoolKinds;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageLoader;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.ui.item.ItemDelegate;

/**
 * The check box type: select ticks and unticks a box; in a radio group it ticks the button and
 * unticks the others of the group.
 */
public class CheckAttribute extends PageElement implements ItemDelegate {
	public static int TYPE = ChoiceType.ID;

	public int getTypeId() {
		return TYPE;
	}

	public void paint(Event e, Graphics g, int x, int y, ListCanvas canvas) {
		CheckElement c = (CheckElement) e;
		// The on image is drawn when ticked and the off image otherwise, with no background behind
		// it.
		g.drawImage(c.checked ? c.on : c.off, c.bounds[0] + x, c.bounds[1] + y, Graphics.TOP | Graphics.LEFT);
		if (c.selected) {
			g.setColor(DisplayState.selectedBg);
			// The frame starts one pixel up and left of the bounds and has the bounds' own width
			// and height.
			g.drawRect(c.bounds[0] + x - 1, c.bounds[1] + y - 1, c.bounds[2] - c.bounds[0], c.bounds[3] - c.bounds[1]);
		}
	}

	public boolean handleKeyPress(Event e, int key, ListCanvas canvas) {
		CheckElement c = (CheckElement) e;
		// A disabled box, or any key other than select, changes nothing and returns false.
		if (c.disabled || !ButtonStyle.isSelectKey(key)) {
			return false;
		}
		// A grouped box acts as a radio button: every other check element of the page with the
		// same group and form index is unticked and this one ticked, so pressing a ticked radio
		// button leaves it ticked. An ungrouped box flips its tick.
		if (c.group.length() > 0) {
			Event[] items = canvas.page.pages;
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof CheckElement && items[i] != c) {
					CheckElement o = (CheckElement) items[i];
					// The form index must match too, so equal group names in two forms stay apart.
					if (o.group.compareTo(c.group) == 0 && o.formIdx == c.formIdx) {
						o.setChecked(false);
					}
				}
			}
			c.setChecked(true);
		} else {
			c.setChecked(!c.checked);
		}
		canvas.repaint();
		return true;
	}

	public void commitInput(Event e, ListCanvas canvas) {
		CheckElement c = (CheckElement) e;
		String kept = ParamTypes.readParam(c.formIdx, getHint(true, c), canvas.page);
		// Null means nothing is stored under the key, and the tick stays as it is.
		if (kept != null) {
			setText(c, kept);
		}
	}

	public void revertInput(Event e, ListCanvas canvas) {
		CheckElement c = (CheckElement) e;
		// An unticked radio button writes nothing, so only the ticked button of a group writes
		// under the shared group key; an unticked check box writes an empty string.
		if (c.group.length() == 0 || c.checked) {
			ParamTypes.writeParam(c.formIdx, getHint(true, c), null, c.checked ? c.value : "", false, canvas.page);
		}
	}

	public String getHint(boolean real, ParamEntry e) {
		CheckElement c = (CheckElement) e;
		if (c.group.length() > 0) {
			return c.group;
		}
		// The key is the group, else the name, else the id when the name is null.
		return c.name != null ? c.name : c.id;
	}

	public String getText(boolean real, ParamEntry e) {
		CheckElement c = (CheckElement) e;
		return c.checked ? c.value : null;
	}

	public byte[] getTextBytes(ParamEntry e) {
		String t = getText(true, e);
		// An unticked box has null text, sent as an empty byte array.
		return t == null ? new byte[0] : StringUtil.toBytes(t);
	}

	public String getSecondaryText(ParamEntry e) {
		return null;
	}

	public void setText(ParamEntry e, String text) {
		CheckElement c = (CheckElement) e;
		// A radio button is ticked only when the text equals its value: stored "L" ticks the
		// button with value "L" and unticks one with value "M". A check box is ticked by any text
		// that StringUtil.isSet accepts.
		c.setChecked(c.group.length() > 0 ? text != null && text.compareTo(c.value) == 0 : StringUtil.isSet(text));
	}

	public String getDefaultText(ParamEntry e) {
		return null;
	}

	public int getForm(ParamEntry e) {
		return ((CheckElement) e).formIdx;
	}

	public int getPadding() {
		return ImageLoader.padding;
	}

	public int getKind() {
		return BoolKinds.BOOLEAN;
	}

	public String getKeyName(ParamEntry e) {
		return null;
	}

	public byte[] serialize(Event e) {
		CheckElement c = (CheckElement) e;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		BaseStore.writeIntArray(c.bounds, out);
		BaseStore.writeStrings(new String[] { c.id, c.name, c.group, c.value }, out);
		// Only the icon ids are written, not the images; deserialize looks the images up again by
		// these ids.
		BaseStore.writeIntArray(new int[] { c.checked ? 1 : 0, c.disabled ? 1 : 0, c.onId, c.offId, c.formIdx, c.size }, out);
		return bos.toByteArray();
	}

	public Event deserialize(byte[] data, CachedPage page) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		int[] bounds = BaseStore.readIntArray(in);
		String[] s = BaseStore.readStrings(in);
		int[] f = BaseStore.readIntArray(in);
		// f holds the six ints in the order serialize wrote them: ticked, disabled, on id, off id,
		// form index and size.
		return new CheckElement(bounds, s[0], s[1], s[2], f[0] == 1, s[3], f[1] == 1, ResourceHelper.getCachedIcon(f[2]), ResourceHelper.getCachedIcon(f[3]), f[2], f[3], f[4], f[5], this);
	}
}
