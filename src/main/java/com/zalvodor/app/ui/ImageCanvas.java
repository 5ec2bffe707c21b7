/*
 * Decodes a downloaded byte buffer into an image, closes the buffer and paints the image on a
 * white canvas. On each axis the image is centred where it fits, and shifted by dx or dy where it
 * is larger than the screen. The arrow keys move those offsets in 20-pixel steps, clamped so that
 * the far edge of the image stops at the screen edge. Back returns to the given list canvas, or to
 * the main screen when none was given.
 */
package com.zalvodor.app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.DataBuffer;
import com.zalvodor.element.ImageLoader;

/**
 * Shows an image answer. The arrow keys move an image larger than the screen; back returns to the
 * page it was opened from.
 */
public class ImageCanvas extends Canvas implements CommandListener {
	public Image image;
	public ListCanvas back;
	public String url;
	/**
	 * Offsets of the image's top left corner for an image wider or taller than the screen. They
	 * range from 0 down to the screen size minus the image size; for example, a 400-pixel-wide
	 * image on a 240-pixel screen gives dx from 0 to -160.
	 */
	private int dx;
	private int dy;

	public ImageCanvas(DataBuffer data, ListCanvas back, String url, int fallback) {
		this.back = back;
		this.url = url;
		// A negative fallback is replaced by 2 before it reaches the loader.
		this.image = ImageLoader.createImageFromBytes(data.getData(), fallback < 0 ? 2 : fallback);
		// The buffer is closed as soon as the image is decoded; nothing here reads it again.
		data.close(false);
		setTitle(url);
		addCommand(ClientMidlet.instance.backCommand);
		setCommandListener(this);
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image != null) {
			int x = image.getWidth() > getWidth() ? dx : (getWidth() - image.getWidth()) / 2;
			int y = image.getHeight() > getHeight() ? dy : (getHeight() - image.getHeight()) / 2;
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void keyPressed(int keyCode) {
		int step = 20;
		int action = getGameAction(keyCode);
		if (action == LEFT) {
			dx = Math.min(0, dx + step);
		} else if (action == RIGHT && image != null) {
			// Right and down need the image size for their limit, so they do nothing before an
			// image exists.
			dx = Math.max(getWidth() - image.getWidth(), dx - step);
		} else if (action == UP) {
			dy = Math.min(0, dy + step);
		} else if (action == DOWN && image != null) {
			dy = Math.max(getHeight() - image.getHeight(), dy - step);
		}
		repaint();
	}

	public void commandAction(Command c, Displayable d) {
		ClientMidlet.instance.setScreen(back != null ? back : ClientMidlet.instance.mainScreen);
	}
}
