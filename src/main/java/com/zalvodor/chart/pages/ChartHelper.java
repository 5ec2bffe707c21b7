package com.zalvodor.chart.pages;

import javax.microedition.lcdui.Font;

import com.zalvodor.element.CachedPage;
import com.zalvodor.element.Listener;

/**
 * Shared parts of the quiz elements: the font of the chart label, and the quiz of a <que> while
 * its content is laid out.
 */
public class ChartHelper {
	public static Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	public static PageData quiz;
	public static CachedPage page;

	/** The quiz being laid out on the listener's page, or null outside a quiz. */
	public static PageData getPageData(Listener l) {
		return l.page == page ? quiz : null;
	}
}
