/*
 * Describes a stored object beside its chunk records; CachedPage takes pageCount as its page count
 * and binaryRecords to find an image's record.
 */
package com.zalvodor.element;

import com.zalvodor.config.CacheHolder;

/**
 * What a stored object holds besides its chunk records: its pages, binaries and origin.
 */
public class ContentInfo {
	public CacheHolder cache;
	public CachedPage page;
	/**
	 * Image idx in range reads record binaryRecords[idx]; any other idx falls back to CachedPage's
	 * own images.
	 */
	public int[] binaryRecords = new int[0];
	public int[] pageNumbers = new int[0];
	public int[][] entryIndexes = new int[0][];
	public byte[][][] entryContents = new byte[0][][];
	public byte[][] binaries = new byte[0][];
	public String[] pageNames = new String[0];
	/**
	 * Replaces sources.length in CachedPage.count, which adds one for a header: 3 gives 4.
	 */
	public int pageCount;
	public int size;
	public int revision;
	public int flags;
	public int currentPage;
	public int currentOffset;
	public String title;
	public String typeName;
	public String format = "";
	public String source = "";
	public String location = "";
	public DisplaySettings settings = new DisplaySettings();
}
