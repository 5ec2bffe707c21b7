package com.zalvodor.cache;

import com.zalvodor.config.CacheHolder;
import com.zalvodor.config.PageStore;
import com.zalvodor.config.Settings;
import com.zalvodor.element.CachedPage;
import com.zalvodor.res.StringUtil;

/**
 * Stores usage statistics within a cache holder.
 *
 */
public class CacheStats extends PageStore
{
	public static String keyPrefix = "_lo";

	/**
	 * this method should be used to retrieve the statistic object from the store
	 * @param cp - cache of the page
	 */
	public static QuestionData getState(CachedPage cp)
	{
		return loadState(getStore(cp));
	}

	/**
	 * this method must be used to retrieve the statistic object from the cache
	 * @param h CacheHolder
	 * @return Question Data from cache
	 */
	public static QuestionData loadState(CacheHolder h)
	{
		// The state is built once per holder and cached in h.state, so every later call shares and
		// changes the same arrays in place.
		if (h.state == null)
		{
			// Record 24 holds the ids of 14 records, one per field. The position in this index
			// decides which field each record stores, so the order of these reads must match every
			// recordIds[n] used for writing.
			int[] index = readInts(24,h);
			QuestionData q = new QuestionData();
			if (index.length > 0)
			{
				q.recordIds = index;
				q.questionCount = (int) readRecordLong(index[0],h);
				q.timestamp = readRecordLong(index[1],h);
				q.points = readRecordInts(index[2],h);
				q.keys = readRecordStrings(index[3],h);
				q.claimedPoints = readRecordInts(index[4],h);
				q.hits = readRecordInts(index[5],h);
				q.claimTimes = readRecordLongs(index[6],h);
				q.hintCounts = readRecordInts(index[7],h);
				q.texts = readRecordStrings(index[8],h);
				q.answers = readRecordStrings(index[9],h);
				q.comments = readRecordStrings(index[10],h);
				q.flags = readRecordInts(index[11],h);
				q.states = readRecordInts(index[12],h);
				q.ranks = readRecordInts(index[13],h);
			}
			else
			{
				// With no index yet, 14 records are created with a 4-byte placeholder. An id whose
				// append throws stays 0.
				int[] ids = new int[14];
				byte[] dummy = new byte[4];
				for (int a = 0; a < ids.length; a++)
				{
					try
					{
						ids[a] = appendRecord(dummy,h);
					}
					catch (Exception e)
					{
					}
				}
				q.recordIds = ids;
				// save the indizes
				writeInts(24,ids,h);
			}

			h.state = q;
		}

		return (QuestionData) h.state;
	}

	public static void recordAccess(CacheHolder h)
	{
		QuestionData q = loadState(h);
		q.questionCount++;
		q.timestamp = System.currentTimeMillis();
		setRecordLong(q.recordIds[0],q.questionCount,h);
		setRecordLong(q.recordIds[1],q.timestamp,h);
	}

	/**
	 * A key is claimed only once: claimedPoints[key] stays -1 until this first call stores points and the
	 * current time. Later calls return false and change nothing.
	 */
	public static boolean claimSlot(int points, int hits, String key,
			String title, CachedPage cp)
	{
		QuestionData q = getState(cp);

		// Negative points are stored as 0, so a claimed entry can never look unclaimed (-1).
		if (points < 0) points = 0;

		int keyIdx = StringUtil.indexOf(q.keys,key);
		if (keyIdx < 0)
		{
			// set hits and title if not set
			putEntry(key, cp, hits, title);
			// putEntry appends a new key last in every per-key array, so the new key's index is
			// the last one.
			keyIdx = q.keys.length - 1;
		}

		if(q.claimedPoints[keyIdx] < 0)
		{
			q.claimedPoints[keyIdx] = points;
			q.claimTimes[keyIdx] = System.currentTimeMillis();
			setRecordInts(q.recordIds[4],q.claimedPoints,getStore(cp));
			setRecordLongs(q.recordIds[6],q.claimTimes,getStore(cp));
			return true;
		}

		return false;
	}

