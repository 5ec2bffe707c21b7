package com.zalvodor.cache;

import com.zalvodor.core.compress.ZipEntry;
import com.zalvodor.compress.io.ZipInputStream;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.config.CacheHolder;
import com.zalvodor.config.PageStore;
import com.zalvodor.app.ui.ProgressListener;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.StringUtil;
import com.zalvodor.http.CacheLimits;
import com.zalvodor.http.HttpRequest;
import com.zalvodor.http.RequestBuilder;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.microedition.io.HttpConnection;

/**
 * Records based on Page persistence format.
 */
public class RecordSync extends PageStore {

	/**
	 * Loads the state once; creates 18 empty records on first use,
	 * otherwise reads the stored arrays.
	 */
	public static QuizData loadState(CacheHolder cacheHolder) {

		if (cacheHolder.quizData == null) {

			// Record 25 holds the ids of the 18 records that store the state. Their order is
			// fixed: 0 entryIds, 1 entryRecords, 2..7 the first slot set, 8..13 the second set, 14 changeTimes,
			// 15 timestamp, 16 payloadRecords, 17 ids.
			int[] data = readInts(25,cacheHolder);
			QuizData quizData = new QuizData();

			if (data.length <= 0) {
				// create 18 empty records and store their ids

				int[] ids = new int[18];
				// Each new record starts with four zero bytes.
				byte[] emptyArray = new byte[] {0,0,0,0};
				for (int i = 0; i < ids.length; i++) {
					try {
						// A failed append leaves its id as 0 in the stored list.
						ids[i] = PageStore.appendRecord(emptyArray,cacheHolder);
					} catch (Exception ex) {
					}
				}
				
				quizData.recordIds = ids;
				writeInts(25, ids,cacheHolder);
			} else {
				quizData.recordIds = data;
				quizData.entryIds = readRecordLongs(data[0],cacheHolder);
				quizData.entryRecords = readRecordInts(data[1],cacheHolder);
				quizData.weights = readRecordInts(data[2],cacheHolder);
				quizData.orders = readRecordInts(data[3],cacheHolder);
				quizData.pages = readRecordInts(data[4],cacheHolder);
				quizData.groups = readRecordInts(data[5],cacheHolder);
				quizData.links = readRecordInts(data[6],cacheHolder);
				quizData.indexes = readRecordInts(data[7],cacheHolder);
	
				quizData.counts = readRecordInts(data[8],cacheHolder);
				quizData.marks = readRecordInts(data[9],cacheHolder);
				quizData.steps = readRecordInts(data[10],cacheHolder);
				quizData.starts = readRecordInts(data[11],cacheHolder);
				quizData.ends = readRecordInts(data[12],cacheHolder);
				quizData.ranges = readRecordInts(data[13],cacheHolder);

				// Older stored states have 14 ids only; changeTimes then starts at zero for every
				// entry, so all entries count as unchanged since the sync time, and the index is
				// extended by the four empty records it lacks.
				if (data.length > 15) {
					quizData.changeTimes = readRecordLongs(data[14],cacheHolder);
					quizData.timestamp = readRecordLong(data[15],cacheHolder);
					quizData.payloadRecords = readRecordInts(data[16],cacheHolder);
					quizData.ids = readRecordLongs(data[17],cacheHolder);
				}
					else {
						quizData.changeTimes = new long[quizData.entryIds.length];
						try {
							for (int i = data.length; i < 18; i++)
								quizData.recordIds = StringUtil.append(quizData.recordIds, PageStore.appendRecord(new byte[] {0,0,0,0},cacheHolder));
						} catch (Exception ex) {
						}
						writeInts(25, quizData.recordIds,cacheHolder);
						setRecordLongs(quizData.recordIds[14], quizData.changeTimes,cacheHolder);
					}
			}
			
			cacheHolder.quizData  = quizData;
		}
		// The state is loaded once per holder; later calls return the cached object and ignore the
		// store.
		return (QuizData) cacheHolder.quizData;
	}

