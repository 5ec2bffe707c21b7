package com.zalvodor.element;

import javax.microedition.lcdui.Font;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.res.ViewState;

/**
 * Text format (fo): cl is the class, "std" plain, "b" bold, "i" italic, "h" heading, "s" small;
 * c is the text colour and a the alignment (l, c or r). It holds until </fo>.
 */
public class FormElementBuilder {

	public static Event buildForm(ViewState vs, Listener l, CachedPage cp) {
		// A page's own font wins over the listener's. Style and size start from plain and the base
		// size, so each fo replaces the previous format rather than adding to it.
		Font base = cp != null ? cp.font : l.font;
		int style = Font.STYLE_PLAIN;
		int size = base.getSize();
		for (int i = 0; i < vs.lines.length; i++) {
			char key = vs.lines[i].charAt(0);
			String v = vs.items[i].toLowerCase();
			// Only the exact name "cl" sets the class; any other name starting with 'c' is read as
			// the colour.
			if (key == 'c' && vs.lines[i].compareTo("cl") == 0 && v.length() > 0) {
				char c = v.charAt(0);
				if (c == 'b') {
					style = Font.STYLE_BOLD;
				} else if (c == 'i') {
					style = Font.STYLE_ITALIC;
				} else if (c == 'h') {
					style = Font.STYLE_BOLD;
					size = Font.SIZE_LARGE;
				} else if (c == 's' && v.compareTo("std") != 0) {
					size = Font.SIZE_SMALL;
				}
			} else if (key == 'c') {
				l.color = ColorParser.parse(vs.items[i]);
			} else if (key == 'a' && v.length() > 0) {
				l.align = v.charAt(0) == 'c' ? 1 : (v.charAt(0) == 'r' ? 2 : 0);
			}
		}
		l.font = Font.getFont(base.getFace(), style, size);
		return null;
	}

	/** Back to the page's plain text. */
	public static void endForm(Listener l) {
		if (l.page != null) {
			l.font = l.page.font;
		}
		l.color = -1;
		l.align = 0;
	}
}
