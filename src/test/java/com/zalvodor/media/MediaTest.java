package com.zalvodor.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.cldc.file.FileSystemFileConnection;

import com.zalvodor.Emulator;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.config.Settings;
import com.zalvodor.core.forms.FormNavigator;
import com.zalvodor.core.forms.ScreenNavigator;
import com.zalvodor.pages.PageItem;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.settings.Link;

import stub.server.LearningServer;

/** Media items: playback, capture from the stand-in devices, files of the emulator's file system. */
public class MediaTest {
	static ClientMidlet m;
	/** The folder e/mediatest of the emulator's file system. */
	static File folder;

	@BeforeClass
	public static void start() throws Exception {
		m = Emulator.start();
		// Port 0 lets LearningServer take any free port; the real port is read back to build the
		// url that 'm' pages are fetched from.
		m.urls[0] = "http://127.0.0.1:" + LearningServer.start(0).getAddress().getPort() + "/index.php";
		// Set once for the class, before any test presses a capture item.
		System.setProperty("supports.audio.capture", "true");
		System.setProperty("supports.video.capture", "true");
		folder = new File(FileSystemFileConnection.getRoot(null), "e/mediatest");
		folder.mkdirs();
	}

	@AfterClass
	public static void clean() {
		// The files go first, because File.delete leaves a folder that still holds entries.
		// listFiles gives null for a missing folder, which start prevents by creating it.
		for (File f : folder.listFiles()) {
			f.delete();
		}
		folder.delete();
	}

	/**
	 * The stand-in's media page; its items: 1 the server's tone, 3 photo, 5 audio, 7 video, 9 file,
	 * 10 send, 12 save the photo.
	 */
	static final String MEDIA = "course/media.xml";

	/** Opens a page on the main screen, of the test resources (y) or of the stand-in (m), and returns its items. */
	static Event[] open(char mode, final String page) {
		final ListCanvas c = m.mainScreen;
		Link link = new Link(mode, page, false, "" + mode);
		link.detach(c);
		// All three must hold: a matching url alone can be seen while the link's task is still
		// running or before the page is on screen.
		Emulator.waitFor(() -> !link.thread.isAlive() && page.equals(c.page.url) && m.display.getCurrent() == c);
		return c.page.pages;
	}

	/** Moves to an item and presses select. */
	static void press(Event[] items, int i) {
		for (int k = 0; k < items.length; k++) {
			// Every other item is cleared, so the select key acts on item i only.
			items[k].selected = k == i;
		}
		// 53 is the character code of '5', the select key.
		Emulator.key(m.mainScreen, 53);
	}

