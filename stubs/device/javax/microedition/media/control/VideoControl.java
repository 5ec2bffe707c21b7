/*
 * Stand-in for the MMAPI (JSR-135) control javax.microedition.media.control.VideoControl, which
 * MicroEmulator 2.0.4 and the served packages lack: the members the client's capture code calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * MMAPI's version extends GUIControl instead.
 */
public interface VideoControl extends Control {
	/** The display mode that returns an lcdui Item showing the video (GUIControl's constant). */
	int USE_GUI_PRIMITIVE = 0;

	Object initDisplayMode(int mode, Object arg);

	byte[] getSnapshot(String imageType) throws MediaException;
}
