package com.zalvodor.chart.pages;

import com.zalvodor.app.element.event.Event;

import javax.microedition.lcdui.Image;

/**
 * Holds the values painted by ProgressItemType; label is picked in commitInput from labels and
 * thresholds.
 */
public class ProgressItem extends Event {
	public Image image;
	public int percent = 0;
	
	public String label = null;
	
	public String[] labels;
	public int[] thresholds;
	
	public ProgressItem(int[] c,Image i, String[] labels, int[] thresholds, ProgressItemType type)
	{
		super( c, false, type);
		this.image = i;
		this.labels = labels;
		this.thresholds = thresholds;
	}

}
