package com.zalvodor.core.forms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.io.StoreManager;
import com.zalvodor.app.media.DeviceInfo;
import com.zalvodor.app.nav.Exportable;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.ui.ProgressListener;
import com.zalvodor.config.Settings;
import com.zalvodor.pages.PageItem;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.screens.ItemScreen;

import stub.device.Device;

/**
 * The screens of ItemScreen: the camera's viewfinder for a photo or a video, the microphone's
 * screen, the recording screen, and for a file item (one with a folder as label) the list of files
 * to pick or of folders to save in, on the phone's file system (JSR-75). What is taken is kept
 * with Settings.storeFile under the item's key, its name and form number, and sent with the form.
 */
public class ScreenNavigator {
	public static Displayable nextScreen;
	public static Command backCommand;
	public static Command refreshCommand;
	/** The capture device while one of its screens is open, and what it records. */
	static Player player;
	static ByteArrayOutputStream recording;
	/** The urls of the file list, which shows them without "file:///". */
	static String[] files;

	/** Closes the capture device, if one is open, and shows a screen. */
	public static void showScreen(Displayable d) {
		close();
		ClientMidlet.instance.setScreen(d);
	}

	/**
	 * Does nothing without an open player, so every exit path may call it.
	 */
	static void close() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	/**
	 * The player of a capture locator. MicroEmulator's Manager opens none, and the stand-in device
	 * of stubs/device then takes it.
	 */
	static Player open(String locator) throws Exception {
		Player p = Manager.createPlayer(locator);
		if (p == null) {
			p = Device.open(locator);
		}
		// Realized here because getControl for VideoControl or RecordControl needs a realized
		// player.
		p.realize();
		return p;
	}

	/** A locator or type parameter; a setting of 0 is left to the device. */
	static String param(String name, int value) {
		// e.g. param("width", 320) gives "&width=320"; the '&' needs a parameter or '?' before it.
		return value > 0 ? "&" + name + "=" + value : "";
	}

	/** Shows a screen of the item with its command (if the item is editable; a list's select) and home. */
	static void show(ItemScreen screen, Displayable d, int label, boolean editable) {
		if (editable) {
			backCommand = new Command(ResourceHelper.getCachedString(label), Command.OK, 1);
			// On a List the command becomes the select command, so choosing an entry fires it.
			if (d instanceof List) {
				((List) d).setSelectCommand(backCommand);
			} else {
				d.addCommand(backCommand);
			}
		}
		// Home is added even when the item is not editable.
		d.addCommand(ClientMidlet.instance.homeCommand);
		d.setCommandListener(screen);
		// loadItems and openSelected cast nextScreen to List to read the chosen entry.
		nextScreen = d;
		ClientMidlet.instance.setScreen(d);
	}

