/*
 * Opens or creates the application's record store and keeps every setting in static fields. open
 * finds or creates the header record, which lists the slot record ids; init then decodes each slot
 * into the fields. save and commit encode the fields back into the slots. Most setters change one
 * field and then rewrite all slots through save. The registry, the string settings, the profiles
 * and the stored files are each kept as parallel arrays that share an index.
 */
package com.zalvodor.config;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.nav.actions.StoreObjectAction;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ProgressListener;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.StringUtil;

/**
 * The application's own record store. Its first record lists the ids of its slot records: slot 0
 * the options, 1 and 2 the string settings, 3 the registry of stored objects, 4 the bookmark
 * lists, 5 the user profiles and 6 the stored files. Other records are written by id.
 */
public class Settings {

	public static final String STORE_NAME = "settings";

	/** 0: an ordinary start, 1: the first start, 2: the first start of a new version. */
	public static int state = 0;
	public static int profileState = 0;
	public static long deviceId;
	public static long[] timestamps = new long[0];

	/** The options, by number; 1 is the byte cache in KB, 2 the record of the last version. */
	public static int[] defaultValues = new int[20];
	/** The key codes of fire, up, down, left, right, '*', '#' and '0'. */
	public static int[] keys;
	/**
	 * Record ids by slot number. When the store is created, slot 4 gets no record and stays 0.
	 */
	public static int[] slots = new int[8];
	public static int[] encodingModes = { 0 };
	public static ResultView[] instances = { new StoreObjectAction() };

	public static String[] users = new String[0];
	public static String[] passwords = new String[0];
	private static String[] profiles = new String[0];
	public static String defaultPhone = "";

	public static int fontFace = Font.FACE_SYSTEM;
	public static int fontSize = Font.SIZE_SMALL;
	public static int packetSize = 1024;
	public static int packetCosts = 1;
	public static long bytesTransferred = 0;

	// registry of stored objects; a type's objects are listed in the folder of the same number
	public static long[] ids = new long[0];
	public static String[] pageTitles = new String[0];
	private static int[] pageTypes = new int[0];
	private static String[] pageFormats = new String[0];
	/**
	 * Index 0 is taken by the empty name, so real type ids start at 1, and 0 means no type.
	 */
	private static String[] typeNames = { "" };
	private static long nextPageId = 1;

	private static String[] stringKeys = new String[0];
	private static String[] stringValues = new String[0];

	private static String[] fileKeys = new String[0];
	private static String[] fileNames = new String[0];
	private static String[] fileTypes = new String[0];
	private static int[] fileRecords = new int[0];

	private static RecordStore store;
	/**
	 * Record id of the header, which holds the encoded slot array.
	 */
	private static int header = -1;

	/** Opens the store; a store that is created now marks the first start. */
	public static void open() throws Exception {
		state = 0;
		try {
			// Opens the store if it exists and creates it otherwise.
			store = RecordStore.openRecordStore(STORE_NAME, false);
		} catch (Exception e) {
			store = RecordStore.openRecordStore(STORE_NAME, true);
		}
		// A store with no records is new. Its header is added first, then one four-byte record for
		// each slot except 4.
		if (store.getNumRecords() <= 0) {
			state = 1;
			header = store.addRecord(new byte[4], 0, 4);
			slots = new int[8];
			for (int i = 0; i < slots.length; i++) {
				if (i != 4) {
					slots[i] = store.addRecord(new byte[4], 0, 4);
				}
			}
			// The current time becomes the device id.
			deviceId = System.currentTimeMillis();
			// The byte cache starts at 100 KB.
			defaultValues[1] = 100;
			defaultValues[5] = 50;
			defaultValues[6] = -2;
			defaultValues[15] = 20;
			defaultValues[18] = 3600;
			// Writes the new defaults to the slots and the slot list to the header.
			save();
		} else {
			// In an existing store the header is the first readable record id, tried from 1 upward
			// and stopping at 10000.
			header = 1;
			while (readBytes(header) == null && header < 10000) {
				header++;
			}
			slots = BaseStore.decodeInts(readBytes(header));
		}
	}

