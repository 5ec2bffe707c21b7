package com.zalvodor.element;

import com.zalvodor.app.ComponentFactory;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.config.Settings;
import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;

/**
 * Values computed for a page. A value is a resolver letter and a key: 's' a system value, 'p' the
 * value of a form field of the page, 'x' a stored setting; other letters are resolved by
 * ComponentFactory.
 */
public class OutputElementBuilder {

	public static String resolveValue(char type, String key, boolean current, Listener l, CachedPage cp) {
		// Resolver letters match in either case, but the letter as given is passed on.
		switch (Character.toLowerCase(type)) {
			case 's':
				return ElementFactory.getSystemValue(key, type, l, cp);
			case 'p':
				if (cp != null) {
					// entries only ever receives ParamEntry items, so the cast holds. The first
					// field whose hint equals the key wins, and no match gives null.
					for (int i = 0; i < cp.entries.length; i++) {
						ParamEntry pe = (ParamEntry) cp.entries[i];
						if (key.compareTo(pe.getHandler().getHint(true, pe)) == 0) {
							return pe.getHandler().getText(true, pe);
						}
					}
				}
				return null;
			case 'x':
				return Settings.getString(key, null);
			default:
				return ComponentFactory.resolveText(key, type, l, cp);
		}
	}

	/** out: shows the value of key v, resolved by t ('s' unless given). */
	public static Event buildOutput(ViewState vs, Listener l, CachedPage cp) {
		char type = 's';
		String key = null;
		for (int i = 0; i < vs.lines.length; i++) {
			char c = vs.lines[i].charAt(0);
			// An empty t keeps 's'.
			if (c == 't' && vs.items[i].length() > 0) {
				type = vs.items[i].charAt(0);
			} else if (c == 'v') {
				key = vs.items[i];
			}
		}
		if (key == null) {
			return null;
		}
		String value = resolveValue(type, key, true, l, cp);
		// A missing or empty value adds no element.
		if (StringUtil.isEmpty(value)) {
			return null;
		}
		return TextWrapper.wrap(value, l);
	}

	/** eval: keeps the value of o ("X|key") as hidden field n of the open form. */
	public static Event buildEval(ViewState vs, Listener l, CachedPage cp) {
		String name = null;
		String expr = null;
		for (int i = 0; i < vs.lines.length; i++) {
			char c = vs.lines[i].charAt(0);
			if (c == 'n') {
				name = vs.items[i];
			} else if (c == 'o') {
				expr = vs.items[i];
			}
		}
		int sep = expr == null ? -1 : expr.indexOf('|');
		// o needs a resolver letter before the '|': "p|city" reads field city, and "|city" is
		// ignored.
		if (name == null || sep < 1) {
			return null;
		}
		String value = resolveValue(expr.charAt(0), expr.substring(sep + 1), true, l, cp);
		l.keys = StringUtil.appendString(l.keys, name);
		// A value that resolves to nothing is kept as an empty field, so the field still exists.
		l.values = StringUtil.appendString(l.values, value == null ? "" : value);
		return null;
	}
}