	/**
	 * this method returns a value of a key within the stats
	 * @param key key in a String
	 * @param hits hits stored for the key if it is new; if negative, an unknown key is not added
	 * @param title title of a cached object
	 * @param cp cache object
	 */
	public static int getValue(String key, int hits, String title, CachedPage cp)
	{
		QuestionData q = getState(cp);

		int keyIdx = StringUtil.indexOf(q.keys,key);
		// If hits is negative, an unknown key is reported as -1 without being added.
		if (keyIdx < 0 && hits < 0) return -1;
		if (keyIdx < 0)
		{
			putEntry(key, cp, hits, title);
			return -1;
		}
		else
		{
			return q.claimedPoints[keyIdx];
		}
	}

	public static long getTimestamp(String key, CachedPage cp)
	{
		QuestionData q = getState(cp);

		int keyIdx = StringUtil.indexOf(q.keys,key);
		if (keyIdx < 0)
		{
			return -1;
		}
		else
		{
			return q.claimTimes[keyIdx];
		}
	}

	public static int getCount(String key, CachedPage cp, int hitSetDefault, String titleDefault)
	{
		QuestionData q = getState(cp);

		int keyIdx = StringUtil.indexOf(q.keys,key);
		if (keyIdx < 0)
		{
			putEntry(key, cp, hitSetDefault, titleDefault);
			return 0;
		}
		return q.hintCounts[keyIdx];
	}

	public static void incrementCount(String key, CachedPage cp, int hits, String title)
	{
		QuestionData q = getState(cp);

		int keyIdx = StringUtil.indexOf(q.keys,key);
		if (keyIdx < 0)
		{
			putEntry(key, cp, hits, title);
			keyIdx = q.keys.length - 1;
		}

		// Keys that have already been claimed are not counted.
		if(q.claimedPoints[keyIdx] >= 0)
		{
			// we don't increment elements for viewing the site which are already marked as taken
			return;
		}

		q.hintCounts[keyIdx]++;

		setRecordInts(q.recordIds[7],q.hintCounts,getStore(cp));
	}

	public static void incrementHits(String key, String text, int state, CachedPage cp)
	{
		QuestionData q = getState(cp);

		int keyIdx = StringUtil.indexOf(q.keys,key);
		// Claimed keys are skipped here as well. An unknown key is still counted, and a new entry
		// is registered for it.
		if(keyIdx >= 0 && q.claimedPoints[keyIdx] >= 0)
		{
			// we don't increment elements for viewing the site which are already marked as taken
			return;
		}

		int idx = indexOf(key, text, state,q);
		if (idx < 0)
		{
			registerKey(key, text, state, cp);
			// now we can use the new index!
			idx = q.ranks.length - 1;
		}

		q.ranks[idx]++;

		setRecordInts(q.recordIds[13],q.ranks,getStore(cp));
	}

	/**
	 * text, state, comment and flags are read by the same index, so they must be at least as long
	 * as text. Nothing is written unless this call makes the claim.
	 */
	public static void storeFlags(String key, String[] text, int[] state,
			String[] comment, boolean[] flags, int hits, int hitsDefault, String titleDefault, CachedPage cp)
	{
		QuestionData q = getState(cp);


		// first is the hit stored!
		if (claimSlot(hits, hitsDefault, key, titleDefault, cp) == false) return ;

		// Each text/state pair for the key gets its own entry, found or created by the (key, text,
		// state) match.
		for (int a = 0; a < text.length; a++)
		{
			int idx = indexOf(key, text[a], state[a],q);
			if (idx < 0)
			{
				registerKey(key, text[a], state[a], cp);
				// now we can use the new index!
				idx = q.answers.length - 1;
			}
			q.flags[idx] = flags[a] ? 1 : 0;
			q.comments[idx] = comment[a];
		}

		setRecordInts(q.recordIds[11],q.flags,getStore(cp));
		setRecordStrings(q.recordIds[10],q.comments,getStore(cp));
	}

	public static void setValue(String key, CachedPage cp, int hits, String title)
	{
		putEntry(key, cp, hits, title);
	}

