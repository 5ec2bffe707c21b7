package com.zalvodor.cache;

/**
 * A plain holder of parallel per-question arrays. Non-null arrays start empty, but recordIds starts
 * as null.
 */
public class QuestionData {
	public int questionCount=0;
	public long timestamp=0;
	public int[] points=new int[0],recordIds;
	public String[] keys=new String[0];
	public int[] claimedPoints=new int[0];
	public int[] hits=new int[0];
	public long[] claimTimes=new long[0];
	public int[] hintCounts=new int[0];
	public String[] texts=new String[0];
	public String[] answers=new String[0];
	public String[] comments=new String[0];
	public int[] flags=new int[0];
	public int[] states=new int[0];
	public int[] ranks=new int[0];
}
