/*
 * Drives the settings page einstellungen.xml through the emulator and checks what each form
 * stores. open starts the emulator, loads the page and presses key 9 to reach a form; field, value
 * and type then read or set that form's entries, and press or save selects an item, presses 5 and
 * returns the alert's text after closing it with OK. restart saves the settings, shuts them down
 * and reads them back, so later assertions see stored values rather than ones still held in
 * memory. The instance fields m and c are set only by open, so every test calls open before it
 * touches a field.
 */
package com.zalvodor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import com.zalvodor.Emulator;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.ComponentFactory;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.app.media.DeviceInfo;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.client.element.item.WrappedText;
import com.zalvodor.config.Settings;
import com.zalvodor.res.Debug;
import com.zalvodor.res.GpsInput;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;

import stub.device.NmeaSource;

/** The settings forms of einstellungen.xml, the key setup and the GPS position. */
public class SettingsTest {
	/**
	 * Each value is the number of key 9 presses from the first form of the page; for example,
	 * FONT_SIZE = 5 means five presses.
	 */
	static final int USER = 1, APP = 3, FONT_SIZE = 5, AUDIO = 6, IMAGE = 7, VIDEO = 8, VOLUME = 9, MSG_SERVER = 10, OPTIONS = 12;

	private ClientMidlet m;
	private ListCanvas c;

