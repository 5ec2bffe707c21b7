package com.zalvodor.config;

import java.io.ByteArrayOutputStream;

import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.ui.ProgressListener;
import com.zalvodor.res.BaseStore;

/**
 * One open record store of a stored object. Its first record lists the ids of the fixed slot
 * records that PageStore addresses by slot number; the chunk lists (slots 18 and 19) are kept in
 * memory while it is open.
 */
public abstract class CacheHolder {

	/** Number of slot records of a store. */
	public static final int SLOTS = 26;

	public long recordId;
	public boolean open = false;
	public int[] slotRecords = new int[0];
	public int[] offsets = new int[0];
	public int[] records = new int[0];
	public int[] chunkOffsets;
	public int[] keyRecords;
	public int[] resourceRecords;
	public int chunkIndex = -1;
	public int chunkEnd = 0;
	public ByteArrayOutputStream buffer;
	public byte[] chunkData;
	public String[] keys;
	public String[] resourceKeys;
	public Object state;
	public Object quizData;

	private int headerRecord = -1;

	public abstract int addRecord(byte[] data, int offset, int length, ProgressListener progress) throws Exception;

	public abstract void setRecord(int id, byte[] data, int offset, int length, ProgressListener progress) throws Exception;

	public abstract byte[] getRecord(int id, DisplayTask task) throws Exception;

	public abstract void deleteRecord(int id) throws Exception;

	public abstract void close() throws Exception;

	protected abstract void deleteStore(ProgressListener progress) throws Exception;

	/**
	 * Forgets the header id so that afterOpen looks it up again, unless initEmptyStore sets it
	 * first.
	 */
	protected void beforeOpen() {
		open = false;
		headerRecord = -1;
	}

	/** A new store gets its header and its empty slot records, each four zero bytes. */
	protected void initEmptyStore() throws Exception {
		byte[] empty = new byte[4];
		// The header is added before the slot records so it gets the store's lowest id, the first
		// one afterOpen finds.
		headerRecord = addRecord(empty, 0, 4, null);
		slotRecords = new int[SLOTS];
		for (int i = 0; i < SLOTS; i++) {
			slotRecords[i] = addRecord(empty, 0, 4, null);
		}
		// The header is rewritten once the slot ids are known.
		byte[] header = BaseStore.encodeInts(slotRecords);
		setRecord(headerRecord, header, 0, header.length, null);
	}

	/** Reads the slot list from the header, the lowest record id, and the chunk lists. */
	protected void afterOpen() throws Exception {
		if (headerRecord < 0) {
			// Takes the first id from 1 to 9999 that can be read and decoded, skipping ids that
			// fail. If none succeeds, slotRecords keeps its earlier value.
			for (int id = 1; headerRecord < 0 && id < 10000; id++) {
				try {
					slotRecords = BaseStore.decodeInts(getRecord(id, null));
					headerRecord = id;
				} catch (Exception e) {
				}
			}
		}
		offsets = PageStore.readInts(18, this);
		records = PageStore.readInts(19, this);
		// open is set last, so flush writes nothing until the chunk lists are loaded.
		chunkIndex = -1;
		open = true;
	}

	public int addRecord(byte[] data, int offset, int length) throws Exception {
		return addRecord(data, offset, length, null);
	}

	public void setRecord(int id, byte[] data, int offset, int length) throws Exception {
		setRecord(id, data, offset, length, null);
	}

	/** Adds a whole record; -1 when it cannot be added. */
	public int addRecord(byte[] data, ProgressListener progress) {
		try {
			return addRecord(data, 0, data.length, progress);
		} catch (Exception e) {
			return -1;
		}
	}

	public int addBinary(byte[] data, ProgressListener progress) {
		return addRecord(data, progress);
	}

	public void updateRecord(int id, byte[] data, ProgressListener progress) {
		try {
			setRecord(id, data, 0, data.length, progress);
		} catch (Exception e) {
		}
	}

	public void releaseRecord(int id) {
		try {
			deleteRecord(id);
		} catch (Exception e) {
		}
	}

	/** Writes entries still buffered and the chunk lists. */
	public void flush() {
		try {
			// Writes only when the store is open and something is buffered or a chunk list exists.
			// Errors are printed, not thrown.
			if (open && (buffer != null || records.length > 0)) {
				PageStore.flushBuffer(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Closes the store and takes it out of the open stores. */
	public void abort() {
		PageStore.unregister(this);
	}

	/** Closes and deletes the store. */
	public void destroy(ProgressListener progress) throws Exception {
		// The store is unregistered first, so it is no longer among the open stores when it is
		// deleted.
		PageStore.unregister(this);
		deleteStore(progress);
	}
}