	/**
	 * simple find - improved for best guess
	 */
	public static int findIndex(long toSearch, CacheHolder cacheHolder) {
		long[] array = loadState(cacheHolder).entryIds;

		int len = array.length;
		// Arrays shorter than 20 are scanned linearly from the start.
		if (len < 20)
			return searchIndex(toSearch, 0, true,cacheHolder);
		// Checks fixed probe points at 1/8 steps, starting at the lowest. With 80 entries the
		// points are 10, 20, 30, 40, 50, 60, 70. The search starts downward from the first probe
		// whose value is not greater than the target, then continues upward.
		if (array[len / 8] <= toSearch) {

			return searchIndex(toSearch, len / 8, false,cacheHolder);
		}

		if (array[len / 4] <= toSearch) {

			return searchIndex(toSearch, len / 4, false,cacheHolder);
		}

		if (array[len / 4 + len / 8] <= toSearch) {

			return searchIndex(toSearch, len / 4 + len / 8,	false,cacheHolder);
		}
		if (array[len / 2] <= toSearch) {

			return searchIndex(toSearch, len / 2, false,cacheHolder);
		}
		if (array[len / 2 + len / 8] <= toSearch) {

			return searchIndex(toSearch, len / 2 + len / 8, false,cacheHolder);
		}
		if (array[len / 2 + len / 4] <= toSearch) {

			return searchIndex(toSearch, len / 2 + len / 4, false,cacheHolder);
		}
		if (array[len / 2 + len / 4 + len / 8] <= toSearch) {

			return searchIndex(toSearch, len / 2 + len / 4 + len / 8, false,cacheHolder);
		}
		// No probe matched, so the search goes upward from the last probe and then downward.
		return searchIndex(toSearch, len / 2 + len / 4 + len / 8, true,cacheHolder);
	}

	/**
	 * Searches from the start position in the given direction first, then in the other one.
	 */
	private static int searchIndex(long toSearch, int startp, boolean up, CacheHolder cacheHolder) {
		int start = startp;
		long[] array = loadState(cacheHolder).entryIds;

		// An empty array gives -1 before any index is read.
		if (array.length <= 0)
			return -1;
		if (up) {
			for (int i = start; i < array.length; i++)
				if (array[i] == toSearch)
					return i;
			for (int i = start; i >= 0; i--)
				if (array[i] == toSearch)
					return i;
		} else {
			for (int i = start; i >= 0; i--)
				if (array[i] == toSearch)
					return i;
			for (int i = start; i < array.length; i++)
				if (array[i] == toSearch)
					return i;
		}
		return -1;
	}

	/**
	 * Gets the record strings.
	 *
	 * @param type the type
	 * @param index the index
	 * @param extra selects the first or the second set of slot arrays
	 * @return the record strings, or null
	 */
	public static String[] getRecordStrings(int type, int index, boolean extra, CacheHolder cacheHolder) {
		try {
			QuizData loaded = loadState(cacheHolder);
			// An unknown type gives null, which the bounds check below turns into a null result.
			int[] tocheck = selectSlotArray(type,extra,loaded);

			// outOfBounds check
			if (tocheck == null || index < 0 || index >= tocheck.length)
				return null;

			// the score entry has the index
			int idx =  tocheck[index];

			// lets decode string
			return decodeStrings(readRecord(loaded.entryRecords[idx],cacheHolder));
		} catch (Exception ex) {

		}
		return null;
	}

	/**
	 * The number of entries in the slot array of the given type.
	 */
	public static int countSlots(int type, boolean extra, CacheHolder cacheHolder) {
		return selectSlotArray(type, extra, loadState(cacheHolder)).length;
	}