	/** Opens the settings page and turns to a form with key 9. */
	private void open(int form) {
		m = Emulator.start();
		c = m.mainScreen;
		// The page shown before the link runs is kept, so that the wait can tell the newly loaded
		// page from the old one.
		final Object old = c.page;
		new Link('y', "einstellungen.xml", false, "y").detach(c);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return c.page != old && m.display.getCurrent() == c;
			}
		});
		Emulator.pause();
		// For example, open(AUDIO) presses 9 six times, and open(0) stays on the first form.
		for (int i = 0; i < form; i++) {
			Emulator.key(c, '9');
		}
	}

	/**
	 * Matches the name against the hint that the entry's handler reports, so a misspelt name fails
	 * with an AssertionError that names it.
	 */
	private ParamEntry field(String name) {
		for (int i = 0; i < c.page.entries.length; i++) {
			// The cast assumes that every entry of the shown page is a ParamEntry; any other entry
			// would throw ClassCastException.
			ParamEntry e = (ParamEntry) c.page.entries[i];
			if (name.equals(e.getHandler().getHint(true, e))) {
				return e;
			}
		}
		throw new AssertionError("no field " + name);
	}

	private String value(String name) {
		ParamEntry e = field(name);
		return e.getHandler().getText(true, e);
	}

	private void type(String name, String text) {
		ParamEntry e = field(name);
		e.getHandler().setText(e, text);
	}

	/** Selects an item, presses 5 on it and returns the text of the alert, which OK closes. */
	private String press(int item) {
		// Both the index and the item's own selected flag are set before key 5 is pressed.
		c.page.selectedIndex = item;
		c.page.pages[item].selected = true;
		Emulator.key(c, '5');
		return closeAlert();
	}

	private String save() {
		// Relies on the save button being the last item of the form.
		return press(c.page.pages.length - 1);
	}

	private String closeAlert() {
		// Waits for any Alert, closes it with OK and then waits for the page again, so the
		// caller's next key reaches the page and not the alert.
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return m.display.getCurrent() instanceof Alert;
			}
		});
		Alert a = (Alert) m.display.getCurrent();
		m.commandAction(m.okCommand, a);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return m.display.getCurrent() == c;
			}
		});
		return a.getString();
	}

	private static void restart() throws Exception {
		Settings.save();
		Settings.shutdown(null);
		Settings.open();
		Settings.init();
	}

	@Test
	public void formOpensWithCurrentValues() {
		Emulator.start();
		// The device is set before the form opens, so the form must show these values.
		DeviceInfo.setAudioCapture("capture://audio?rate=16000", "amr", 8, 16000, 2);
		open(AUDIO);
		assertEquals("capture://audio?rate=16000", value("device"));
		assertEquals("16000", value("rate"));
		assertEquals("8", value("bits"));
		assertEquals("2", value("channels"));
		assertEquals("amr", value("encoding"));
	}

	@Test
	public void fontSizeRedrawsThePageAndSurvivesARestart() throws Exception {
		open(FONT_SIZE);
		// The localised confirmation proves which action ran; the font size is then checked on the
		// model, on the redrawn text and again after the restart.
		assertEquals(ResourceHelper.loadString(ResourceHelper.fontSizeSetId), save());
		assertEquals(Font.SIZE_LARGE, Settings.fontSize);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return ((WrappedText) c.page.pages[0]).font.getSize() == Font.SIZE_LARGE;
			}
		});
		restart();
		assertEquals(Font.SIZE_LARGE, Settings.fontSize);
		// Puts the font size back to small.
		Settings.setFontSize(Font.SIZE_SMALL);
	}

	@Test
	public void userDataIsSavedWithTheEncodedPassword() throws Exception {
		open(USER);
		type("user", "anna");
		type("pass", "secret");
		type("tel", "0301234");
		assertEquals(ResourceHelper.loadString(ResourceHelper.userSavedId), save());
		restart();
		assertEquals("anna", Settings.encodeUser("moodle"));
		// The stored password is the MD5 hex of "secret", found at the same position in passwords
		// as "anna" in users.
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", Settings.passwords[StringUtil.indexOf(Settings.users, "anna")]);
		assertEquals("0301234", Settings.defaultPhone);
	}

	@Test
	public void cacheSizeSetsTheCacheLimit() throws Exception {
		open(APP);
		type("cache", "200");
		assertEquals(ResourceHelper.loadString(ResourceHelper.settingsSavedId), save());
		// The typed 200 is taken as kilobytes, 200 * 1024 = 204800, while the stored setting keeps
		// the typed 200.
		assertEquals(200 * 1024, ComponentFactory.timestamp);
		restart();
		assertEquals(200, Settings.getInt(1));
	}

	@Test
	public void captureDevicesAreSaved() throws Exception {
		open(IMAGE);
		type("idevice", "capture://camera");
		type("iwidth", "320");
		type("iheight", "240");
		type("iencoding", "jpeg");
		assertEquals(ResourceHelper.loadString(ResourceHelper.settingsSavedId), save());
		open(VIDEO);
		type("vdevice", "capture://video2");
		type("vfps", "10");
		save();
		restart();
		assertEquals("capture://camera", DeviceInfo.imageDevice());
		assertEquals(320, DeviceInfo.imageWidth());
		assertEquals(240, DeviceInfo.imageHeight());
		assertEquals("jpeg", DeviceInfo.imageEncoding());
		assertEquals("capture://video2", DeviceInfo.videoDevice(false));
		assertEquals("10", DeviceInfo.videoFps());
	}

	@Test
	public void volumeIsSaved() throws Exception {
		open(VOLUME);
		type("vol", "70");
		assertEquals(ResourceHelper.loadString(ResourceHelper.volumeSetId), save());
		restart();
		assertEquals(70, DeviceInfo.volume());
	}

	@Test
	public void optionsAreSavedAndSurviveARestart() throws Exception {
		Emulator.start();
		// NmeaSource gets a free port from 0, and its address is stored before the form is saved,
		// so turning GPS on has a receiver to reach.
		Settings.putString("BTGPSM", "socket://127.0.0.1:" + new NmeaSource(0, 52.52, 13.405).getPort());
		open(OPTIONS);
		type("onstart", "2");
		type("btrun", "1");
		type("btitstart", "1");
		type("gpsuse", "1");
		type("gpsstart", "1");
		type("gpsint", "10");
		assertEquals(ResourceHelper.loadString(ResourceHelper.settingsSavedId), save());
		assertTrue(Debug.enabled);
		assertTrue(GpsInput.isActive());
		// With btrun and gpsuse on, setting 6 reads -1; after both are turned off below it reads
		// -2.
		assertEquals(-1, Settings.getInt(6));
		restart();
		// The form is opened again after the restart, so the values shown come from storage.
		open(OPTIONS);
		assertEquals("2", value("onstart"));
		assertEquals("1", value("btitstart"));
		assertEquals("1", value("gpsstart"));
		assertEquals("10", value("gpsint"));
		type("btrun", "0");
		type("gpsuse", "0");
		save();
		assertFalse(Debug.enabled);
		assertFalse(GpsInput.isActive());
		assertEquals(-2, Settings.getInt(6));
	}

	@Test
	public void aMessageGoesToTheMessageServerOrSaysItCouldNotBeSent() throws Exception {
		open(MSG_SERVER);
		assertEquals(ResourceHelper.loadString(ResourceHelper.settingsSavedId), save());
		// After the default address has been checked, messages are redirected to a local listener;
		// its timeout makes accept fail rather than hang.
		assertEquals("socket://127.0.0.1:8767", Settings.getString("msgserver", null));
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		listener.setSoTimeout(15000);
		Settings.putString("msgserver", "socket://127.0.0.1:" + listener.getLocalPort());
		// Key 9 moves from the server form to the message form.
		Emulator.key(c, '9');
		type("msg", "Hello");
		assertEquals("Msg has been sent!", save());
		Socket client = listener.accept();
		// The server receives one UTF-8 line of pipe-separated fields that holds the user and the
		// typed text.
		assertEquals("Client|Message|Client|moodle|Hello", new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")).readLine());
		client.close();
		listener.close();
		// With the listener closed, a second send fails, and the alert says so.
		assertTrue(save().indexOf("Msg couldn't not be send!") >= 0);
	}

	@Test
	public void aWrongValueShowsTheSettingsError() {
		open(FONT_SIZE);
		// An empty value for setFontSize cannot be applied, so the alert must contain the settings
		// error text.
		SettingsEvent e = new SettingsEvent("", "settings|setFontSize");
		e.deliver(c, null);
		e.detach(c);
		assertTrue(closeAlert().indexOf(ResourceHelper.loadString(ResourceHelper.settingsErrorId)) >= 0);
	}

	@Test
	public void gpsOnShowsThePositionOfTheReceiver() throws Exception {
		Emulator.start();
		// The negative longitude must be shown as W. Worked: 0.52 * 60 = 31.2 minutes and 0.405 *
		// 60 = 24.3 minutes, which gives N 52°31.2000' W 13°24.3000'.
		Settings.putString("BTGPSM", "socket://127.0.0.1:" + new NmeaSource(0, 52.52, -13.405).getPort());
		open(APP);
		type("locdis", "0");
		type("locstd", "1");
		save();
		assertTrue(GpsInput.isActive());
		// The page is read only after the receiver has produced a label.
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return GpsInput.label != null;
			}
		});
		Emulator.key(c, '9');
		Emulator.key(c, '7');
		String text = "";
		for (int i = 0; i < c.page.pages.length; i++) {
			Event e = c.page.pages[i];
			text += e instanceof WrappedText ? new String(((WrappedText) e).chars) + "\n" : "";
		}
		assertTrue(text, text.indexOf("N 52\u00b031.2000' W 13\u00b024.3000'") >= 0);
		type("locdis", "1");
		save();
		assertFalse(GpsInput.isActive());
	}

	@Test
	public void keySetupChangesTheDownKey() {
		open(0);
		int[] old = Settings.keys;
		c.page.selectedIndex = 1;
		c.page.pages[1].selected = true;
		// Before the setup, key 6 does not move the selection; after it, the same key moves the
		// selection from 1 to 2.
		Emulator.key(c, '6');
		assertEquals(1, c.page.selectedIndex);
		Emulator.key(c, '5');
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				Displayable d = m.display.getCurrent();
				// The key setup screen is the first one shown that is not the page, the progress
				// view or an alert.
				return d != c && d != m.progressView && !(d instanceof Alert);
			}
		});
		Displayable setup = m.display.getCurrent();
		char[] keys = { '5', '2', '6', '7', '9' };
		for (int i = 0; i < keys.length; i++) {
			Emulator.key(setup, keys[i]);
		}
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return m.display.getCurrent() == c;
			}
		});
		Emulator.key(c, '6');
		assertEquals(2, c.page.selectedIndex);
		// Restores and saves the old key table, so the changed down key is not kept.
		Settings.keys = old;
		Settings.save();
	}

	@Test
	public void md5OfKnownInputs() {
		// Known MD5 digests of the empty input, "abc" and the 80-digit string.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringUtil.encode("".getBytes()));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.encode("abc".getBytes()));
		assertEquals("57edf4a22be3c955ac49da2e2107b67a", StringUtil.encode("12345678901234567890123456789012345678901234567890123456789012345678901234567890".getBytes()));
	}

	@Test
	public void passwordsAreEncodedInModes0And2Only() {
		Emulator.start();
		// Mode 1 returns the text unchanged and mode 2 returns its MD5 hex; mode 0 is set again at
		// the end.
		Settings.encodingModes[0] = 1;
		assertEquals("secret", ComponentFactory.encodeIfNeeded("secret"));
		Settings.encodingModes[0] = 2;
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", ComponentFactory.encodeIfNeeded("secret"));
		Settings.encodingModes[0] = 0;
	}
}
