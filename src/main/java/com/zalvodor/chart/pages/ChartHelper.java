package com.zalvodor.chart.pages;

import javax.microedition.lcdui.Font;

import com.zalvodor.element.Listener;

/**
 * Shared parts of the quiz elements: the font of the chart label, and the quiz of a <que> while
 * its content is laid out.
 */
public class ChartHelper {
	public static Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	/**
	 * Set by QuestionFactory.createQueue only while the quiz's content is rendered, and null again
	 * after that.
	 */
	public static PageData quiz;

	/** The quiz being laid out, or null outside a quiz. */
	public static PageData getPageData(Listener l) {
		return quiz;
	}
}
