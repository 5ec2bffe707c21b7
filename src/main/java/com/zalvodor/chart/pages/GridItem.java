/*
 * Item that adds a rows table of int arrays, empty until filled, on top of BaseItem; the
 * constructor passes every argument to BaseItem unchanged.
 */
package com.zalvodor.chart.pages;

import com.zalvodor.client.element.style.ItemStyle;

import javax.microedition.lcdui.Image;

public class GridItem extends BaseItem{
	
	public int[][] rows = new int[0][];
	
	public GridItem(int[] c,int[][][] parts, String scroll, int state, int maxState, Image i, boolean expand, boolean wrap, boolean disabled, int color, ItemStyle style)
	{
		super( c, parts,  scroll,  state,  maxState, i,  expand,  wrap, disabled, color, style);
	}
	

}
