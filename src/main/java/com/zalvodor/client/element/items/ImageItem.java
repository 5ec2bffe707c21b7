package com.zalvodor.client.element.items;

import javax.microedition.lcdui.Image;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.client.element.style.ButtonStyle;

/**
 * An image; with an action it can be selected and run like a link. storeId is its index in the
 * page's image store and resId its icon id, -1 where there is none.
 */
public class ImageItem extends Event {
	public Image image;
	public int storeId;
	public int resId;
	public ResultView action;

	public ImageItem(int[] bounds, Image image, int storeId, int resId, boolean tooWide, ResultView action, ButtonStyle style) {
		// Selectable only with an action; tooWide is not kept.
		super(bounds, action != null, style);
		this.image = image;
		this.storeId = storeId;
		this.resId = resId;
		this.action = action;
	}
}
