/*
 * Stores a parsed or downloaded document in a per-page record store and reads it back one page at
 * a time. appendEntry packs entries into chunk records of roughly maxBufferSize bytes. appendChunk
 * and flushBuffer keep two parallel lists, which loadPage searches to find and decode the chunk
 * holding a page: cumulative entry counts in slot 18 and chunk record ids in slot 19. Metadata
 * sits in numbered slots that cache.slotRecords maps to record ids; storeContent writes them and
 * loadContentInfo reads them back. Open stores are shared through the static openStores registry,
 * and the CacheHolder fields chunkIndex, chunkOffsets and buffer act as write state while
 * appending and as the loaded chunk while reading.
 */
package com.zalvodor.config;

import com.zalvodor.app.nav.Task;
import com.zalvodor.compress.io.ZipReader;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ContentInfo;
import com.zalvodor.element.DisplaySettings;
import com.zalvodor.element.ElementFactory;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.http.LimitedInputStream;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.app.ui.ProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * All members are static, and each operation takes the CacheHolder it works on.
 */
public class PageStore extends BaseStore {

	/**
	 * Registry of open holders, searched by findStore and replaced as a whole by addOpen,
	 * unregister and closeAll; null entries are skipped.
	 */
	static Object[] openStores = new Object[0];

	/**
	 * Size after which the buffered entries are written as one chunk record.
	 */	
	public static int maxBufferSize = 15*1024;	// 15kb
	
	/**
	 * offsets keeps, for each chunk, the total number of entries up to and including it, so with
	 * offsets {12} and entryCount 9 the new value is 21, while records gains the new record id at
	 * the same index.
	 */
	public static void appendChunk(byte[] data, int entryCount, CacheHolder cache) throws RecordStoreFullException
	{
		int offset = 0;
		if(cache.offsets.length > 0)
			offset = cache.offsets[cache.offsets.length-1];
		offset += entryCount;
		
		// appendRecord runs before either list changes, so if it throws, records and offsets stay
		// the same length and still describe the same chunks.
		cache.records = StringUtil.appendInt(cache.records, appendRecord(data, cache));
		cache.offsets = StringUtil.appendInt(cache.offsets, offset);
	}

	/**
	 * Must follow the last appendEntry: it writes the remaining partial chunk, then persists both
	 * chunk lists, without which the buffered entries never reach a record or slots 18 and 19.
	 */
	public static void flushBuffer(CacheHolder cache) throws IOException, RecordStoreFullException
	{
		if(cache.buffer != null)
		{
			// While writing, chunkIndex counts the entries in the buffer, so it is passed as the
			// chunk's entry count.
			writeChunk(cache.buffer.toByteArray(), cache.chunkIndex, cache.chunkOffsets, cache);
		}
		cache.buffer = null;
		// -1 also tells loadPage that no chunk is loaded, because reading and writing share these
		// fields.
		cache.chunkIndex = -1;
		cache.chunkOffsets = null;
		
		writeInts(18, cache.offsets, cache);
		writeInts(19, cache.records, cache);
	}

	/**
	 * The record holds a 4-byte length of the encoded offset header, then the header, then the
	 * buffer, which begins with the 4-byte placeholder from appendEntry. The offsets are positions
	 * in that buffer, so loadPage applies them directly to the bytes after the header.
	 */
	public static void writeChunk(byte[] buffer, int entryCount,	int[] chunkOffsets, CacheHolder cache) throws IOException, RecordStoreFullException 
	{
		ByteArrayOutputStream fullData = new ByteArrayOutputStream();
		byte[] header = encodeInts(chunkOffsets);
		fullData.write(writeInt(header.length));
		fullData.write(header);
		fullData.write(buffer);
		
		appendChunk(fullData.toByteArray(), entryCount, cache);		
	}
	
