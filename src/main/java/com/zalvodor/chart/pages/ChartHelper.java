package com.zalvodor.chart.pages;

import javax.microedition.lcdui.Font;

import com.zalvodor.element.Listener;

public class ChartHelper {
	public static Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	public static PageData getPageData(Listener l) {
		throw new RuntimeException("unfinished");
	}
}
