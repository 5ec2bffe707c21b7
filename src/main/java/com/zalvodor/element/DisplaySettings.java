package com.zalvodor.element;

/**
 * How a page set is shown: the names and values of its view settings, the primary and secondary
 * view, whether notes may be written on it (enabled) and whether it has tabs.
 */
public class DisplaySettings {
	public String[] names = new String[0];
	public int primary;
	public int secondary;
	public int[] values = new int[0];
	public boolean enabled = true;
	public boolean bookEnabled = true;
	public boolean tabbed = false;
	/**
	 * Set by ImageCache.init to the display font height plus 4, so it stays 0 until init has run.
	 */
	public int gap = 0;
}