	/**
	 * Picks a random position in the slot array of the given type.
	 * For type 1, positions already handed out are skipped.
	 *
	 * @param type of resource.
	 * @param extra selects the first or the second set of slot arrays.
	 * @return the position, or -1 if none is left.
	 */
	public static int allocateSlot(int type, boolean extra, CacheHolder cacheHolder) {

		if (cacheHolder == null)
			return -1;
		QuizData loadedData = loadState(cacheHolder);
		int[] toloop = selectSlotArray(type,extra,loadedData);

		// The random value is made non-negative here. Integer.MIN_VALUE stays negative and is
		// caught by the check after the loop.
		int toreturn = new Random().nextInt();
		toreturn = toreturn<0 ? toreturn*-1 : toreturn;
		int reduce = 0;
		// shrink the random number until it fits into the array
		while (toreturn >= toloop.length) {
			toreturn /= 10;
			reduce++;
			if (reduce < 0 || reduce > 5) {
				if (reduce > 5)
					toreturn--;
			} else
				toreturn++;
		}
		// A negative result, or one still out of range, is mapped to the last position. With an
		// empty array this gives -1.
		toreturn = toreturn < 0 ? toloop.length - 1 : toreturn;
		toreturn = toreturn >= toloop.length ? toloop.length - 1 : toreturn;

		if (type == 1 && toreturn >= 0) {
			int startFrom = toreturn;
			// skip over entries that were already handed out
			while (StringUtil.indexOf(loadedData.shown, toloop[toreturn]) >= 0) {
				if (toreturn + 1 < toloop.length) {
					toreturn++;
					continue;
				} else {
					// last index rolled over -> restart from the beginning up to startFrom
					for (toreturn = 0; toreturn < toloop.length && StringUtil.indexOf(loadedData.shown, toloop[toreturn]) >= 0 && toreturn <= startFrom; toreturn++) {
					}
				}
				break;
			}

			if (toreturn >= toloop.length)
				toreturn = toloop.length - 1;
			// no free entry left
			if (StringUtil.indexOf(loadedData.shown, toloop[toreturn]) >= 0)
				return  -1;
			// dont use twice!
			if (toreturn >= 0 && toreturn < toloop.length)
				loadedData.shown = StringUtil.append(loadedData.shown, toloop[toreturn]);
		}
		return toreturn;
	}