	/**
	 * For each entry two positions go into chunkOffsets: where its content starts and where its
	 * index ints start; its end is the next entry's content start or the buffer end. With the
	 * 4-byte placeholder, a first entry of 100 content bytes and 20 index bytes gives {4, 104} and
	 * a buffer size of 124.
	 */
	public static void appendEntry(byte[] pieceData, byte[] pieceInfo, CacheHolder cache) 
	{
		try {
			if(cache.buffer == null)
			{
				// While writing, chunkIndex holds the number of entries in this buffer, not a page
				// number.
				cache.chunkIndex = 0;
				cache.chunkOffsets = new int[0];
				cache.buffer = new ByteArrayOutputStream();
				cache.buffer.write(writeInt(0));//dummy for header for offset chunk
			}
			ByteArrayOutputStream out = cache.buffer;
			
			cache.chunkIndex++;
			cache.chunkOffsets = StringUtil.appendInt(cache.chunkOffsets, out.size());
			out.write(pieceData);
			cache.chunkOffsets = StringUtil.appendInt(cache.chunkOffsets, out.size());
			out.write(pieceInfo);
			
			// The check comes after the write, so a chunk can exceed maxBufferSize by up to one
			// entry, and an entry larger than the limit forms a chunk on its own.
			if(out.size() > maxBufferSize)
			{
				//chunk full -> write chunk
				writeChunk(out.toByteArray(), cache.chunkIndex, cache.chunkOffsets, cache);
				// Only the buffer is dropped; the next appendEntry sees null and resets chunkIndex
				// and chunkOffsets.
				cache.buffer = null;
			}
		} catch (Exception e) {
			// Any failure, including a full store raised by writeChunk, is printed here and not
			// passed to the caller.
			e.printStackTrace();
		}		
	}

