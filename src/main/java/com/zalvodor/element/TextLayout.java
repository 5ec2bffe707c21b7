package com.zalvodor.element;

/**
 * Working state of one text being broken into lines.
 */
public class TextLayout {
	public int lineWidth = 0;
	public int index = 0;
	public boolean atLineStart = true;
	public int lineStart = 0;
	public int[] breakPoints = new int[0];
	public int[][] boxes = new int[0][];
	public char[] chars;
}
