package com.zalvodor.client.element.item;

import javax.microedition.lcdui.Image;

import com.zalvodor.client.element.attribute.CheckAttribute;
import com.zalvodor.core.page.entry.Context;

/**
 * A check box, or a radio button when it has a group. Ticked, it sends value under its group,
 * name or id; its answer is that value, or empty while it is not ticked.
 */
public class CheckElement extends Context {
	public String id;
	public String name;
	public String group;
	public boolean checked;
	public String value;
	public boolean disabled;
	public Image on;
	public Image off;
	public int onId;
	public int offId;
	public int formIdx;
	public int size;

	public CheckElement(int[] bounds, String id, String name, String group, boolean checked, String value, boolean disabled, Image on, Image off, int onId, int offId, int formIdx, int size, CheckAttribute type) {
		// Only an enabled box can be selected.
		super(bounds, !disabled, type);
		this.id = id;
		this.name = name;
		this.group = group;
		this.value = value;
		this.disabled = disabled;
		this.on = on;
		this.off = off;
		this.onId = onId;
		this.offId = offId;
		this.formIdx = formIdx;
		this.size = size;
		// Goes through setChecked so that the answer is set too.
		setChecked(checked);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// Keeps the answer in step with the tick: the value when ticked, "" when not.
		this.userAnswer = checked ? value : "";
	}
}
