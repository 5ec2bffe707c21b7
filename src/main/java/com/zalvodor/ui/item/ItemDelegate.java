/*
 * Read and write access to a parameter entry's text, hint, default text, form and key name, plus
 * padding and kind; TextInputItem implements it by treating each entry as a TextEvent.
 */
package com.zalvodor.ui.item;

import com.zalvodor.app.element.event.ParamEntry;

public interface ItemDelegate {
	public String getHint(boolean real,ParamEntry e);
	public String getText(boolean real,ParamEntry e);
	public byte[] getTextBytes(ParamEntry e);
	public String getSecondaryText(ParamEntry e);
	public void setText(ParamEntry e,String text);
	public String getDefaultText(ParamEntry e);
	public int getForm(ParamEntry e);
	public int getPadding();
	public int getKind();
	public String getKeyName(ParamEntry e);

}
