/*
 * Capture settings for audio, snapshots and video, and the playback volume, all kept in Settings
 * as strings under short fixed keys. Each setter writes one group of keys, and each getter reads
 * one key back with its own default, so nothing has to be set before it is read. Numbers are
 * written as decimal text and parsed again on reading.
 */
package com.zalvodor.app.media;

import com.zalvodor.config.Settings;
import com.zalvodor.res.StringUtil;

/**
 * The capture devices and their formats, and the playback volume, kept as string settings.
 */
public class DeviceInfo {
	/** Prefix of the encoding settings; 0 is the snapshot encoding. */
	public static String encodingKey = "enc";

	private static String get(String key, String def) {
		return Settings.getString(key, def);
	}

	private static int getInt(String key, int def) {
		// Numeric settings are stored as text, so they are parsed here with def as the fallback;
		// for example "abits" set to "8" gives 8, and with no such setting audioBits gives 16.
		return StringUtil.parseInt(Settings.getString(key, null), def);
	}

	public static void setEncoding(String key, String encoding) {
		Settings.putString(key, encoding);
	}

	public static void setAudioCapture(String device, String encoding, int bits, int rate, int channels) {
		Settings.putString("adev", device);
		Settings.putString("aenc", encoding);
		Settings.putString("abits", "" + bits);
		Settings.putString("arate", "" + rate);
		Settings.putString("ach", "" + channels);
	}

	public static void setImageCapture(String device, String encoding, int width, int height) {
		Settings.putString("idev", device);
		// The snapshot encoding is kept under encodingKey followed by 0, that is "enc0", and
		// imageEncoding reads the same key.
		setEncoding(encodingKey + 0, encoding);
		Settings.putString("iw", "" + width);
		Settings.putString("ih", "" + height);
	}

	public static void setVideoCapture(String device, String encoding, int width, int height, String fps) {
		Settings.putString("vdev", device);
		Settings.putString("venc", encoding);
		Settings.putString("vw", "" + width);
		Settings.putString("vh", "" + height);
		Settings.putString("vfps", fps);
	}

	public static void setVolume(int volume) {
		// The volume is clamped to 0..100 before it is stored: 150 is kept as "100" and -5 as "0".
		Settings.putString("vol", "" + Math.max(0, Math.min(100, volume)));
	}

	public static String audioDevice() {
		return get("adev", "capture://audio");
	}

	public static String audioEncoding() {
		return get("aenc", "pcm");
	}

	public static int audioBits() {
		return getInt("abits", 16);
	}

	public static int audioRate() {
		return getInt("arate", 8000);
	}

	public static int audioChannels() {
		return getInt("ach", 1);
	}

	public static String imageDevice() {
		return get("idev", "capture://video");
	}

	public static String imageEncoding() {
		return get(encodingKey + 0, "png");
	}

	public static int imageWidth() {
		return getInt("iw", 160);
	}

	public static int imageHeight() {
		return getInt("ih", 120);
	}

	/** The video device, or with real set the image device when no video device is set. */
	public static String videoDevice(boolean real) {
		// With no default given, a missing "vdev" setting comes back as null, and that null
		// chooses the fallback below.
		String dev = get("vdev", null);
		if (dev == null) {
			dev = real ? imageDevice() : "capture://video";
		}
		return dev;
	}

	public static String videoEncoding() {
		return get("venc", "mpeg");
	}

	public static int videoWidth() {
		return getInt("vw", 160);
	}

	public static int videoHeight() {
		return getInt("vh", 120);
	}

	public static String videoFps() {
		return get("vfps", "15");
	}

	public static int volume() {
		return getInt("vol", 50);
	}
}
