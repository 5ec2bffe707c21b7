package com.zalvodor.cache;

/**
 * A plain holder of per-entry arrays. ids, payloadRecords and recordIds start as null, while the others start
 * empty.
 */
public class QuizData {
	public long timestamp=0;
	public long[] ids;
	public long[] entryIds=new long[0];
	public long[] changeTimes=new long[0];
	public int[] payloadRecords,entryRecords=new int[0];
	public int[] weights=new int[0];
	public int[] orders=new int[0];
	public int[] pages=new int[0];
	public int[] groups=new int[0];
	public int[] links=new int[0];
	public int[] indexes=new int[0];
	public int[] counts=new int[0];
	public int[] marks=new int[0];
	public int[] steps=new int[0];
	public int[] starts=new int[0];
	public int[] ends=new int[0];
	public int[] ranges=new int[0];
	public int[] recordIds;
	public int[] shown=new int[0];
}