	/**
	 * keys, hintCounts, claimedPoints, claimTimes and hits are parallel per-key arrays. A known key only has its
	 * hits replaced. A new key gets hintCounts 0, claimedPoints -1 (unclaimed), claimTimes 0 and the given hits. All
	 * five arrays are rewritten either way.
	 */
	private static void putEntry(String key, CachedPage cp, int hits, String title)
	{
		QuestionData q = getState(cp);
		CacheHolder h = getStore(cp);
		// update the hits of a known key, else add the key as new value
		int idx = StringUtil.indexOf(q.keys,key);
		if (idx >= 0)
		{
			q.hits[idx] = hits;
		}
		else
		{
			q.keys = StringUtil.appendString(q.keys,key);
			q.hintCounts = StringUtil.resizeInts(q.hintCounts,0);
			q.claimedPoints = StringUtil.resizeInts(q.claimedPoints,-1);
			q.claimTimes = StringUtil.resizeLongs(q.claimTimes,0);
			q.hits = StringUtil.resizeInts(q.hits,hits);

		}
		setRecordStrings(q.recordIds[3],q.keys,h);
		setRecordInts(q.recordIds[4],q.claimedPoints,h);
		setRecordInts(q.recordIds[5],q.hits,h);
		setRecordLongs(q.recordIds[6],q.claimTimes,h);
		setRecordInts(q.recordIds[7],q.hintCounts,h);
		try { setProperty(keyPrefix + key, title, h); } catch (Exception e) { }
	}

	public static CacheHolder getStore(CachedPage cp)
	{
		if (cp.task != null) return cp.task;
		// When the page has no holder of its own, a shared default store is opened once. If
		// opening fails, the exception is printed and null is returned.
		if (cp.defaultHolder == null)
		{
			try {
				cp.defaultHolder = openStore(Settings.getStoreName(),true,false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cp.defaultHolder;
	}

	public static String readString(String key, CachedPage cp)
	{
		return getProperty(keyPrefix + key,getStore(cp));
	}

	/**
	 * flags, ranks, states, answers, texts and comments are parallel per-entry arrays, kept the
	 * same length by appending to all six at once.
	 */
	private static void registerKey(String key, String text, int state, CachedPage cp)
	{
		QuestionData data = getState(cp);
		CacheHolder h = getStore(cp);

		data.flags = StringUtil.resizeInts(data.flags,-1);
		data.ranks = StringUtil.resizeInts(data.ranks, 0);
		data.states = StringUtil.resizeInts(data.states, state);


		data.answers = StringUtil.appendString(data.answers,text);
		data.texts = StringUtil.appendString(data.texts,key);
		data.comments = StringUtil.appendString(data.comments,"");

		setRecordStrings(data.recordIds[8],data.texts,h);
		setRecordStrings(data.recordIds[9],data.answers,h);
		setRecordStrings(data.recordIds[10],data.comments,h);
		setRecordInts(data.recordIds[11],data.flags,h);
		setRecordInts(data.recordIds[12],data.states,h);
		setRecordInts(data.recordIds[13],data.ranks,h);
	}

	private static int indexOf(String key, String text, int state, QuestionData q)
	{
		// An entry matches only when state, answer text and key are all equal.
		for (int a = 0; a < q.answers.length; a++)
		{
			if (q.states[a] != state) continue;
			if (q.answers[a].compareTo(text) != 0) continue;
			if (q.texts[a].compareTo(key) != 0) continue;
			return a;
		}

		return -1;
	}


	public static void recordElapsed(CacheHolder h)
	{
		if (h == null) return;
		QuestionData q = loadState(h);
		// This is the elapsed milliseconds since the last recordAccess, truncated to int and
		// appended as a new entry. For example, 90000 ms after the access, 90000 is stored.
		int points = (int)(System.currentTimeMillis() - q.timestamp);
		q.points = StringUtil.resizeInts(q.points,points);
		setRecordInts(q.recordIds[2],q.points,h);
	}


	public static int totalCounts(CachedPage cp)
	{
		QuestionData q = getState(cp);
		int total = 0;
		for (int a = 0; a < q.hits.length; a++)
		{
			total += q.hits[a];
		}
		return total;
	}

	public static int totalValues(CachedPage cp)
	{
		QuestionData q = getState(cp);
		int total = 0;
		// Unclaimed keys hold -1 and lower the sum. For example, claimedPoints {5, -1} gives 4.
		for (int a = 0; a < q.claimedPoints.length; a++)
		{
			total += q.claimedPoints[a];
		}
		return total;
	}

	/**
	 * returns all Keys as a String array
	 */
	public static String[] getKeys(CachedPage cp)
	{
		QuestionData q = getState(cp);
		// This is the live array from the cached state, not a copy.
		return q.keys;
	}
}
