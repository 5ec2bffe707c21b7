package com.zalvodor.element;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.client.element.items.SpacerElement;
import com.zalvodor.client.element.style.FrameStyle;
import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;

/**
 * Line breaks (br), rules (hr) and horizontal space (spa, w = width in pixels).
 */
public class LayoutElementBuilder {

	/** Ends the line; on an empty line it adds a blank line of text height. */
	public static Event buildBreak(ViewState vs, Listener l, CachedPage cp) {
		// On an empty line the break moves down one text line; otherwise it ends the line at the
		// line's own height.
		l.newLine(l.x == l.left && l.lineHeight == 0 ? l.lineAdvance() : 0);
		return null;
	}

	/** A rule across the line, on a line of its own. */
	public static Event buildRule(ViewState vs, Listener l) {
		if (l.x > l.left) {
			l.newLine(0);
		}
		// The rule spans from left to width, and the next line starts 6 pixels below it.
		SpacerElement rule = new SpacerElement(null, 6, -1, l.left, l.y, 0, l.width - l.left, false, (FrameStyle) ImageCache.getStyle(FrameStyle.STYLE_ID));
		l.newLine(6);
		return rule;
	}

	public static Event buildSpacer(ViewState vs, Listener l) {
		int w = 10;
		for (int i = 0; i < vs.lines.length; i++) {
			// Any attribute starting with 'w' sets the width, and a bad number keeps the previous
			// width (10 by default).
			if (vs.lines[i].charAt(0) == 'w') {
				w = StringUtil.parseInt(vs.items[i], w);
			}
		}
		l.x += w;
		// Space that reaches the right edge wraps to a new line.
		if (l.x >= l.width) {
			l.newLine(0);
		}
		return null;
	}
}
