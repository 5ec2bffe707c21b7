package com.zalvodor.element;

import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;

/**
 * Collects the further attributes of an image tag as "name=value" texts.
 */
public class ImageAttributes {
	public static Object parse(ViewState vs, int index, Object attributes) {
		// Anything other than a String array, null included, starts a fresh list.
		String[] kept = attributes instanceof String[] ? (String[]) attributes : new String[0];
		return StringUtil.appendString(kept, vs.lines[index] + "=" + vs.items[index]);
	}
}
