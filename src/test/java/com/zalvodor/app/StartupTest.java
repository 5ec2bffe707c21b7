/*
 * Starts the emulator once for the class and checks the client's first steps: the index page,
 * settings that outlive a shutdown, and the alert shown when a page cannot be loaded.
 */
package com.zalvodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvodor.Emulator;
import com.zalvodor.client.element.items.Element;
import com.zalvodor.config.Settings;
import com.zalvodor.settings.Link;

public class StartupTest {

	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	@Test
	public void startShowsTheIndexPage() {
		ClientMidlet m = ClientMidlet.instance;
		Emulator.open(new Link('y', "index.xml", false, null), "Start");
		// Only items that are Element instances are counted; the index page is expected to hold 8
		// of them.
		int links = 0;
		for (int i = 0; i < m.mainScreen.page.pages.length; i++) {
			if (m.mainScreen.page.pages[i] instanceof Element) {
				links++;
			}
		}
		assertEquals(8, links);
	}

	/** The first start took the setup path; a later start reads what it stored. */
	@Test
	public void laterStartReadsTheStoredSettings() throws Exception {
		// The value 1 under key 10 is saved, then Settings is shut down and reopened with state 0,
		// and init must read the same value back.
		assertEquals(1, Settings.getInt(10));
		Settings.save();
		Settings.shutdown(null);
		Settings.open();
		assertEquals(0, Settings.state);
		Settings.init();
		assertEquals(1, Settings.getInt(10));
	}

	@Test
	public void missingPageShowsTheErrorAlert() {
		final ClientMidlet m = ClientMidlet.instance;
		new Link('y', "missing.xml", false, null).detach(m.mainScreen);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return m.display.getCurrent() instanceof Alert;
			}
		});
		// The alert text must begin with Error, and OK on the alert must lead back to the main
		// screen.
		assertTrue(((Alert) m.display.getCurrent()).getString().indexOf("Error") == 0);
		Emulator.command(m.display.getCurrent(), m.okCommand);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return m.display.getCurrent() == m.mainScreen;
			}
		});
	}
}
