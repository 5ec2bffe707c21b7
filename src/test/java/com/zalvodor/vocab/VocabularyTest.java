package com.zalvodor.vocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.zalvodor.Emulator;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.ItemNavigator;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.cache.CacheStats;
import com.zalvodor.cache.QuizData;
import com.zalvodor.cache.RecordSync;
import com.zalvodor.client.element.item.WrappedText;
import com.zalvodor.client.element.items.Element;
import com.zalvodor.config.CacheHolder;
import com.zalvodor.config.PageStore;
import com.zalvodor.element.CachedPage;
import com.zalvodor.settings.Link;

import stub.server.LearningServer;
import stub.server.VocabularyPage;

/** The vocabulary trainer of the jar page vocab.xml, synced with the server stand-in. */
public class VocabularyTest {
	static ClientMidlet m;

	@BeforeClass
	public static void start() throws Exception {
		m = Emulator.start();
		HttpServer server = LearningServer.start(0);
		m.urls[0] = "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php";
	}

	/** No cards on either side. */
	@Before
	public void fresh() {
		VocabularyPage.reset();
		CacheHolder s = store();
		// An empty index at record 25 drops every card. Clearing quizData makes the next use read
		// the store again.
		PageStore.writeInts(25, new int[0], s);
		s.quizData = null;
	}

	static CacheHolder store() {
		return CacheStats.getStore(new CachedPage());
	}

	/** Opens the page of the boxes on the main screen. */
	static void open() {
		CachedPage old = m.mainScreen.page;
		new Link('y', "vocab.xml", false, "y").detach(m.mainScreen);
		Emulator.waitFor(() -> m.mainScreen.page != old);
		// "Synchronise" on screen marks the page of the boxes as loaded.
		shows(m.mainScreen, "Synchronise");
	}

	/** Syncs from the page of the boxes, waits for its alert and closes it with OK. */
	static void sync() {
		// Pauses before the press, so the key reaches a screen that is ready for it.
		Emulator.pause();
		press(m.mainScreen, "Synchronise");
		Emulator.waitFor(() -> m.display.getCurrent() instanceof Alert);
		m.commandAction(m.okCommand, m.display.getCurrent());
		Emulator.waitFor(() -> m.display.getCurrent() == m.mainScreen);
	}

	static String text(ListCanvas c) {
		StringBuffer sb = new StringBuffer();
		for (Event e : c.page.pages) {
			WrappedText t = e instanceof Element ? ((Element) e).text : e instanceof WrappedText ? (WrappedText) e : null;
			sb.append(t == null ? "" : new String(t.chars) + "\n");
		}
		return sb.toString();
	}

	static void shows(ListCanvas c, String text) {
		Emulator.waitFor(() -> m.display.getCurrent() == c && text(c).contains(text));
	}

	/** Waits for a button with this label, selects the first one and presses the select key on it. */
	static void press(ListCanvas c, String label) {
		// The newline after the label keeps "Box 1: 1" from matching "Box 1: 10".
		shows(c, label + "\n");
		for (int i = 0; i < c.page.pages.length; i++) {
			if (c.page.pages[i] instanceof Element && new String(((Element) c.page.pages[i]).text.chars).equals(label)) {
				c.page.selectedIndex = i;
				// The selection is shown before the key, so the key acts on this button.
				DisplayState.showSelected(c);
				Emulator.key(c, ItemNavigator.keys[0]);
				return;
			}
		}
		fail(label);
	}

	@Test
	public void firstSyncFillsTheBoxes() {
		VocabularyPage.reset("house=Haus", "tree {2}=Baum");
		VocabularyPage.cards.get(2L).payload = new byte[] { 1, 2 };
		open();
		sync();
		shows(m.mainScreen, "Box 1: 2\nBox 2: 0");
		assertEquals("tree 0", RecordSync.getRecordStrings(1, 1, true, store())[0]);
	}

	@Test
	public void trainingMovesACardUpAndBack() {
		VocabularyPage.reset("house=Haus");
		open();
		sync();
		press(m.mainScreen, "Box 1: 1");
		shows(m.nextScreen, "house\nTurn");
		press(m.nextScreen, "Turn");
		shows(m.nextScreen, "house\nHaus\nKnown\nNot known");
		press(m.nextScreen, "Known");
		shows(m.nextScreen, "This box is empty.");
		// Known moves the card from box 1 into box 2.
		assertEquals(1, RecordSync.countSlots(2, true, store()));

		open();
		press(m.mainScreen, "Box 2: 1");
		press(m.nextScreen, "Turn");
		// Not known sends it back from box 2 to box 1.
		press(m.nextScreen, "Not known");
		shows(m.nextScreen, "This box is empty.");
		assertEquals(1, RecordSync.countSlots(1, true, store()));
	}

