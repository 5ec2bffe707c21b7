package com.zalvodor.media;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvodor.Emulator;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.core.forms.FormNavigator;
import com.zalvodor.settings.Link;

/** Media items: playback, capture from the stand-in devices, files of the emulator's file system. */
public class MediaTest {
	static ClientMidlet m;

	@BeforeClass
	public static void start() {
		m = Emulator.start();
	}

	/** Opens a page of the test resources on the main screen and returns its items. */
	static Event[] open(final String page) {
		final ListCanvas c = m.mainScreen;
		new Link('y', page, false, null).detach(c);
		Emulator.waitFor(() -> c.page != null && page.equals(c.page.url) && m.display.getCurrent() == c);
		return c.page.pages;
	}

	/** Moves to an item and presses select. */
	static void press(Event[] items, int i) {
		for (int k = 0; k < items.length; k++) {
			items[k].selected = k == i;
		}
		Emulator.key(m.mainScreen, 53);
	}

	@Test
	public void audioItemPlays() {
		press(open("media/play.xml"), 0);
		Emulator.waitFor(() -> m.display.getCurrent() == FormNavigator.form && FormNavigator.player.getMediaTime() > 0);
	}
}