	/** Reads all settings from the store. */
	public static void init() {
		int[] options = BaseStore.decodeInts(readBytes(slots[0]));
		if (options.length > 0) {
			// The array is at least 20 long, so options missing from an older, shorter record read
			// as 0.
			defaultValues = new int[Math.max(options.length, defaultValues.length)];
			System.arraycopy(options, 0, defaultValues, 0, options.length);
			int[] more = BaseStore.decodeInts(readBytes(slots[2]));
			// The first 8 ints are font face, font size, packet size, packet costs, transferred
			// bytes, the high and low halves of the device id, and the encoding mode. Ints 8 to 15
			// are the key codes.
			if (more.length >= 8) {
				fontFace = more[0];
				fontSize = more[1];
				packetSize = more[2];
				packetCosts = more[3];
				bytesTransferred = more[4];
				// The mask stops the low half from sign-extending. For example, more[5] = 1 and
				// more[6] = -1 give 0x1FFFFFFFF.
				deviceId = ((long) more[5] << 32) | (more[6] & 0xffffffffL);
				encodingModes[0] = more[7];
			}
			if (more.length >= 16) {
				keys = new int[8];
				System.arraycopy(more, 8, keys, 0, 8);
			}
		}
		byte[][] strings = BaseStore.decodeArrays(readBytes(slots[1]));
		// Each group is read only when all of its parts are present; otherwise the current values
		// are kept.
		if (strings.length >= 2) {
			stringKeys = BaseStore.decodeStrings(strings[0]);
			stringValues = BaseStore.decodeStrings(strings[1]);
		}
		byte[][] reg = BaseStore.decodeArrays(readBytes(slots[3]));
		if (reg.length >= 6) {
			ids = BaseStore.decodeLongs(reg[0]);
			pageTitles = BaseStore.decodeStrings(reg[1]);
			pageTypes = BaseStore.decodeInts(reg[2]);
			pageFormats = BaseStore.decodeStrings(reg[3]);
			typeNames = BaseStore.decodeStrings(reg[4]);
			nextPageId = BaseStore.decodeLong(reg[5]);
		}
		byte[][] prof = BaseStore.decodeArrays(readBytes(slots[5]));
		if (prof.length >= 4) {
			profiles = BaseStore.decodeStrings(prof[0]);
			users = BaseStore.decodeStrings(prof[1]);
			passwords = BaseStore.decodeStrings(prof[2]);
			defaultPhone = new String(prof[3]);
		}
		byte[][] files = BaseStore.decodeArrays(readBytes(slots[6]));
		if (files.length >= 4) {
			fileKeys = BaseStore.decodeStrings(files[0]);
			fileNames = BaseStore.decodeStrings(files[1]);
			fileTypes = BaseStore.decodeStrings(files[2]);
			fileRecords = BaseStore.decodeInts(files[3]);
		}
		// With no stored keys, or a zero fire key, the key codes come from ProfileLoader.
		if (keys == null || keys[0] == 0) {
			keys = ProfileLoader.getKeyCodes();
		}
		applyFont();
	}

	/** Writes all settings to the store. */
	public static void save() {
		if (store == null) {
			return;
		}
		writeBytes(slots[0], BaseStore.encodeInts(defaultValues));
		// Same layout that init reads: fields in 0 to 7 and key codes in 8 to 15.
		int[] more = new int[16];
		more[0] = fontFace;
		more[1] = fontSize;
		more[2] = packetSize;
		more[3] = packetCosts;
		more[4] = (int) bytesTransferred;
		more[5] = (int) (deviceId >> 32);
		more[6] = (int) deviceId;
		more[7] = encodingModes[0];
		if (keys != null) {
			// At most 8 key codes are written. With fewer, the rest stay 0.
			System.arraycopy(keys, 0, more, 8, Math.min(8, keys.length));
		}
		writeBytes(slots[2], BaseStore.encodeInts(more));
		writeBytes(slots[1], BaseStore.encodeArrays(new byte[][] { BaseStore.encodeStrings(stringKeys), BaseStore.encodeStrings(stringValues) }));
		writeBytes(slots[5], BaseStore.encodeArrays(new byte[][] { BaseStore.encodeStrings(profiles), BaseStore.encodeStrings(users), BaseStore.encodeStrings(passwords), defaultPhone.getBytes() }));
		writeBytes(slots[6], BaseStore.encodeArrays(new byte[][] { BaseStore.encodeStrings(fileKeys), BaseStore.encodeStrings(fileNames), BaseStore.encodeStrings(fileTypes), BaseStore.encodeInts(fileRecords) }));
		commit();
		// The header is written last, after every slot record.
		writeBytes(header, BaseStore.encodeInts(slots));
	}

