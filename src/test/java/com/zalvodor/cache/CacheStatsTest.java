/*
 * Checks that a quiz result claimed for a page without a store of its own goes to the default
 * store and can be read back by another page after that store is unregistered.
 */
package com.zalvodor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvodor.Emulator;
import com.zalvodor.config.PageStore;
import com.zalvodor.element.CachedPage;

public class CacheStatsTest {

	@BeforeClass
	public static void start() {
		Emulator.start();
	}

	/** A claimed result of a page without a store of its own is kept in the default store. */
	@Test
	public void claimIsStoredAndReadBack() {
		CachedPage page = new CachedPage();
		// Nothing is stored for q1 yet, so -1 comes back; the first claim, 7 of 10, succeeds and a
		// second claim of 9 is refused.
		assertEquals(-1, CacheStats.getValue("q1", 10, "Quiz 1", page));
		assertTrue(CacheStats.claimSlot(7, 10, "q1", "Quiz 1", page));
		assertFalse(CacheStats.claimSlot(9, 10, "q1", "Quiz 1", page));
		// After the store is unregistered, a fresh page must still find the value 7, the title and
		// the total of 10.
		PageStore.unregister(CacheStats.getStore(page));

		CachedPage again = new CachedPage();
		assertEquals(7, CacheStats.getValue("q1", -1, "", again));
		assertEquals("Quiz 1", CacheStats.readString("q1", again));
		assertEquals(10, CacheStats.totalCounts(again));
	}
}
