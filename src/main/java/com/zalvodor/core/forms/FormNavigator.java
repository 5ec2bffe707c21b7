package com.zalvodor.core.forms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.media.DeviceInfo;
import com.zalvodor.app.nav.CommandHandler;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.screens.ActionForm;

/**
 * The player form of ActionForm: plays the audio or video of a server answer, a stored object, the
 * jar or the server through MMAPI, at the volume of the settings.
 */
public class FormNavigator {
	public static Form form;
	public static Command submitCommand;
	/** The player of the form while it is open. */
	public static Player player;

	/** Stops the player and shows the screen the action returns to. */
	public static void showForm(ActionForm action) {
		// Closing releases the earlier player before the return screen is shown.
		if (player != null) {
			player.close();
			player = null;
		}
		if (action.returnDisplay != null) {
			ClientMidlet.instance.setScreen(action.returnDisplay);
		}
	}

	/**
	 * Plays the media of the action in a new form, which the action then returns to. The media is
	 * the answer the action holds, else the stored object's file at its index, else with location
	 * 'l' the jar resource at its url; any other location fetches the url from the server, whose
	 * answer opens a player form of its own.
	 */
	public static void runForm(ActionForm action, ListCanvas canvas, Event parent) {
		if (player != null) {
			player.close();
			player = null;
		}
		InputStream in = action.options.stream;
		byte[] data = action.options.data;
		// A stream takes precedence over bytes; the fallbacks run only when the action holds
		// neither.
		if (in == null && data == null) {
			if (action.commandId >= 0) {
				data = canvas.page.load(action.commandId, action);
			} else if (action.description.charAt(0) == 'l') {
				data = ResourceHelper.loadBytes(action.title);
			} else {
				CommandHandler.dispatch(action.description.charAt(0), action.title, canvas, action, null, false, action.description);
				// Returns before a form is built, so returnDisplay keeps its earlier value.
				return;
			}
		}
		form = new Form(action.title);
		submitCommand = new Command(ResourceHelper.getCachedString(ResourceHelper.mediaStopLabel), Command.BACK, 1);
		form.addCommand(submitCommand);
		form.setCommandListener(action);
		try {
			if (in == null) {
				if (data == null) {
					// A missing file or resource becomes the form's message through the catch
					// below.
					throw new IOException(ResourceHelper.loadString(ResourceHelper.ERR_NO_DATA));
				}
				in = new ByteArrayInputStream(data);
			}
			player = Manager.createPlayer(in, action.key);
			if (player == null) {
				throw new MediaException(ResourceHelper.loadString(ResourceHelper.txtTypeNotSupported) + action.key);
			}
			// MMAPI throws IllegalStateException from getControl until the player is realized.
			player.realize();
			VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
			if (volume != null) {
				volume.setLevel(DeviceInfo.volume());
			}
			player.start();
			form.append(ResourceHelper.getCachedString(ResourceHelper.mediaPlayingText));
		} catch (Exception e) {
			// On any failure the form stays open with the error text instead of the playing
			// notice.
			form.append(e.getMessage());
		}
		// Set even when playing failed, so the action always returns to this form.
		action.returnDisplay = form;
	}
}