	/**
	 * Moves an entry from one type array to another and stores the change time.
	 * @param index position in the old type array
	 * @param oldType
	 * @param newType
	 */
	public static void moveSlot(int index,int oldType,int newType,boolean extra ,CacheHolder cacheHolder) {
		QuizData loadedData = loadState(cacheHolder);
		try {
			int[] oldData = selectSlotArray(oldType, extra,loadedData);
			int[] newData = selectSlotArray(newType, extra,loadedData);
			// The moved value is a position into entryIds, so it also indexes changeTimes.
			int oldObj = oldData[index];

			int[] oldNew = StringUtil.removeAt(oldData, index);
			int[] newNew = StringUtil.append(newData, oldObj);

			// Both slot arrays are written to their records right away, before changeTimes is saved.
			storeSlotArray(oldType, oldNew, extra,loadedData,cacheHolder);
			storeSlotArray(newType, newNew, extra,loadedData,cacheHolder);

			// Marks the entry as changed so that the next status request reports it.
			loadedData.changeTimes[oldObj] = System.currentTimeMillis();
			// write back
			setRecordLongs(loadedData.recordIds[14], loadedData.changeTimes,cacheHolder);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Selects the current array for the given type from the loaded state.
	 * @param type
	 * @param extra selects the first or the second set of arrays
	 * @param loadedData
	 * @return the array, or null for an unknown type
	 */
	private static int[] selectSlotArray(int type, boolean extra,
			QuizData loadedData) {
		if (extra) {
			if (type == 1 || type == 0)
				return loadedData.weights;
			if (type == 2)
				return loadedData.orders;
			if (type == 3)
				return loadedData.pages;
			if (type == 4)
				return loadedData.groups;
			if (type == 5)
				return loadedData.links;
			if (type == 6)
				return loadedData.indexes;
		} else {
			if (type == 1 || type == 0)
				return loadedData.counts;
			if (type == 2)
				return loadedData.marks;
			if (type == 3)
				return loadedData.steps;
			if (type == 4)
				return loadedData.starts;
			if (type == 5)
				return loadedData.ends;
			if (type == 6)
				return loadedData.ranges;
		}
		return null;
	}
	/**
	 * Replaces the array of the given type in the current state and stores it in its record.
	 * @param type
	 * @param values
	 * @param extra
	 * @param loadedData
	 */
	private static void storeSlotArray(int type, int[] values, boolean extra,
			QuizData loadedData, CacheHolder cacheHolder) {
		// The record slot is fixed per type; an unknown type leaves -1, and recordIds[-1] throws.
		int storePos = -1;
		if (extra) {
			if (type == 1 || type == 0) {
				storePos = 2;
				loadedData.weights = values;
			} else if (type == 2) {
				storePos = 3;
				loadedData.orders = values;
			} else if (type == 3) {
				storePos = 4;
				loadedData.pages = values;
			} else if (type == 4) {
				storePos = 5;
				loadedData.groups = values;
			} else if (type == 5) {
				storePos = 6;
				loadedData.links = values;
			} else if (type == 6) {
				storePos = 7;
				loadedData.indexes = values;
			}
		} else {
			
			if (type == 1 || type == 0) {
				storePos = 8;
				loadedData.counts = values;
			} else if (type == 2) {
				storePos = 9;
				loadedData.marks = values;
			} else if (type == 3) {
				storePos = 10;
				loadedData.steps = values;
			} else if (type == 4) {
				storePos = 11;
				loadedData.starts = values;
			} else if (type == 5) {
				storePos = 12;
				loadedData.ends = values;
			} else if (type == 6) {
				storePos = 13;
				loadedData.ranges = values;
			}
		}
		// The new array replaces the one in memory and is written to its record in the same step.
		setRecordInts(loadedData.recordIds[storePos], values,cacheHolder);
	}

	/**
	 * Adds the sync parameters and the entries changed since the last sync to the request.
	 *
	 * @param request the request
	 */
	public static void writeSyncStatus(HttpRequest request,CacheHolder cacheHolder) {
		QuizData loadedData = loadState(cacheHolder);

		try {
			// request a sync since the last timestamp
			RequestBuilder.addFormField("todo", "sync", true, request);
			RequestBuilder.addFormField("time",  ""+loadedData.timestamp, true, request);

			// cat 1 is the first slot set (extra true) and cat 0 the second; the field name is
			// "v", then cat, then the entry id.
			for (int cat = 0; cat <= 1; cat++) {
				for (int type = 1; type <= 6; type++) {

					int[] d = selectSlotArray(type, cat == 1, loadedData);

					if (d != null) {
						for (int i = 0; i < d.length; i++) {
							int ad = d[i];
							// Only entries changed after the last sync are sent, as
							// type:changeTime.
							if (loadedData.changeTimes[ad] > loadedData.timestamp) {
								RequestBuilder.addFormField("v" + cat + ""
										+ loadedData.entryIds[ad], "" + type + ":"
										+ loadedData.changeTimes[ad], true, request);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Syncs the record payload from an answer. This will update and remove records.
	 *
	 * @param client the request
	 * @param pb the progress listener, may be null
	 * @return true if reading was ok
	 */
	public static boolean syncRecords(HttpRequest client,
			ProgressListener pb, CacheHolder cacheHolder) {
		if (client.mode >= 0) {
			// Clears the cached image at the index given by the request mode before the sync
			// starts; a negative mode skips this.
			ClientMidlet.instance.imageList[client.mode] = null;
		}
		QuizData loadedData = loadState(cacheHolder);
		HttpConnection con = null;

		try {
			// Used as the new sync time unless the 'a' entry supplies one; entries processed
			// before the 'a' entry still get this local time.
			long tnew = System.currentTimeMillis();

			con = CacheLimits.openConnection(client, pb);
			// Only zipped answers are accepted; every other charset fails with a log entry.
			if (client.charset.indexOf("zip") >= 0) {
				ZipInputStream zipIn = new ZipInputStream(client.responseStream);
				ZipEntry zipEntry = null;
				byte[] buffer = new byte[1024];
				while ((zipEntry = zipIn.getNextEntry()) != null) {

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int len;
					while ((len = zipIn.read(buffer, 0, buffer.length)) != -1)
						baos.write(buffer, 0, len);
					byte[] data = baos.toByteArray();

					// lets process the input now...one by one

					char firstLetter = zipEntry.getName().charAt(0);

					if (firstLetter == 'a') {
						// answer: entries separated by '|', the first one is the new timestamp
						String[] lines = StringUtil.split(new String(data), '|');
						tnew = StringUtil.parseLong(lines[0], tnew);

						for (int i = 1; i < lines.length; i++) {
							// An empty field throws here and ends the whole sync.
							char docode = lines[i].charAt(0);

							if (docode == 'b') {
								//PAYLOAD removal
								long id = StringUtil.parseLong(lines[i].substring(1), -1);

								int rm =  StringUtil.indexOf(loadedData.ids, id);
								if (rm >= 0) {
									try {
										// payloadRecords holds the record id of the payload, which is
										// released before its entry is removed.
										cacheHolder.releaseRecord(loadedData.payloadRecords[rm]);
									} catch (Exception ex) {

									}
									loadedData.ids = StringUtil.removeAt(loadedData.ids,rm);
									loadedData.payloadRecords = StringUtil.removeAt(loadedData.payloadRecords,rm);

								}

							} else if (docode == 'v' || docode == 'm') {

								//VERSION update: 'm' moves, 'v' removes

								long id = -1;

								String[] ms = null;

								if (docode == 'v')
									id = StringUtil.parseLong(lines[i].substring(1), -1);
								else {
									ms = StringUtil.split(lines[i].substring(1),':');
									id = StringUtil.parseLong(ms[0], -1);
								}

								int ad = StringUtil.indexOf(loadedData.entryIds, id);

								if (ad >= 0) {
									//update the arrays

									//find the posn
									for (int j=0;j<=1;j++) {
										int posn = -1;
										int type = -1;
										int_loop: for (int t = 1; t <= 6; t++) {

											int[] d = selectSlotArray(t,  j==0, loadedData);

											for (int k = 0; k < d.length; k++) {
												int ad2 = d[k];
												if (loadedData.entryIds[ad2] == id) {
													type = t;
													posn = k;
													break int_loop;
												}
											}

										}
										// The entry is missing from this set, so nothing is moved
										// or removed in it.
										if (type == -1 || posn == -1)
											continue;

										if (docode=='m') {//move event
											moveSlot(posn,type,StringUtil.parseInt(ms[j+1],1), j==0,cacheHolder);
										} else {// no move but remove
											int[] newvals = StringUtil.removeAt(selectSlotArray(type,  j==0, loadedData),posn);
											storeSlotArray(type, newvals, j==0,loadedData,cacheHolder);
										}

									}

									if (docode=='m') {//move event
										loadedData.changeTimes[ad] = tnew;
									} else {// no move but remove
										//delete the payload
										try {
											cacheHolder.releaseRecord(loadedData.entryRecords[ad]);
										} catch (Exception ex) {

										}
										// entryIds, changeTimes and entryRecords are shrunk together at the same
										// index, so the three arrays stay parallel. Slot arrays
										// and the cards shown this session store positions into
										// them, so the removed card is no longer counted as shown
										// and positions after ad move down by one.
										loadedData.entryIds = StringUtil.removeAt(loadedData.entryIds,ad);
										loadedData.changeTimes = StringUtil.removeAt(loadedData.changeTimes, ad);
										loadedData.entryRecords = StringUtil.removeAt(loadedData.entryRecords, ad);
										loadedData.shown = StringUtil.removeAt(loadedData.shown, StringUtil.indexOf(loadedData.shown, ad));
										for (int j = 0; j <= 1; j++)
											for (int t = 1; t <= 6; t++) {
												int[] d = selectSlotArray(t, j == 0, loadedData);
												for (int k = 0; k < d.length; k++)
													if (d[k] > ad)
														d[k]--;
											}
										for (int k = 0; k < loadedData.shown.length; k++)
											if (loadedData.shown[k] > ad)
												loadedData.shown[k]--;
									}

								}

							}

						}

					} else if (firstLetter == 'e') {

						//error
						client.log.append(new String(data));

						return false;

					} else if (firstLetter == 'b' || firstLetter == 'v') {

						// directly process it now...
						long id = StringUtil.parseLong(zipEntry.getName().substring(1), -1);

						if (firstLetter != 'b') {

							//version update

							String string = new String(data);
							//replace any {id} entries with the payload index
							int spos = string.indexOf('{');
							// The loop requires a '{' past position 0; a placeholder at the very
							// start of the string is left unreplaced. Each pass rebuilds the
							// string and searches again from the beginning, so a placeholder whose
							// id is unknown becomes -1 rather than staying in place.
							while (spos > 0) {
								int endpos = string.indexOf('}',spos);
								if (endpos < 0)
									break;
								long x1 = StringUtil.parseLong(string.substring(spos+1,endpos), -1);
								long x2 = StringUtil.indexOf(loadedData.ids, x1);
								string = string.substring(0,spos)+x2+string.substring(endpos+1);
								spos = string.indexOf('{');
							}

							String[] lines = StringUtil.split(string, '\r');
							String [] newVal = null;
							if (lines.length == 3  && !StringUtil.isBlank(lines[1]) && !StringUtil.isBlank(lines[2]))
								newVal = new String[]{lines[1],lines[2]};

							int[] sets = StringUtil.splitInts(lines[0], ':');

							int ad = StringUtil.indexOf(loadedData.entryIds, id);

							if (ad >= 0 && newVal != null) {
								//version
								loadedData.changeTimes[ad] = tnew;
								cacheHolder.updateRecord(loadedData.entryRecords[ad], BaseStore.encodeStrings(newVal), pb);
							}
							else if (ad < 0) {
								// append as a new record

								int ref = cacheHolder.addRecord(BaseStore.encodeStrings(newVal),null);
								// no space left
								if (ref < 0) {
									client.log.append("could not add record - no space left?");
									return false;
								}
								// The new entry's position is taken before the append, so it
								// equals the index the id will occupy in entryIds, changeTimes and entryRecords;
								// the slot arrays store this position, not the record id.
								int newpos = loadedData.entryIds.length;

								loadedData.entryIds = StringUtil.appendLong(loadedData.entryIds,id);
								loadedData.changeTimes = StringUtil.appendLong(loadedData.changeTimes,tnew);

								loadedData.entryRecords = StringUtil.append(loadedData.entryRecords,ref);

								// add to the main arrays
								switch (sets[0]) {
								case 0:
								case 1:
									loadedData.weights = StringUtil.append(loadedData.weights, newpos);
									break;
								case 2:
									loadedData.orders = StringUtil.append(loadedData.orders, newpos);
									break;
								case 3:
									loadedData.pages = StringUtil.append(loadedData.pages, newpos);
									break;
								case 4:
									loadedData.groups = StringUtil.append(loadedData.groups, newpos);
									break;
								case 5:
									loadedData.links = StringUtil.append(loadedData.links, newpos);
									break;
								case 6:
									loadedData.indexes = StringUtil.append(loadedData.indexes, newpos);
									break;
								}
								switch (sets[1]) {
								case 0:
								case 1:
									loadedData.counts = StringUtil.append(loadedData.counts, newpos);
									break;
								case 2:
									loadedData.marks = StringUtil.append(loadedData.marks, newpos);
									break;
								case 3:
									loadedData.steps = StringUtil.append(loadedData.steps, newpos);
									break;
								case 4:
									loadedData.starts = StringUtil.append(loadedData.starts, newpos);
									break;
								case 5:
									loadedData.ends = StringUtil.append(loadedData.ends, newpos);
									break;
								case 6:
									loadedData.ranges = StringUtil.append(loadedData.ranges, newpos);
									break;

								}

							}

						} else {

							int ad = StringUtil.indexOf(loadedData.ids, id);

							if (ad >= 0) {
								// replace the existing payload
								cacheHolder.updateRecord(loadedData.payloadRecords[ad], data, pb);
							}
							else {
								// append if not found
								int ref = cacheHolder.addRecord(data,pb);
								// no space left
								if (ref < 0) {
									client.log.append("could not add record - no space left?");
									return false;
								}
								loadedData.payloadRecords = StringUtil.append(loadedData.payloadRecords,ref);
								loadedData.ids = StringUtil.appendLong(loadedData.ids,id);

							}

						}

					}

					// add to progress
					if (pb != null) {
						pb.advance(1);
					}
					// Runs after every zip entry to keep memory use low while data is buffered.
					ResourceHelper.collectGarbage();
				}

				//update the time stamp
				loadedData.timestamp = tnew;
				//update counter
				setRecordLongs(loadedData.recordIds[0], loadedData.entryIds,cacheHolder);
				setRecordInts(loadedData.recordIds[1], loadedData.entryRecords,cacheHolder);
				setRecordInts(loadedData.recordIds[2], loadedData.weights,cacheHolder);
				setRecordInts(loadedData.recordIds[8], loadedData.counts,cacheHolder);

				setRecordInts(loadedData.recordIds[3], loadedData.orders,cacheHolder);
				setRecordInts(loadedData.recordIds[9], loadedData.marks,cacheHolder);

				setRecordInts(loadedData.recordIds[4], loadedData.pages,cacheHolder);
				setRecordInts(loadedData.recordIds[10], loadedData.steps,cacheHolder);

				setRecordInts(loadedData.recordIds[5], loadedData.groups,cacheHolder);
				setRecordInts(loadedData.recordIds[11], loadedData.starts,cacheHolder);

				setRecordInts(loadedData.recordIds[6], loadedData.links,cacheHolder);
				setRecordInts(loadedData.recordIds[12], loadedData.ends,cacheHolder);

				setRecordInts(loadedData.recordIds[7], loadedData.indexes,cacheHolder);
				setRecordInts(loadedData.recordIds[13], loadedData.ranges,cacheHolder);
				
				setRecordLongs(loadedData.recordIds[14], loadedData.changeTimes,cacheHolder);
				setRecordLong(loadedData.recordIds[15], loadedData.timestamp,cacheHolder);
				setRecordInts(loadedData.recordIds[16], loadedData.payloadRecords,cacheHolder);
				setRecordLongs(loadedData.recordIds[17], loadedData.ids,cacheHolder);

				if (client.listener != null)
					client.listener.close();

				return true;
			} else {
				client.log.append("invalid content type:" + client.charset);
				return false;
			}
		} catch (Exception ex) {

			ex.printStackTrace();

			client.log.append("error:" + ex.getMessage());

		} finally {
			// Both the stream and the connection are closed on every path, including the early
			// returns inside the loop.
			StringUtil.closeQuietly(client.responseStream);/* important! */
			StringUtil.closeQuietly(con);/* important! */
		}

		return false;
	}

}
