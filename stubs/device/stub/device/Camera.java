/*
 * Stand-in for a phone's camera (MMAPI locators capture://video and capture://image), which
 * MicroEmulator 2.0.4 does not have, with the VideoControl and RecordControl it lacks. It sees a
 * drawn scene whose sun moves with time: snapshots are encoded by javax.imageio in the asked
 * encoding (png, jpeg, bmp, ...), and a recording is a Motion-JPEG AVI file of the frames of the
 * real time it recorded, at the size and frame rate of the locator.
 */
package stub.device;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public class Camera extends Device implements VideoControl {

	Camera(String locator) {
		super(locator);
	}

	public String getContentType() {
		return "video/x-msvideo";
	}

	public Control getControl(String type) {
		return type.endsWith("VideoControl") ? this : super.getControl(type);
	}

	/** The scene at a time in milliseconds. */
	static BufferedImage frame(int w, int h, long t) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(120, 180, 240));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(60, 150, 60));
		g.fillRect(0, h * 2 / 3, w, h);
		g.setColor(Color.YELLOW);
		g.fillOval((int) (t / 20 % w), h / 6, h / 4, h / 4);
		g.dispose();
		return img;
	}

	static byte[] encode(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!ImageIO.write(img, format, out)) {
			throw new IOException("no encoder for " + format);
		}
		return out.toByteArray();
	}

	/** The viewfinder: an lcdui item showing what the camera sees. */
	public Object initDisplayMode(int mode, Object arg) {
		// Mode and arg are ignored and every call gives a new ImageItem, whereas MMAPI's
		// USE_DIRECT_VIDEO mode draws on the given Canvas and returns null.
		try {
			// The item shows one frame taken at this call and never moves, unlike MMAPI's live
			// viewfinder.
			byte[] png = encode(frame(param("width", 160), param("height", 120), System.currentTimeMillis()), "png");
			return new ImageItem(null, Image.createImage(png, 0, png.length), ImageItem.LAYOUT_CENTER, null);
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public byte[] getSnapshot(String type) throws MediaException {
		String t = type == null ? "" : type;
		try {
			return encode(frame(Integer.parseInt(param(t, "width", "" + param("width", 160))), Integer.parseInt(param(t, "height", "" + param("height", 120))), System.currentTimeMillis()), param(t, "encoding", "png"));
		} catch (IOException e) {
			throw new MediaException(e.getMessage());
		}
	}

	byte[] record(long millis) throws IOException {
		int w = param("width", 160);
		int h = param("height", 120);
		int fps = param("fps", 15);
		byte[][] frames = new byte[(int) Math.max(1, millis * fps / 1000)][];
		ByteArrayOutputStream movi = new ByteArrayOutputStream();
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		int biggest = 0;
		tag(movi, "movi");
		for (int i = 0; i < frames.length; i++) {
			byte[] jpeg = encode(frame(w, h, i * 1000L / fps), "jpeg");
			biggest = Math.max(biggest, jpeg.length);
			tag(index, "00dc");
			le(index, 0x10);
			le(index, movi.size());
			le(index, jpeg.length);
			tag(movi, "00dc");
			le(movi, jpeg.length);
			movi.write(jpeg);
			if (jpeg.length % 2 == 1) {
				movi.write(0);
			}
		}
		ByteArrayOutputStream hdrl = new ByteArrayOutputStream();
		tag(hdrl, "hdrlavih");
		le(hdrl, 56);
		int[] avih = { 1000000 / fps, biggest * fps, 0, 0x10, frames.length, 0, 1, biggest, w, h, 0, 0, 0, 0 };
		for (int i = 0; i < avih.length; i++) {
			le(hdrl, avih[i]);
		}
		ByteArrayOutputStream strl = new ByteArrayOutputStream();
		tag(strl, "strlstrh");
		le(strl, 56);
		tag(strl, "vidsMJPG");
		int[] strh = { 0, 0, 0, 1, fps, 0, frames.length, biggest, -1, 0, 0, w | h << 16 };
		for (int i = 0; i < strh.length; i++) {
			le(strl, strh[i]);
		}
		tag(strl, "strf");
		le(strl, 40);
		int[] strf = { 40, w, h, 1 | 24 << 16, 0x47504A4D, w * h * 3, 0, 0, 0, 0 };
		for (int i = 0; i < strf.length; i++) {
			le(strl, strf[i]);
		}
		list(hdrl, strl);
		ByteArrayOutputStream avi = new ByteArrayOutputStream();
		tag(avi, "AVI ");
		list(avi, hdrl);
		list(avi, movi);
		tag(avi, "idx1");
		le(avi, index.size());
		index.writeTo(avi);
		ByteArrayOutputStream riff = new ByteArrayOutputStream();
		tag(riff, "RIFF");
		le(riff, avi.size());
		avi.writeTo(riff);
		return riff.toByteArray();
	}

	/** Appends a LIST chunk holding the bytes of body (its type first). */
	static void list(ByteArrayOutputStream out, ByteArrayOutputStream body) throws IOException {
		tag(out, "LIST");
		le(out, body.size());
		body.writeTo(out);
	}

	static void tag(ByteArrayOutputStream out, String fourcc) {
		for (int i = 0; i < fourcc.length(); i++) {
			out.write(fourcc.charAt(i));
		}
	}

	/** A 32-bit little-endian int. */
	static void le(ByteArrayOutputStream out, int v) {
		for (int i = 0; i < 32; i += 8) {
			out.write(v >> i);
		}
	}
}
