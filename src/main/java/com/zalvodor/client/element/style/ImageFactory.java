/*
 * Builds a link element from an icon and a label. The listener's cursor is first set to the given
 * position and width, and the icon is laid out there. The cursor is then moved to just right of
 * the icon, on the icon's top line, so that the wrapped label starts beside it. The listener's
 * font is changed only for the wrap and is put back afterwards.
 */
package com.zalvodor.client.element.style;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import com.zalvodor.app.nav.ResultView;
import com.zalvodor.client.element.attribute.TargetAttribute;
import com.zalvodor.client.element.item.WrappedText;
import com.zalvodor.client.element.items.Element;
import com.zalvodor.client.element.items.ImageItem;
import com.zalvodor.element.ImageCache;
import com.zalvodor.element.ImageLoader;
import com.zalvodor.element.Listener;
import com.zalvodor.element.TextWrapper;

/**
 * Makes links: the icon is placed at the cursor and the label flows after it in the given font and
 * colour (-1 for the link colour).
 */
public class ImageFactory {

	public static Element create(Listener ctx, Image image, int resId, int storeId, String label, ResultView action, Font font, int unused, int color, int x, int y, int width, boolean button, boolean divided, TargetAttribute type) {
		ctx.x = x;
		ctx.y = y;
		ctx.width = width;
		// The layout reads the cursor fields set just above, so these three assignments must come
		// first.
		int[] bounds = ImageLoader.layoutImage(image, ctx);
		ImageItem frame = new ImageItem(bounds, image, storeId, resId, false, null, (ButtonStyle) ImageCache.getStyle(ButtonStyle.STYLE_ID));
		// The label starts one padding past the icon's right edge and level with its top.
		ctx.x = bounds[2] + ImageLoader.padding;
		ctx.y = bounds[1];
		// Gives the current line at least the icon's height, so wrapped text does not overlap the
		// icon.
		ctx.lineHeightFor(ctx.y, bounds[3] - bounds[1]);
		// The listener is shared, so its font is saved and restored after the label is wrapped.
		Font old = ctx.font;
		if (font != null) {
			ctx.font = font;
		}
		WrappedText text = TextWrapper.wrap(label, ctx);
		ctx.font = old;
		return new Element(frame, text, action, color, button, divided, type);
	}
}
