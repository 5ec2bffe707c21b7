/*
 * Drives the client through an emulator and checks how it moves between items, pages, screens and
 * the menu. Each test starts from the index page titled Start, which the @Before method opens, and
 * then sends key codes from ItemNavigator.keys or runs links and commands. It then polls with
 * Emulator.waitFor until the display or the shown page reaches the expected state. Every test
 * reads and changes the ClientMidlet returned by Emulator.start, above all its mainScreen,
 * nextScreen and menu.
 */
package com.zalvodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

import com.zalvodor.Emulator;
import com.zalvodor.app.nav.ItemNavigator;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.config.Settings;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageCache;
import com.zalvodor.settings.Link;
import com.zalvodor.ui.menu.MenuCanvas;

import stub.server.LearningServer;

public class NavigationTest {
	private ClientMidlet m;

	@Before
	public void index() {
		m = Emulator.start();
		Emulator.open(new Link('y', "index.xml", false, null), "Start");
	}

	/**
	 * Polls until the display shows exactly this screen object; the check is by identity, so
	 * another instance of the same class does not count.
	 */
	private void waitForCurrent(final Object screen) {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return m.display.getCurrent() == screen;
			}
		});
	}

	@Test
	public void downAndUpKeysMoveTheSelectionAndScroll() {
		// At first no item is selected and the index is below zero, so down is pressed until one
		// is; that index is the first selectable item.
		while (m.mainScreen.page.selectedIndex < 0) {
			Emulator.key(m.mainScreen, ItemNavigator.keys[2]);
		}
		int first = m.mainScreen.page.selectedIndex;
		// Thirty presses are taken to be more than the page has items, so the selection must end
		// on the last item and go no further.
		for (int i = 0; i < 30; i++) {
			Emulator.key(m.mainScreen, ItemNavigator.keys[2]);
		}
		assertEquals(m.mainScreen.page.size() - 1, m.mainScreen.page.selectedIndex);
		// A negative offset means the content was moved up to keep the last item visible.
		assertTrue(m.mainScreen.scrollOffset < 0);
		// The same number of up presses must bring back both the first selectable item and an
		// offset of zero.
		for (int i = 0; i < 30; i++) {
			Emulator.key(m.mainScreen, ItemNavigator.keys[1]);
		}
		assertEquals(first, m.mainScreen.page.selectedIndex);
		assertEquals(0, m.mainScreen.scrollOffset);
	}

	@Test
	public void selectOpensTheLinkedJarPage() {
		// The selection is held in two places, the page's index and each item's selected flag, so
		// both are set before the select key.
		m.mainScreen.page.selectedIndex = 10;
		m.mainScreen.page.pages[10].selected = true;
		Emulator.key(m.mainScreen, ItemNavigator.keys[0]);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return "Help".equals(m.mainScreen.page.title);
			}
		});
	}

	@Test
	public void sideKeysTurnThePagesOfAPageSet() {
		Emulator.open(new Link('y', "help.xml", false, null), "Help");
		// keys[4] steps the page-set cursor forward; after two more presses the cursor is still 2,
		// so it stops at the last page instead of wrapping, and keys[3] steps back.
		Emulator.key(m.mainScreen, ItemNavigator.keys[4]);
		assertEquals(1, m.mainScreen.page.cursor);
		Emulator.key(m.mainScreen, ItemNavigator.keys[4]);
		Emulator.key(m.mainScreen, ItemNavigator.keys[4]);
		assertEquals(2, m.mainScreen.page.cursor);
		Emulator.key(m.mainScreen, ItemNavigator.keys[3]);
		assertEquals(1, m.mainScreen.page.cursor);
	}

	@Test
	public void anchorOpensThePageThatHoldsIt() {
		Emulator.open(new Link('y', "help.xml#keys", false, null), "Help");
		// The anchor index is set once the anchored page is found; help.xml#keys is expected on
		// the set's third page, cursor 2.
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return m.mainScreen.page.anchorIndex >= 0;
			}
		});
		assertEquals(2, m.mainScreen.page.cursor);
	}

	@Test
	public void numberBoxJumpsToTheItem() {
		// A link of kind 'n' opens a text box for a number; the test waits for it, clears it,
		// types 4 and confirms with OK.
		new Link('n', "popup", false, null).detach(m.mainScreen);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return m.display.getCurrent() instanceof TextBox;
			}
		});
		TextBox box = (TextBox) m.display.getCurrent();
		Emulator.pause();
		box.setString("");
		Emulator.type("4");
		Emulator.command(box, m.okCommand);
		// The typed number counts from one, so 4 selects the item at index 3.
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return m.mainScreen.page.selectedIndex == 3;
			}
		});
	}

	/** The page screen offers no home or back; back on the next screen returns to the page. */
	@Test
	public void backOnTheNextScreenReturnsToThePage() {
		assertFalse(Emulator.commands(m.mainScreen).contains(m.backCommand));
		assertFalse(Emulator.commands(m.mainScreen).contains(m.homeCommand));
		// With the third Link argument set to true, help.xml is shown on nextScreen and the main
		// page is kept, which is why back there returns to Start.
		new Link('y', "help.xml", true, null).detach(m.mainScreen);
		waitForCurrent(m.nextScreen);
		assertTrue(Emulator.commands(m.nextScreen).contains(m.backCommand));
		Emulator.pause();
		Emulator.command(m.nextScreen, m.backCommand);
		waitForCurrent(m.mainScreen);
		assertEquals("Start", m.mainScreen.page.title);
	}

	@Test
	public void menuEntryOpensItsPage() {
		// keys[7] brings up the menu canvas; the entry labelled Help is chosen by its index, and
		// if several match, the last one wins.
		Emulator.key(m.mainScreen, ItemNavigator.keys[7]);
		waitForCurrent(m.menu);
		MenuCanvas menu = m.menu;
		for (int i = 0; i < menu.labels.length; i++) {
			if ("Help".equals(menu.labels[i])) {
				menu.selectedIndex = i;
			}
		}
		Emulator.key(menu, ItemNavigator.keys[0]);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return m.display.getCurrent() == m.mainScreen && "Help".equals(m.mainScreen.page.title);
			}
		});
	}

	@Test
	public void commandBarBackOpensTheBackLink() {
		Emulator.open(new Link('y', "help.xml", false, null), "Help");
		// keys[6], keys[4] and select reach the back entry of the command bar; help.xml's back
		// link leads to index.xml, titled Start.
		Emulator.key(m.mainScreen, ItemNavigator.keys[6]);
		Emulator.key(m.mainScreen, ItemNavigator.keys[4]);
		Emulator.key(m.mainScreen, ItemNavigator.keys[0]);
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return "Start".equals(m.mainScreen.page.title);
			}
		});
	}

	/** A back link that names no command leaves the page shown. */
	@Test
	public void commandBarBackWithoutCommandStaysOnThePage() throws Exception {
		// Builds the page straight from markup and shows it without loading; its back attribute
		// names index.xml and nothing after the bar.
		CachedPage page = ImageCache.buildPage("<ps t=\"Lone\" back=\"index.xml|\"><pa>Text</pa></ps>".getBytes("UTF-8"), "#", null, m.mainScreen, null, null);
		DisplayState.show(m.mainScreen, page, null);
		Emulator.key(m.mainScreen, ItemNavigator.keys[6]);
		Emulator.key(m.mainScreen, ItemNavigator.keys[4]);
		Emulator.key(m.mainScreen, ItemNavigator.keys[0]);
		assertEquals("Lone", m.mainScreen.page.title);
	}

	/** A link from the server's root path, "/course/…", on a page whose address has no path. */
	@Test
	public void rootRelativeLinkOnAPageWithoutPath() throws Exception {
		// Reads back the port the stub server got and builds an address with a query but no path.
		String root = "http://127.0.0.1:" + LearningServer.start(0).getAddress().getPort();
		// The course list is opened once with an encoded slash in cp and once with a plain one,
		// and each time the root-relative /course/lesson.xml link must then load Lesson 1.
		Emulator.open(new Link('h', root + "?cp=course%2Fcourses.php", false, "h"), "Courses");
		Emulator.open(new Link('h', "/course/lesson.xml", false, "h"), "Lesson 1");
		Emulator.open(new Link('h', root + "?cp=course/courses.php", false, "h"), "Courses");
		Emulator.open(new Link('h', "/course/lesson.xml", false, "h"), "Lesson 1");
	}

	/** Leaving the program saves what the session changed. */
	@Test
	public void exitSavesTheSettings() throws Exception {
		Settings.putString("seen", "yes");
		// After the close the main screen must hold no page; reopening and initialising Settings
		// then shows whether the value put before the close was written out.
		m.closeApp(m.progressView);
		assertEquals(null, m.mainScreen.page);
		Settings.open();
		Settings.init();
		assertEquals("yes", Settings.getString("seen", null));
		// Clears the shutdown flag and opens Start again, so the program is left running for the
		// tests that follow.
		m.shuttingDown = false;
		Emulator.open(new Link('y', "index.xml", false, null), "Start");
	}
}
