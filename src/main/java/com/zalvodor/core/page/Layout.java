package com.zalvodor.core.page;

/**
 * Markup snippets for generated pages.
 */
public class Layout {
	public static String lineBreak() {
		// Self-closing, so the markup stays well-formed XML.
		return "<br/>";
	}
}