	/**
	 * Returns the registered holder for id unless forceUpdate asks for a new one. A newly opened
	 * RmsStore is registered before it is returned, and any exception while opening yields null.
	 */
	public static CacheHolder openStore(long id, boolean forWriting, boolean forceUpdate)
	{
		CacheHolder store = findStore(id);
		if(store != null && !forceUpdate)
			return store;
		try {
			store = new RmsStore(id, forWriting);
			addOpen(store);
			return store;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static void addOpen(CacheHolder store)
	{
		PageStore.openStores = StringUtil.append(PageStore.openStores, store);
	}
	
	/**
	 * Drops every entry equal to store, and any nulls, then closes the store and ignores close
	 * errors; the registry is replaced only after the close.
	 */
	public static void unregister(CacheHolder store)
	{
		Object[] remaining = new Object[0];
		for(int i=0;i<PageStore.openStores.length;i++)
			if(PageStore.openStores[i] != null && !PageStore.openStores[i].equals(store))
				remaining = StringUtil.append(remaining, PageStore.openStores[i]);
		try{
			store.close();
		}catch (Exception e) { }
		PageStore.openStores = remaining;
	}
	
	/**
	 * Linear search returning the first registered holder with this recordId, or null.
	 */
	public static CacheHolder findStore(long recordId)
	{
		for(int i=0;i<PageStore.openStores.length;i++)
			if(PageStore.openStores[i] != null && ((CacheHolder)PageStore.openStores[i]).recordId == recordId)
				return (CacheHolder)PageStore.openStores[i];
		return null;
	}
	
	/**
	 * Each store is flushed, not closed; a failure is printed and the loop goes on with the rest
	 * before the registry is emptied.
	 */
	public static void closeAll()
	{
		for(int i=0;i<PageStore.openStores.length;i++)
		{
			try{
				if(PageStore.openStores[i] != null)
					((CacheHolder)PageStore.openStores[i]).flush();
			}catch (Exception e) {	e.printStackTrace();}
		}
		PageStore.openStores = new Object[0];
	}

	/**
	 * Gives -1 when setting 17 is 1 or the lookup throws, otherwise Settings.getCapacity();
	 * openOrCreate skips its size check for a negative result.
	 */
	public static int getFreeSpace() 
	{
		try {
			if(Settings.getInt(17) == 1)
				return -1;
			else
				return Settings.getCapacity();
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return -1;
	}

	/**
	 * Returns a writable store for pageTitle with no chunk or binary content. An existing page is
	 * reused and emptied. Only a new page is checked against the free space, and it is created
	 * with type 0 and format "parsing...".
	 */
	public static CacheHolder openOrCreate(int size, String pageTitle, Task task) throws RecordStoreFullException 
	{
		long pageId = Settings.findPageId(pageTitle);
		if(pageId >= 0)
		{
			CacheHolder store = PageStore.openStore(pageId, true, false);
			
			// delete all data
			for(int i=0;i<store.records.length;i++)
			{
				try{
					// A failed deletion is printed and skipped, so the remaining records are still
					// deleted.
					store.deleteRecord(store.records[i]);
				}catch (Exception e) {e.printStackTrace();}
			}
			// The lists are cleared and persisted even if some deletions failed, so the store no
			// longer refers to those records.
			store.offsets = new int[0];
			store.records = new int[0];
			writeInts(18, store.offsets, store);
			writeInts(19, store.records, store);
			
			// delete the binary records
			int[] binaryRecords = PageStore.readInts(10, store);
			for(int i=0;i<binaryRecords.length;i++)
			{
				try{
					// Negative ids are the -1 that storeContent records for null binaries; they
					// have no record to delete.
					if(binaryRecords[i] >= 0)
						store.deleteRecord(binaryRecords[i]);
				}catch (Exception e) {e.printStackTrace();}
			}
			// store.offsets is the empty array set above, so this writes an empty binary list.
			PageStore.writeInts(10, store.offsets, store);

			return store;
		}else
		{
			// not existing, so check capacity, if to large
			long cap = getFreeSpace();
			// With size 20000 and cap 15000 this throws; with cap -1 it never does.
			if(size > cap && cap >= 0)
			{
				throw new RecordStoreFullException(ResourceHelper.loadString(ResourceHelper.STORE_FULL));
			}
			
			// new store
			return PageStore.openStore(Settings.createPage(0, "parsing...", pageTitle), true, false);
		}
	}

	/**
	 * Opens the store read-only through the registry and copies the slots that storeContent writes
	 * into a new ContentInfo. readRecord returns empty bytes for a record it cannot read instead
	 * of throwing.
	 */
	public static ContentInfo loadContentInfo(long id) throws RecordStoreNotFoundException
	{
		CacheHolder cache = openStore(id, false, false);
		if(cache == null)
			throw new RecordStoreNotFoundException("" + id);
		ContentInfo info = new ContentInfo();
		info.cache = cache;
		info.binaryRecords = readInts(10, cache);
		info.pageNames = readStrings(12, cache);
		info.pageNumbers = readInts(13, cache);
		info.pageCount = readInt(14, cache);
		info.size = readInt(8, cache);
		info.revision = readInt(6, cache);
		// The title comes from the parallel Settings.ids and Settings.pageTitles arrays; without a
		// match it keeps ContentInfo's default.
		int index = StringUtil.indexOfLong(Settings.ids, id);
		if(index >= 0)
			info.title = Settings.pageTitles[index];
		info.typeName = Settings.getTypeName(readInt(9, cache));
		info.format = readString(23, cache);
		// Slot 22 is read as raw bytes because display settings are a nested array structure that
		// readDisplaySettings decodes.
		readDisplaySettings(info, readRecord(cache.slotRecords[22], cache));
		info.flags = readInt(11, cache);
		info.currentPage = readInt(15, cache);
		info.currentOffset = readInt(16, cache);
		info.source = readString(20, cache);
		info.location = readString(21, cache);
		return info;
	}

	/**
	 * Writes the entries, then the binaries, then every metadata slot, with the binary record list
	 * in slot 10 last. Entry i comes from entryContents[i] and entryIndexes[i], so entryIndexes
	 * must be at least as long as entryContents.
	 */
	public static void storeContent(ContentInfo info, Task task, ProgressListener progress) throws IOException, RecordStoreFullException
	{
		CacheHolder cache = info.cache;
		if(info.entryContents.length > 0)
		{
			if(progress != null)
				progress.setMax(info.entryContents.length);
			for(int i=0;i<info.entryContents.length;i++)
			{
				appendEntry(encodeArrays(info.entryContents[i]), encodeInts(info.entryIndexes[i]), cache);
				// Progress is reported on entries 0, 15, 30 and so on.
				if(progress != null && i % 15 == 0)
					ElementFactory.updateProgress(i, progress);
			}
			// Writes the last partial chunk, so slots 18 and 19 list every chunk.
			flushBuffer(cache);
		}
		if(info.binaries.length > 0)
		{
			if(progress != null)
				progress.setMax(info.binaries.length);
			for(int i=0;i<info.binaries.length;i++)
			{
				byte[] data = info.binaries[i];
				// A null binary keeps -1, so positions in binaryRecords match positions in
				// binaries when binaryRecords starts empty.
				int record = -1;
				if(data != null)
					record = cache.addBinary(data, progress);
				info.binaryRecords = StringUtil.appendInt(info.binaryRecords, record);
				if(progress != null)
					progress.setProgress(i);
			}
		}
		int typeId = Settings.getTypeId(info.typeName);
		info.flags |= ElementFactory.FLAG_SAVED;
		info.flags &= ~ElementFactory.FLAG_MODIFIED;
		// A size of 0 or less leaves slot 8 as it was.
		if(info.size > 0)
			writeInt(8, info.size, cache);
		writeInt(6, info.revision, cache);
		writeInt(9, typeId, cache);
		writeInt(11, info.flags, cache);
		writeStrings(12, info.pageNames, cache);
		writeInts(13, info.pageNumbers, cache);
		writeInt(14, info.pageCount, cache);
		writeInt(15, info.currentPage, cache);
		writeInt(16, info.currentOffset, cache);
		writeString(20, info.source, cache);
		writeString(21, info.location, cache);
		writeBytes(22, encodeDisplaySettings(info.settings), cache);
		writeString(23, info.format, cache);
		// The Settings page list gets the same type id, format and title as the slots.
		Settings.updatePage(cache.recordId, typeId, info.format, info.title);
		writeInts(10, info.binaryRecords, cache);
	}

	/**
	 * Returns the elements of one page (entry), loading its chunk only when the page lies outside
	 * the chunk held in cache. page is clamped to 0 and to the last entry, which
	 * requires at least one chunk.
	 */
	public static Event[] loadPage(int page, CacheHolder cache, ContentInfo info, boolean complete)
	{
		if(page < 0)
			page = 0;
		// The last offset is the total entry count, so with offsets {10, 25, 40} page 50 becomes
		// 39.
		if(page >= cache.offsets[cache.offsets.length-1])
			page = cache.offsets[cache.offsets.length-1] - 1;
		// while reading, chunkIndex is the first page and chunkEnd the end of the loaded chunk
		if(cache.chunkIndex < 0 || cache.chunkEnd <= cache.chunkIndex || page >= cache.chunkEnd || page < cache.chunkIndex)
		{
			// Searches for the chunk with offsets[chunk-1] <= page < offsets[chunk], where chunk 0
			// covers 0 up to offsets[0]. A coarse pass over at most 15 sampled indexes narrows the
			// linear scan to about one step of chunks.
			int[] offsets = cache.offsets;
			int upper = -1;
			// With fewer than 30 chunks step is 1, so every index up to 15 is a sample.
			int step = offsets.length / 15;
			if(step < 1)
				step = 1;
			if(page < offsets[0])
				upper = 0;
			else
			{
				// The loop runs downward, so the last hit is the smallest sampled index whose
				// offset exceeds page; with offsets {10, 25, 40} and page 27, index 2 matches and
				// index 1 does not, giving upper 2.
				for(int i=15;i>0;i--)
				{
					if(i * step < offsets.length && i * step < offsets.length && page < offsets[i * step])
						upper = i * step;
				}
			}
			if(upper < 0)
				upper = offsets.length;
			// The chunk lies between the previous sample and upper; in the example start is 1 and
			// the scan stops at chunk 2.
			int start = upper - step;
			if(start < 0)
				start = 0;
			int chunk = -1;
			// Index 0 has no previous offset, so the scan starts at 1; a page below offsets[0] is
			// chunk 0, and start is set past the end to skip the scan.
			if(start == 0)
			{
				start++;
				if(page < offsets[0])
				{
					chunk = 0;
					start = offsets.length;
				}
			}
			for(int i=start;i<offsets.length;i++)
			{
				if(page >= offsets[i-1] && page < offsets[i])
				{
					chunk = i;
					break;
				}
			}
			// Full scan, used when the narrowed window found no chunk.
			if(chunk < 0)
			{
				for(int i=1;i<offsets.length;i++)
				{
					if(page >= offsets[i-1] && page < offsets[i])
					{
						chunk = i;
						break;
					}
				}
			}
			// For chunk 2 in the example this gives chunkIndex 25 and chunkEnd 40: the chunk's
			// first entry and the first entry after it.
			cache.chunkIndex = chunk < 1 ? 0 : offsets[chunk-1];
			cache.chunkEnd = offsets[chunk];
			// chunk record: header length, header with the entry offsets, entry data
			byte[] data = readRecord(cache.records[chunk], cache);
			int headerLength = readIntAt(data, 0);
			byte[] header = copyRange(data, 4, headerLength);
			// chunkData keeps the 4-byte placeholder at its start, matching the positions in
			// chunkOffsets.
			cache.chunkData = copyRange(data, 4 + headerLength, data.length - headerLength - 4);
			cache.chunkOffsets = decodeInts(header);
		}
		// Each entry has two positions, so page 27 in a chunk starting at 25 uses positions 4 and
		// 5, and ends at position 6 or at the end of chunkData for the chunk's last entry; a
		// position past the list falls back to the last entry.
		int pos = (page - cache.chunkIndex) * 2;
		if(pos >= cache.chunkOffsets.length)
			pos = cache.chunkOffsets.length - 2;
		int contentStart = cache.chunkOffsets[pos];
		int indexStart = cache.chunkOffsets[pos+1];
		int length = cache.chunkData.length;
		if(pos + 2 < cache.chunkOffsets.length)
			length = cache.chunkOffsets[pos+2];
		byte[] content = copyRange(cache.chunkData, contentStart, indexStart - contentStart);
		return ElementFactory.createElements(decodeInts(copyRange(cache.chunkData, indexStart, length - indexStart)), decodeArrays(content), info, complete);
	}

	/**
	 * Loads the four key lists once per holder, since a non-null keys array means they are cached;
	 * setValue keeps the cached lists and the stored records in step.
	 */
	public static void loadKeys(CacheHolder cache)
	{
		if(cache.keys != null)
			return;
		cache.keys = readStrings(0, cache);
		cache.keyRecords = readInts(1, cache);
		cache.resourceKeys = readStrings(2, cache);
		cache.resourceRecords = readInts(3, cache);
	}

	/**
	 * Each slot accessor maps the slot through cache.slotRecords to a record id and reads through
	 * readRecord.
	 */
	public static String[] readStrings(int slot, CacheHolder cache)
	{
		return readRecordStrings(cache.slotRecords[slot], cache);
	}

	public static int[] readInts(int slot, CacheHolder cache)
	{
		return readRecordInts(cache.slotRecords[slot], cache);
	}

	public static int readInt(int slot, CacheHolder cache)
	{
		return readRecordInt(cache.slotRecords[slot], cache);
	}

	public static String readString(int slot, CacheHolder cache)
	{
		return readRecordString(cache.slotRecords[slot], cache);
	}

	public static void writeStrings(int slot, String[] values, CacheHolder cache)
	{
		writeBytes(slot, encodeStrings(values), cache);
	}

	public static void writeInts(int slot, int[] values, CacheHolder cache)
	{
		writeBytes(slot, encodeInts(values), cache);
	}

	public static void writeInt(int slot, int value, CacheHolder cache)
	{
		writeBytes(slot, writeInt(value), cache);
	}

	/**
	 * Uses the platform default encoding, as readRecordString does when reading it back.
	 */
	public static void writeString(int slot, String value, CacheHolder cache)
	{
		writeBytes(slot, value.getBytes(), cache);
	}

	public static void writeBytes(int slot, byte[] data, CacheHolder cache)
	{
		setRecord(cache.slotRecords[slot], data, cache);
	}

	/**
	 * Never returns null: a missing record or any exception gives an empty array.
	 */
	public static byte[] readRecord(int recordId, CacheHolder cache)
	{
		try {
			byte[] data = cache.getRecord(recordId, null);
			return data == null ? new byte[0] : data;
		} catch (Exception e) {
			return new byte[0];
		}
	}

	public static int[] readRecordInts(int recordId, CacheHolder cache)
	{
		return decodeInts(readRecord(recordId, cache));
	}

	public static long[] readRecordLongs(int recordId, CacheHolder cache)
	{
		return decodeLongs(readRecord(recordId, cache));
	}

	public static int readRecordInt(int recordId, CacheHolder cache)
	{
		return readInt(readRecord(recordId, cache));
	}

	public static long readRecordLong(int recordId, CacheHolder cache)
	{
		return decodeLong(readRecord(recordId, cache));
	}

	public static String readRecordString(int recordId, CacheHolder cache)
	{
		return new String(readRecord(recordId, cache));
	}

	public static String[] readRecordStrings(int recordId, CacheHolder cache)
	{
		return decodeStrings(readRecord(recordId, cache));
	}

	/**
	 * Overwrites an existing record; any exception is dropped, so the caller is not told the write
	 * failed.
	 */
	public static void setRecord(int recordId, byte[] data, CacheHolder cache)
	{
		try {
			cache.setRecord(recordId, data, 0, data.length);
		} catch (Exception e) { }
	}

	public static void setRecordInts(int recordId, int[] values, CacheHolder cache)
	{
		setRecord(recordId, encodeInts(values), cache);
	}

	public static void setRecordLongs(int recordId, long[] values, CacheHolder cache)
	{
		setRecord(recordId, encodeLongs(values), cache);
	}

	public static void setRecordStrings(int recordId, String[] values, CacheHolder cache)
	{
		setRecord(recordId, encodeStrings(values), cache);
	}

	public static void setRecordLong(int recordId, long value, CacheHolder cache)
	{
		setRecord(recordId, encodeLong(value), cache);
	}

	/**
	 * Returns the new record id; every failure, whatever its cause, is rethrown as
	 * RecordStoreFullException with the original message.
	 */
	public static int appendRecord(byte[] data, CacheHolder cache) throws RecordStoreFullException
	{
		try {
			return cache.addRecord(data, 0, data.length);
		} catch (Exception e) {
			throw new RecordStoreFullException(e.getMessage());
		}
	}

	public static String getProperty(String key, CacheHolder cache)
	{
		// A missing key gives an empty string, since getValue returns an empty array when
		// nullIfMissing is false.
		return new String(getValue(key, 0, cache, false));
	}

	public static void setProperty(String key, String value, CacheHolder cache) throws RecordStoreFullException
	{
		setValue(key, 0, value.getBytes(), cache);
	}

	/**
	 * Type 0 searches the property keys (slots 0 and 1), any other type the resource keys (slots 2
	 * and 3); keys and record ids are parallel arrays.
	 */
	public static byte[] getValue(String key, int type, CacheHolder cache, boolean nullIfMissing)
	{
		loadKeys(cache);
		int index = StringUtil.indexOfString(type == 0 ? cache.keys : cache.resourceKeys, key);
		if(index >= 0)
			return readRecord((type == 0 ? cache.keyRecords : cache.resourceRecords)[index], cache);
		return nullIfMissing ? null : new byte[0];
	}

	/**
	 * An existing key has its record overwritten in place. A new key gets a new record, and the
	 * key and record lists grow together and are written back, so index i still matches in both.
	 */
	public static void setValue(String key, int type, byte[] data, CacheHolder cache) throws RecordStoreFullException
	{
		loadKeys(cache);
		int[] records = type == 0 ? cache.keyRecords : cache.resourceRecords;
		int index = StringUtil.indexOfString(type == 0 ? cache.keys : cache.resourceKeys, key);
		if(index < 0)
		{
			int[] newRecords = StringUtil.appendInt(records, appendRecord(data, cache));
			switch(type)
			{
				case 0:
					cache.keys = StringUtil.appendString(cache.keys, key);
					cache.keyRecords = newRecords;
					writeStrings(0, cache.keys, cache);
					writeInts(1, newRecords, cache);
					break;
				case 1:
					cache.resourceKeys = StringUtil.appendString(cache.resourceKeys, key);
					writeStrings(2, cache.resourceKeys, cache);
					cache.resourceRecords = newRecords;
					writeInts(3, newRecords, cache);
					break;
				default:
					break;
			}
		}else
			setRecord(records[index], data, cache);
	}

	/**
	 * Parts 0 to 2 are required; with three or four parts, values defaults to null and enabled to
	 * true.
	 */
	public static void readDisplaySettings(ContentInfo info, byte[] data)
	{
		byte[][] parts = decodeArrays(data);
		info.settings.names = decodeStrings(parts[0]);
		info.settings.primary = readInt(parts[1]);
		info.settings.secondary = readInt(parts[2]);
		info.settings.values = parts.length < 4 ? null : decodeInts(parts[3]);
		info.settings.enabled = (parts.length < 5 ? 1 : readInt(parts[4])) == 1;
	}

	public static byte[] encodeDisplaySettings(DisplaySettings settings)
	{
		// Always writes all five parts, in the order readDisplaySettings reads them.
		return encodeArrays(new byte[][]{encodeStrings(settings.names), writeInt(settings.primary), writeInt(settings.secondary), encodeInts(settings.values), writeInt(settings.enabled ? 1 : 0)});
	}

	/**
	 * Adds recordId to the list in slot 7 unless it is already there; a failed write is ignored.
	 */
	public static void addToRecordList(CacheHolder cache, int recordId)
	{
		int[] list = readInts(7, cache);
		if(StringUtil.indexOfInt(list, recordId) >= 0)
			return;
		int[] newList = StringUtil.appendInt(list, recordId);
		try {
			writeInts(7, newList, cache);
		} catch (Exception e) { }
	}

	/**
	 * Reads a serialized document, zipped or plain, and stores it as a new page in place of any
	 * page with the same title; returns the new page id. Chunk records arrive prebuilt and are
	 * stored unchanged. progress is called without a null check.
	 */
	public static long download(InputStream stream, int size, String contentType, String title, String source, String location, Task task, ProgressListener progress, boolean closeStream) throws Exception
	{
		long pageId = -1L;
		CacheHolder cache = null;
		ContentInfo info = new ContentInfo();
		try {
			DataInputStream in;
			// Any content type containing "zip" is unpacked; a positive size limits how many bytes
			// of stream the zip reader consumes.
			if(contentType.indexOf("zip") >= 0)
			{
				ZipReader zip = new ZipReader(size > 0 ? new LimitedInputStream(stream, size) : stream);
				zip.readHeader();
				in = new DataInputStream(zip);
			}else
			{
				in = new DataInputStream(stream);
			}
			info.location = location;
			info.source = source;
			info.title = title;
			progress.setTitle("Download and store");
			// In order, the stream holds an unused int, the format, the type name, and an int
			// followed by two unused texts when positive. Then come the display-name, page-name
			// and page-number blocks, pageCount, the binary count and that many blocks, the chunk
			// count, the offsets block and that many chunk blocks.
			in.readInt();
			info.format = readText(in);
			// replace an existing page with the same title
			pageId = Settings.findPageId(title);
			if(pageId >= 0L)
			{
				Settings.removeRecord(pageId, progress);
				progress.setText("delete old content");
			}
			info.typeName = readText(in);
			pageId = Settings.createPage(Settings.getTypeId(info.typeName), info.format, title);
			// Size 0 never exceeds a non-negative capacity, so openOrCreate does not refuse the
			// store here.
			cache = openOrCreate(0, title, task);
			if(in.readInt() > 0)
			{
				readText(in);
				readText(in);
			}
			info.settings.names = decodeStrings(readBlock(in));
			info.pageNames = decodeStrings(readBlock(in));
			info.pageNumbers = decodeInts(readBlock(in));
			info.pageCount = in.readInt();
			int binaryCount = in.readInt();
			progress.setTitle("loading binaries");
			progress.setMax(binaryCount);
			for(int i=0;i<binaryCount;i++)
			{
				progress.setProgress(i);
				info.binaryRecords = StringUtil.appendInt(info.binaryRecords, cache.addBinary(readBlock(in), null));
			}
			progress.setTitle("loading pages");
			progress.setMax(info.pageCount);
			int chunkCount = in.readInt();
			// The block is used as is, so it must hold one cumulative entry count per chunk record
			// that follows.
			cache.offsets = decodeInts(readBlock(in));
			cache.records = null;
			for(int i=0;i<chunkCount;i++)
			{
				cache.records = StringUtil.appendInt(cache.records, cache.addBinary(readBlock(in), null));
				// Progress is shown on every other chunk, as the entry count reached so far.
				if(i % 2 == 0)
					ElementFactory.updateProgress(cache.offsets[i], progress);
			}
			info.cache = cache;
			ElementFactory.updateProgress(info.pageCount, progress);
			writeInts(18, cache.offsets, cache);
			writeInts(19, cache.records, cache);
			progress.setTitle("storing ...");
			progress.repaint();
			storeContent(info, task, progress);
			return pageId;
		} catch (Exception e) {
			// remove the partly stored content
			try {
				if(cache != null)
					cache.destroy(progress);
				// After a successful destroy cache is null, so the finally block flushes only a
				// store that was kept.
				cache = null;
			} catch (Exception ignored) { }
			if(pageId >= 0L)
				Settings.removeRecord(pageId, progress);
			throw e;
		} finally {
			if(closeStream)
				stream.close();
			if(cache != null)
				cache.flush();
		}
	}

	private static String readText(DataInputStream in) throws Exception
	{
		return new String(readBlock(in));
	}

	// reads a length-prefixed block of bytes
	private static byte[] readBlock(DataInputStream in) throws Exception
	{
		// A length of 0 returns an empty array without reading.
		int length = in.readInt();
		if(length < 0)
			throw new Exception("no data:0:" + length);
		// grow with the bytes actually received instead of trusting the announced length
		byte[] buffer = new byte[Math.min(length, 4096)];
		ByteArrayOutputStream data = new ByteArrayOutputStream(buffer.length);
		int read;
		for(int pos=0;pos<length;pos+=read)
		{
			// Reads at most 4096 bytes per pass; for length 10000, full reads take 4096, 4096 and
			// 1808 bytes, and a short read just adds a pass.
			read = in.read(buffer, 0, Math.min(buffer.length, length - pos));
			// End of stream before length bytes throws, reporting how many bytes arrived.
			if(read < 0)
				throw new Exception("no data:" + pos + ":" + length);
			data.write(buffer, 0, read);
		}
		return data.toByteArray();
	}

	/**
	 * Opens a stored object as a page set; its pages are read from its chunks as they are shown.
	 * Null when the object cannot be opened.
	 */
	public static CachedPage readPage(long id)
	{
		ContentInfo info;
		try {
			// Any failure while opening or reading the metadata gives null.
			info = loadContentInfo(id);
		} catch (Exception e) {
			return null;
		}
		CachedPage page = new CachedPage();
		page.info = info;
		info.page = page;
		// page.task is the same holder as info.cache, and info and page refer to each other.
		page.task = info.cache;
		page.title = info.title;
		page.objectId = "" + id;
		// Reading resumes at the page saved in slot 15.
		page.cursor = info.currentPage;
		return page;
	}
}