	@Test
	public void emptyBoxSaysSo() {
		open();
		press(m.mainScreen, "Box 3: 0");
		shows(m.nextScreen, "This box is empty.");
	}

	@Test
	public void boxesSurviveARestart() {
		VocabularyPage.reset("house=Haus");
		open();
		sync();
		// Moves the one card to box 4 without sending the move. Unregistering makes the next open
		// read the boxes from storage.
		RecordSync.moveSlot(0, 1, 4, false, store());
		PageStore.unregister(store());
		open();
		shows(m.mainScreen, "Back to front\nBox 1: 0\nBox 2: 0\nBox 3: 0\nBox 4: 1");
	}

	@Test
	public void secondSyncSendsMovesAndTakesChanges() {
		VocabularyPage.reset("house=Haus", "tree=Baum");
		open();
		sync();
		RecordSync.moveSlot(0, 1, 2, true, store());
		VocabularyPage.change(1, "home", "Heim");
		VocabularyPage.delete(2);
		sync();
		// The move of card 1 to box 2 must reach the server as "v11=2".
		assertTrue(VocabularyPage.moves.contains("v11=2"));
		shows(m.mainScreen, "Box 1: 0\nBox 2: 1");
		// Card 2 was deleted on the server; card 1 keeps its box and takes the new text "Heim".
		assertEquals("Heim", RecordSync.getRecordStrings(2, 0, true, store())[1]);
	}

	/** A store with the older 14-record index gets the four records it lacks, so moves are kept. */
	@Test
	public void legacyIndexIsExtended() throws Exception {
		CacheHolder s = PageStore.openStore(9301, true, false);
		// Fourteen records, four fewer than loadState expects.
		int[] index = new int[14];
		for (int i = 0; i < index.length; i++) {
			index[i] = PageStore.appendRecord(new byte[4], s);
		}
		// one card (id 5) in box 1 of the first set
		PageStore.setRecordLongs(index[0], new long[] { 5 }, s);
		// Box 1's list points at its own record, appended here.
		PageStore.setRecordInts(index[1], new int[] { PageStore.appendRecord(new byte[4], s) }, s);
		PageStore.setRecordInts(index[2], new int[] { 0 }, s);
		PageStore.writeInts(25, index, s);

		// The move is made on the old 14-record index, before any reload.
		RecordSync.moveSlot(0, 1, 2, true, s);
		PageStore.unregister(s);

		QuizData d = RecordSync.loadState(PageStore.openStore(9301, true, false));
		// After reloading, the index has all 18 records, and the move's order and time are kept.
		assertEquals(18, d.recordIds.length);
		assertEquals(0, d.orders[0]);
		assertTrue(d.changeTimes[0] > 0);
	}

	/** A known card whose new text is bad keeps its old text and is not added a second time. */
	@Test
	public void cardWithBadTextIsNotAddedAgain() {
		VocabularyPage.reset("house=Haus");
		open();
		sync();
		// A blank answer is bad text. The card must keep "Haus" and still count once in box 1.
		VocabularyPage.change(1, "home", " ");
		sync();
		assertEquals(1, RecordSync.countSlots(1, true, store()));
		assertEquals("Haus", RecordSync.getRecordStrings(1, 0, true, store())[1]);
	}

	/** The cards after a removed one keep their texts in their boxes. */
	@Test
	public void removedCardLeavesTheOthersInPlace() {
		VocabularyPage.reset("house=Haus", "tree=Baum", "cat=Katze");
		open();
		sync();
		VocabularyPage.delete(1);
		sync();
		// With card 1 gone, the remaining two move up to slots 0 and 1 in box 1, with their texts
		// intact.
		assertEquals("Baum", RecordSync.getRecordStrings(1, 0, true, store())[1]);
		assertEquals("Katze", RecordSync.getRecordStrings(1, 1, true, store())[1]);
	}

	/** A card that takes the place of a removed card shown before is shown in its box. */
	@Test
	public void cardInPlaceOfARemovedShownCardIsShown() {
		VocabularyPage.reset("house=Haus");
		open();
		sync();
		press(m.mainScreen, "Box 1: 1");
		shows(m.nextScreen, "house\nTurn");
		// Reopening the boxes leaves card 1 as the last card shown before it is removed.
		open();
		VocabularyPage.delete(1);
		// Card 2 takes the place of removed card 1 and must show in box 1 in its stead.
		VocabularyPage.change(2, "tree", "Baum");
		sync();
		press(m.mainScreen, "Box 1: 1");
		shows(m.nextScreen, "tree\nTurn");
	}
}
