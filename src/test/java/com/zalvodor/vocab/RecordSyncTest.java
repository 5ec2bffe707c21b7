package com.zalvodor.vocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvodor.Emulator;
import com.zalvodor.cache.QuizData;
import com.zalvodor.cache.RecordSync;
import com.zalvodor.config.CacheHolder;
import com.zalvodor.config.PageStore;

/** The rules of the card boxes that the sync and the training rest on. */
public class RecordSyncTest {

	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	/** A store with the older 14-record index gets the four records it lacks, so moves are kept. */
	@Test
	public void legacyIndexIsExtended() throws Exception {
		CacheHolder s = PageStore.openStore(9301, true, false);
		int[] index = new int[14];
		for (int i = 0; i < index.length; i++) {
			index[i] = PageStore.appendRecord(new byte[4], s);
		}
		// one card (id 5) in box 1 of the first set
		PageStore.setRecordLongs(index[0], new long[] { 5 }, s);
		PageStore.setRecordInts(index[1], new int[] { PageStore.appendRecord(new byte[4], s) }, s);
		PageStore.setRecordInts(index[2], new int[] { 0 }, s);
		PageStore.writeInts(25, index, s);

		RecordSync.moveSlot(0, 1, 2, true, s);
		PageStore.unregister(s);

		QuizData d = RecordSync.loadState(PageStore.openStore(9301, true, false));
		assertEquals(18, d.flags.length);
		assertEquals(0, d.orders[0]);
		assertTrue(d.limits[0] > 0);
	}
}
