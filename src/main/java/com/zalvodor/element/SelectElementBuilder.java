/*
 * Turns a sele tag into a selection field of the open form (l.depth). Options are split into
 * parallel label and value arrays, and the box is sized to the widest label and placed at the
 * layout cursor by ImageLoader.layoutRect.
 */
package com.zalvodor.element;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.client.element.attribute.ExtendedAttribute;
import com.zalvodor.client.element.item.SelectElement;
import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;

/**
 * Selections (sele): i is the field name, o the options "label=value|label=value" (a label alone
 * is its own value), v the chosen value and d disables it.
 */
public class SelectElementBuilder {

	public static Event buildSelect(ViewState vs, Listener l, CachedPage cp) {
		String name = null;
		String options = "";
		String value = null;
		boolean disabled = false;
		for (int i = 0; i < vs.lines.length; i++) {
			char c = vs.lines[i].charAt(0);
			// 'n' also names the field; when several attributes set the same thing, the last one
			// wins.
			if (c == 'i' || c == 'n') {
				name = vs.items[i];
			} else if (c == 'o') {
				options = vs.items[i];
			} else if (c == 'v') {
				value = vs.items[i];
			} else if (c == 'd') {
				disabled = StringUtil.parseBoolean(vs.items[i]);
			}
		}
		if (name == null) {
			return null;
		}
		// Example: "Red=1|Blue" gives labels Red, Blue and values 1, Blue.
		String[] parts = StringUtil.split(options, '|');
		String[] labels = new String[parts.length];
		String[] values = new String[parts.length];
		int w = 0;
		for (int i = 0; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			labels[i] = eq < 0 ? parts[i] : parts[i].substring(0, eq);
			values[i] = eq < 0 ? parts[i] : parts[i].substring(eq + 1);
			w = Math.max(w, l.font.stringWidth(labels[i]));
		}
		// Width is the widest label plus " v" plus 8 pixels; height is a text line plus 4.
		int[] bounds = ImageLoader.layoutRect(w + l.font.stringWidth(" v") + 8, l.font.getHeight() + 4, l);
		return new SelectElement(bounds, name, labels, values, StringUtil.indexOf(values, value), l.depth, disabled, (ExtendedAttribute) ImageCache.getStyle(ExtendedAttribute.TYPE));
	}
}