	/** Writes the registry of stored objects. */
	public static void commit() {
		writeBytes(slots[3], BaseStore.encodeArrays(new byte[][] { BaseStore.encodeLongs(ids), BaseStore.encodeStrings(pageTitles), BaseStore.encodeInts(pageTypes), BaseStore.encodeStrings(pageFormats), BaseStore.encodeStrings(typeNames), BaseStore.encodeLong(nextPageId) }));
	}

	public static void shutdown(ProgressListener progress) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
		store = null;
	}

	public static int getInt(int option) {
		// An option outside the array reads as 0.
		return option >= 0 && option < defaultValues.length ? defaultValues[option] : 0;
	}

	public static void setInt(int option, int value) {
		if (option >= defaultValues.length) {
			// The option array grows to option + 1, and the new entries start at 0.
			int[] grown = new int[option + 1];
			System.arraycopy(defaultValues, 0, grown, 0, defaultValues.length);
			defaultValues = grown;
		}
		defaultValues[option] = value;
		// Only the options slot is written, not the other slots.
		writeBytes(slots[0], BaseStore.encodeInts(defaultValues));
	}

	public static String getString(String key, String def) {
		int idx = StringUtil.indexOf(stringKeys, key);
		// Keys are matched through StringUtil.indexOf, and values share the key's index.
		return idx < 0 ? def : stringValues[idx];
	}

	public static void putString(String key, String value) {
		int idx = StringUtil.indexOf(stringKeys, key);
		if (idx < 0) {
			stringKeys = StringUtil.appendString(stringKeys, key);
			stringValues = StringUtil.appendString(stringValues, value);
		} else {
			stringValues[idx] = value;
		}
		// Every change rewrites all slots through save.
		save();
	}

	/** A list option is kept as the string setting "list" plus its number. */
	public static void setOptionList(int option, String[] values) {
		// Values are joined with '|'. For example, option 3 with {"a", "b"} is stored as "list3" =
		// "a|b".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append('|');
			}
			sb.append(values[i]);
		}
		putString("list" + option, sb.toString());
	}

	public static byte[] readBytes(int id) {
		try {
			// Any failure, such as a missing id or a closed store, gives null.
			return store.getRecord(id);
		} catch (Exception e) {
			return null;
		}
	}

	public static void writeBytes(int id, byte[] data) {
		try {
			// Write failures are ignored.
			store.setRecord(id, data, 0, data.length);
		} catch (Exception e) {
		}
	}

	/** Adds a record; its id, or -1 when it cannot be added. */
	public static int storeBytes(byte[] data) {
		try {
			return store.addRecord(data, 0, data.length);
		} catch (Exception e) {
			return -1;
		}
	}

	/** Sets a slot to a record id. */
	public static void writeInt(int slot, int value) {
		// The slot array grows to hold the slot, and the header is rewritten right away.
		if (slot >= slots.length) {
			int[] grown = new int[slot + 1];
			System.arraycopy(slots, 0, grown, 0, slots.length);
			slots = grown;
		}
		slots[slot] = value;
		writeBytes(header, BaseStore.encodeInts(slots));
	}

	public static int hashKey(String key) {
		// Clearing the sign bit keeps the hash non-negative, and a null key hashes to 0.
		return key == null ? 0 : key.hashCode() & 0x7fffffff;
	}

	public static int parseValue(String s) {
		// Surrounding blanks are allowed. Any other non-number throws NumberFormatException.
		return Integer.parseInt(s.trim());
	}

	public static long getDiscMemFree() {
		try {
			return store.getSizeAvailable();
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getCapacity() {
		// The free size is cut to an int.
		return (int) getDiscMemFree();
	}

	/** The store of quiz results of pages that are not stored objects. */
	public static long getStoreName() {
		return 0L;
	}

	// ---- user profiles

	private static int profile(String key) {
		// An unknown key adds a profile with an empty user and password, at the end of the three
		// parallel arrays.
		int idx = StringUtil.indexOf(profiles, key);
		if (idx < 0) {
			profiles = StringUtil.appendString(profiles, key);
			users = StringUtil.appendString(users, "");
			passwords = StringUtil.appendString(passwords, "");
			idx = profiles.length - 1;
		}
		return idx;
	}

	public static void setUser(String user, String key) {
		int idx = profile(key);
		users[idx] = user;
		save();
	}

	public static void setPassword(String password, String key) {
		int idx = profile(key);
		passwords[idx] = password;
		save();
	}

	/** The user name kept for a profile. */
	public static String encodeUser(String key) {
		// Unlike profile, this does not create an entry. An unknown key gives "".
		int idx = StringUtil.indexOf(profiles, key);
		return idx < 0 ? "" : users[idx];
	}

	public static void setPhone(String phone) {
		defaultPhone = phone;
		save();
	}

	// ---- display and traffic

	public static void setFontFace(int face) {
		fontFace = face;
		applyFont();
		save();
	}

	public static void setFontSize(int size) {
		fontSize = size;
		applyFont();
		save();
	}

	private static void applyFont() {
		DisplayState.font = Font.getFont(fontFace, Font.STYLE_PLAIN, fontSize);
		// Marks cached layouts stale, because text sizes change with the font.
		DisplayState.cacheValid = false;
	}

	public static void setPacketSize(int size) {
		packetSize = size;
		save();
	}

	public static void setPacketCosts(int costs) {
		packetCosts = costs;
		save();
	}

	/** -99 starts counting the transferred bytes afresh. */
	public static void setTrReset(int value) {
		// Any other value only saves. It does not change the count.
		if (value == -99) {
			bytesTransferred = 0;
		}
		save();
	}

	// ---- stored objects and their folders

	public static int getTypeId(String typeName) {
		if (typeName == null) {
			return 0;
		}
		// An unknown name is appended and gets the next id. It is written only by the next commit
		// or save.
		int idx = StringUtil.indexOf(typeNames, typeName);
		if (idx < 0) {
			typeNames = StringUtil.appendString(typeNames, typeName);
			idx = typeNames.length - 1;
		}
		return idx;
	}

	public static String getTypeName(int typeId) {
		return typeId > 0 && typeId < typeNames.length ? typeNames[typeId] : "";
	}

	public static long findPageId(String title) {
		// The first object with this title wins. -1 means there is none.
		int idx = StringUtil.indexOf(pageTitles, title);
		return idx < 0 ? -1 : ids[idx];
	}

	public static long createPage(int typeId, String format, String title) {
		// nextPageId is raised here and persisted by the commit below, so an id is not handed out
		// twice.
		long id = nextPageId++;
		ids = StringUtil.appendLong(ids, id);
		pageTitles = StringUtil.appendString(pageTitles, title);
		pageTypes = StringUtil.appendInt(pageTypes, typeId);
		pageFormats = StringUtil.appendString(pageFormats, format);
		commit();
		return id;
	}

	public static void updatePage(long id, int typeId, String format, String title) {
		int idx = StringUtil.indexOfLong(ids, id);
		if (idx >= 0) {
			pageTypes[idx] = typeId;
			pageFormats[idx] = format;
			pageTitles[idx] = title;
			commit();
		}
	}

	/** Deletes a stored object: its store and its entry. */
	public static void removeRecord(long id, ProgressListener progress) {
		CacheHolder open = PageStore.findStore(id);
		// A store that is still open is closed first, and then its record store, named by the id
		// in decimal, is deleted.
		if (open != null) {
			PageStore.unregister(open);
		}
		try {
			RecordStore.deleteRecordStore("" + id);
		} catch (Exception e) {
		}
		int idx = StringUtil.indexOfLong(ids, id);
		// The entry is taken out at the same index of all four parallel arrays.
		if (idx >= 0) {
			ids = StringUtil.removeLongAt(ids, idx);
			pageTitles = StringUtil.removeStringAt(pageTitles, idx);
			pageTypes = StringUtil.removeIntAt(pageTypes, idx);
			pageFormats = StringUtil.removeStringAt(pageFormats, idx);
			commit();
		}
	}

	/** The folder above a folder; the type folders lie in the root, 0. */
	public static int getParent(int folder) {
		return 0;
	}

	/** The type folders of the root that hold objects. */
	public static int[] getSubFolders(int folder) {
		int[] sub = new int[0];
		if (folder == 0) {
			// Only type ids that have at least one object are listed.
			for (int t = 1; t < typeNames.length; t++) {
				if (StringUtil.indexOfInt(pageTypes, t) >= 0) {
					sub = StringUtil.appendInt(sub, t);
				}
			}
		}
		return sub;
	}

	public static long[] getFiles(int folder) {
		long[] files = new long[0];
		for (int i = 0; i < ids.length; i++) {
			// An object belongs to the folder whose number equals its type id.
			if (pageTypes[i] == folder) {
				files = StringUtil.appendLong(files, ids[i]);
			}
		}
		return files;
	}

	public static String getName(int folder) {
		return folder > 0 && folder < typeNames.length ? typeNames[folder] : "";
	}

	public static String getFileName(long id) {
		int idx = StringUtil.indexOfLong(ids, id);
		return idx < 0 ? "" : pageTitles[idx];
	}

	public static int lookupIndex(String name) {
		int idx = StringUtil.indexOf(typeNames, name);
		return idx < 0 ? 0 : idx;
	}

	/** The folders from the root down to the folder of a type. */
	public static int[] readIds(int typeId) {
		return typeId > 0 ? new int[] { 0, typeId } : new int[] { 0 };
	}

	/** The folder itself while it still exists, or -1. */
	public static int readOffset(int folder) {
		// A type folder counts only while it has objects. The root always counts.
		return folder == 0 || getFiles(folder).length > 0 ? folder : -1;
	}

	// ---- files kept for upload, such as captured media

	/** Keeps the bytes of a file under a key, with its name and content type. */
	public static void storeFile(String key, byte[] data, String name, String type) {
		int idx = StringUtil.indexOf(fileKeys, key);
		// A known key overwrites its record in place and updates its name and type. A new key adds
		// a record and appends its id.
		if (idx >= 0) {
			writeBytes(fileRecords[idx], data);
			fileNames[idx] = name;
			fileTypes[idx] = type;
		} else {
			fileKeys = StringUtil.appendString(fileKeys, key);
			fileNames = StringUtil.appendString(fileNames, name);
			fileTypes = StringUtil.appendString(fileTypes, type);
			fileRecords = StringUtil.appendInt(fileRecords, storeBytes(data));
		}
		save();
	}

	public static byte[] getStoredBytes(String key) {
		int idx = StringUtil.indexOf(fileKeys, key);
		// Unknown keys give null, the same as mimeType and getFileName below.
		return idx < 0 ? null : readBytes(fileRecords[idx]);
	}

	public static String mimeType(String key) {
		int idx = StringUtil.indexOf(fileKeys, key);
		return idx < 0 ? null : fileTypes[idx];
	}

	public static String getFileName(String key) {
		int idx = StringUtil.indexOf(fileKeys, key);
		return idx < 0 ? null : fileNames[idx];
	}
}
