/*
 * Holds a view's title, text, lines and items plus three status flags; arrays start empty.
 */
package com.zalvodor.res;

public class ViewState {
	public String title;
	public char[] chars;
	public String text;
	public String[] lines = new String[0];
	public String[] items = new String[0];
	public boolean active = false;
	public boolean changed = false;
	public boolean finished = false;
}