	/**
	 * Opens the camera's viewfinder, for a photo with confirm, else for a video; for a file item
	 * the list of files to pick (confirm) or of folders to save in.
	 */
	public static void openItems(ItemScreen screen, Displayable back, Exportable item, boolean confirm, String heading, String subtitle, boolean editable, boolean ask) {
		String folder = screen.pageItem.label;
		try {
			if (folder != null) {
				List list = new List(heading, List.IMPLICIT);
				// Reset before listing, as list only appends.
				files = new String[0];
				list(folder, confirm);
				for (int i = 0; i < files.length; i++) {
					list.append(files[i].substring(8), null);
				}
				show(screen, list, ResourceHelper.mediaChooseLabel, editable);
				return;
			}
			close();
			// The conditional binds looser than '+', so only the video locator gets the query; the
			// photo device is used as DeviceInfo gives it.
			player = open(confirm ? DeviceInfo.imageDevice() : DeviceInfo.videoDevice(true) + "?encoding=" + DeviceInfo.videoEncoding() + param("width", DeviceInfo.videoWidth()) + param("height", DeviceInfo.videoHeight()) + "&fps=" + DeviceInfo.videoFps());
			Form form = new Form(heading);
			if (subtitle != null) {
				form.append(subtitle);
			}
			// Under MIDP, USE_GUI_PRIMITIVE with null returns an LCDUI Item, hence the cast.
			form.append((Item) ((VideoControl) player.getControl("VideoControl")).initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));
			player.start();
			show(screen, form, confirm ? ResourceHelper.mediaCaptureLabel : ResourceHelper.mediaRecordLabel, editable);
		} catch (Exception e) {
			// Closes a device that opened before the failure.
			close();
			ResourceHelper.showError(ResourceHelper.loadString(ResourceHelper.mediaFailedText), e, null, back);
		}
	}

	/** Adds the urls of the files (or else of the folders) in a folder and below it; "file:///" holds the roots. */
	static void list(String folder, boolean wantFiles) throws IOException {
		FileConnection dir = null;
		Enumeration names;
		if (folder.equals("file:///")) {
			names = FileSystemRegistry.listRoots();
		} else {
			dir = (FileConnection) Connector.open(folder, Connector.READ);
			names = dir.list();
			if (!wantFiles) {
				files = StringUtil.append(files, folder);
			}
		}
		while (names.hasMoreElements()) {
			String url = folder + names.nextElement();
			// Under JSR-75 a name ending in '/' is a folder, so it is walked in turn.
			if (url.endsWith("/")) {
				list(url, wantFiles);
			} else if (wantFiles) {
				files = StringUtil.append(files, url);
			}
		}
		if (dir != null) {
			dir.close();
		}
	}

	/** The microphone's screen, from which recording starts. */
	public static void openMessage(ItemScreen screen, Displayable back, String heading, boolean editable) {
		show(screen, new Form(heading), ResourceHelper.mediaRecordLabel, editable);
	}

	/** Stops the recording and keeps it for the item. */
	public static boolean checkItems(ProgressListener progress, ListCanvas canvas, Exportable item, ProgressListener view) {
		try {
			// Needs the player and buffer that openSelected started recording into.
			RecordControl record = (RecordControl) player.getControl("RecordControl");
			// commit ends the recording and finishes writing the stream.
			record.commit();
			keep((PageItem) item, recording.toByteArray(), record.getContentType());
			return true;
		} catch (Exception e) {
			// Rethrown unchecked with only the text; the finally block still closes the device.
			throw new RuntimeException(e.toString());
		} finally {
			close();
		}
	}

	/** Marks the item done with the size and type of what it keeps, and repaints the page. */
	public static void refreshItems(Exportable item, ItemScreen screen, ListCanvas canvas, int mode) {
		PageItem pi = (PageItem) item;
		// The same key keep and loadItems store under, e.g. pageName "photo" and index 2 give
		// "photo2".
		String key = pi.pageName + pi.index;
		pi.size = Settings.getStoredBytes(key).length;
		pi.path = Settings.mimeType(key);
		canvas.repaint();
	}

	/** Takes the photo, or for a file item reads the file chosen in the list, and keeps it. */
	public static boolean loadItems(Displayable back, Displayable fallback, Exportable item, String heading, String subtitle, boolean editable, String label, String data, boolean fileCache, boolean confirm) {
		try {
			if (label != null) {
				// files and the list share their order, so the selected index picks the url.
				String url = files[((List) nextScreen).getSelectedIndex()];
				FileConnection file = (FileConnection) Connector.open(url, Connector.READ);
				byte[] bytes = StringUtil.readBytes(file.openInputStream());
				file.close();
				String name = url.substring(url.lastIndexOf('/') + 1);
				Settings.storeFile(((PageItem) item).pageName + ((PageItem) item).index, bytes, name, typeOf(name));
			} else {
				String encoding = DeviceInfo.imageEncoding();
				// e.g. encoding "png" and width 160 give "encoding=png&width=160".
				byte[] photo = ((VideoControl) player.getControl("VideoControl")).getSnapshot("encoding=" + encoding + param("width", DeviceInfo.imageWidth()) + param("height", DeviceInfo.imageHeight()));
				keep((PageItem) item, photo, "image/" + encoding);
			}
			return true;
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		} finally {
			close();
		}
	}

	/** Keeps what a device took, named after the item and its type, e.g. photo.png. */
	static void keep(PageItem item, byte[] data, String type) {
		// e.g. type "audio/amr" for page "voice" names the file "voice.amr"; a type without '/' is
		// used whole as the extension.
		Settings.storeFile(item.pageName + item.index, data, item.pageName + "." + type.substring(type.indexOf('/') + 1), type);
	}

	/** The content type of a picked file by its extension. */
	static String typeOf(String name) {
		// Without a '.', lastIndexOf gives -1 and the whole lower-cased name is matched.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String[] types = { "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif", "wav", "audio/x-wav", "amr", "audio/amr", "mp3", "audio/mpeg", "3gp", "video/3gpp", "mp4", "video/mp4", "avi", "video/x-msvideo" };
		// types holds extension, type pairs; stepping by 2 keeps i on extensions.
		for (int i = 0; i < types.length; i += 2) {
			if (types[i].equals(ext)) {
				return types[i + 1];
			}
		}
		return "application/octet-stream";
	}

	/**
	 * Starts recording audio, or a video in the open viewfinder; the recording screen becomes the
	 * next screen. For a file item it saves the item's kept file in the folder chosen in the list.
	 */
	public static void openSelected(Displayable back, boolean video, Exportable item, ItemScreen screen, String label, String data, boolean fileCache) {
		try {
			if (label != null) {
				PageItem pi = (PageItem) item;
				String name = Settings.getFileName(pi.pageName + pi.index);
				if (name == null) {
					throw new IOException(ResourceHelper.loadString(ResourceHelper.ERR_NO_DATA));
				}
				// Folder urls end with '/', so appending the name gives the file's url.
				item.writeTo(StoreManager.create(files[((List) nextScreen).getSelectedIndex()] + name), screen.progressView);
				StoreManager.flush(true);
				// Returning to back; no recording form follows a save.
				nextScreen = back;
				return;
			}
			// For video the viewfinder player that openItems opened is reused and must still be
			// open.
			if (!video) {
				close();
				player = open(DeviceInfo.audioDevice() + "?encoding=" + DeviceInfo.audioEncoding() + param("rate", DeviceInfo.audioRate()) + param("bits", DeviceInfo.audioBits()) + param("channels", DeviceInfo.audioChannels()));
			}
			RecordControl record = (RecordControl) player.getControl("RecordControl");
			// A fresh buffer per recording; checkItems reads it after commit.
			recording = new ByteArrayOutputStream();
			record.setRecordStream(recording);
			record.startRecord();
			player.start();
		} catch (Exception e) {
			close();
			// Flushed on failure as on success.
			StoreManager.flush(true);
			throw new RuntimeException(e.toString());
		}
		// Built only once recording has started; refreshCommand on it stops the recording.
		Form form = new Form(screen.heading);
		form.append(ResourceHelper.getCachedString(ResourceHelper.mediaRecordingText));
		refreshCommand = new Command(ResourceHelper.getCachedString(ResourceHelper.mediaStopLabel), Command.OK, 1);
		form.addCommand(refreshCommand);
		form.addCommand(ClientMidlet.instance.homeCommand);
		form.setCommandListener(screen);
		nextScreen = form;
	}
}