	/** Presses a command of the current screen, as its soft key would. */
	static void command(Command c) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, m.display.getCurrent());
	}

	/** Waits for the item's next screen, one other than the last. */
	static Displayable next(Displayable last) {
		// Comparing with the screen seen before the press keeps a nextScreen left over from an
		// earlier item from being taken.
		Emulator.waitFor(() -> ScreenNavigator.nextScreen != last && m.display.getCurrent() == ScreenNavigator.nextScreen);
		return ScreenNavigator.nextScreen;
	}

	/** Captures with an item's device, a photo or a recording of a moment, and waits until it is kept and marked done. */
	static void capture(Event[] items, int i, boolean record) throws Exception {
		PageItem item = (PageItem) items[i];
		Displayable last = ScreenNavigator.nextScreen;
		press(items, i);
		Displayable shown = next(last);
		command(ScreenNavigator.backCommand);
		if (record) {
			// A recording shows one screen more. The sleep gives it some time before refresh, so
			// that done can see a size above 0.
			next(shown);
			Thread.sleep(300);
			command(ScreenNavigator.refreshCommand);
		}
		done(item);
		// The kept bytes are stored under pageName + index, and their count must match the size
		// the item shows.
		assertEquals(Settings.getStoredBytes(item.pageName + item.index).length, item.size);
	}

	/** Presses a file item and chooses an entry of its list, a file to pick or a folder to save in. */
	static void choose(Event[] items, int i, String entry) {
		Displayable last = ScreenNavigator.nextScreen;
		press(items, i);
		List list = (List) next(last);
		for (int k = 0; k < list.size(); k++) {
			// Sets each entry on or off by name, so only the entry named is chosen, and none if
			// the list lacks it.
			list.setSelectedIndex(k, list.getString(k).equals(entry));
		}
		command(ScreenNavigator.backCommand);
	}

	/** Waits until the item is marked done and its screen's task has shown the page again. */
	static void done(PageItem item) {
		Emulator.waitFor(() -> item.size > 0 && !item.screen.thread.isAlive() && m.display.getCurrent() == m.mainScreen);
	}

	/** Sends the media page's form and returns the server's answer. */
	static String send(Event[] items) {
		press(items, 10);
		// The title "Received" marks the page that holds the server's answer.
		Emulator.waitFor(() -> "Received".equals(m.mainScreen.page.title) && m.display.getCurrent() == m.mainScreen);
		return m.mainScreen.page.sources[0];
	}

	/** The line of the stand-in's answer that names the file of an item and its size. */
	static String line(Event item, String name, String type) {
		// For example, pageName "photo" with size 120 gives "photo: photo.png image/png 120
		// bytes".
		return ((PageItem) item).pageName + ": " + name + " " + type + " " + ((PageItem) item).size + " bytes";
	}

	/** Presses an audio item and waits for its player form to play. */
	static void play(Event[] items, int i) {
		Form last = FormNavigator.form;
		press(items, i);
		// A media time above 0 shows that playback has begun, not only that the form is on screen.
		Emulator.waitFor(() -> FormNavigator.form != last && m.display.getCurrent() == FormNavigator.form && FormNavigator.player.getMediaTime() > 0);
	}

	@Test
	public void audioItemPlays() {
		play(open('y', "media/play.xml"), 0);
	}

	/** The item's url is on the server: the server's audio answer opens the player form. */
	@Test
	public void audioOfTheServerPlays() {
		play(open('m', MEDIA), 1);
	}

	@Test
	public void photoAudioAndVideoAreCapturedAndSent() throws Exception {
		Event[] items = open('m', MEDIA);
		capture(items, 3, false);
		capture(items, 5, true);
		capture(items, 7, true);
		String answer = send(items);
		assertTrue(answer, answer.contains(line(items[3], "photo.png", "image/png")));
		assertTrue(answer, answer.contains(line(items[5], "voice.x-wav", "audio/x-wav")));
		assertTrue(answer, answer.contains(line(items[7], "clip.x-msvideo", "video/x-msvideo")));
	}

	@Test
	public void pickedFileIsSent() throws Exception {
		Files.write(new File(folder, "logo.png").toPath(), ResourceHelper.loadBytes("/logo.png"));
		Event[] items = open('m', MEDIA);
		choose(items, 9, "e/mediatest/logo.png");
		done((PageItem) items[9]);
		assertEquals(ResourceHelper.loadBytes("/logo.png").length, ((PageItem) items[9]).size);
		String answer = send(items);
		// The server names the picked file doc.png, whatever its local name was.
		assertTrue(answer, answer.contains(line(items[9], "doc.png", "image/png")));
	}

	@Test
	public void capturedPhotoIsSavedToAFile() throws Exception {
		Event[] items = open('m', MEDIA);
		capture(items, 3, false);
		// Read before saving, so the file can be compared with the stored photo.
		byte[] photo = Settings.getStoredBytes("photo1");
		choose(items, 12, "e/mediatest/");
		File saved = new File(folder, "photo.png");
		// The length is checked before the bytes are read, because the file grows while it is
		// written.
		Emulator.waitFor(() -> saved.length() == photo.length && m.display.getCurrent() == m.mainScreen);
		assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
	}
}
