package com.zalvodor.res;

import javax.microedition.lcdui.Image;

/**
 * These helpers never change their input arrays. Each append or remove returns a new array, so
 * callers must keep the result.
 */
public class ArrayUtils {
	
	/**
	 * Find the index of a String entry in a given String array
	 * 
	 * @param ar the String array to search in
	 * @param ti the entry to search for
	 * @return the index, otherwise -1
	 */
	public static int indexOf(String[] ar,String ti)
	{
		if (ti==null||ar==null)
			return -1;
		
		for(int a=0;a<ar.length;a++)
		{
			// compareTo matches on content, not on reference. Null entries are skipped and the
			// first match wins.
			if(ar[a]!=null&&ar[a].compareTo(ti)==0)
			{
				return a;
			}
			
		}
		
		return -1;
	}
	
	/**
	 * Find the index of an integer value entry in a given int array
	 * 
	 * @param ar the int array to search in
	 * @param ti the entry to search for
	 * @return the index, otherwise -1
	 */
	public static int indexOfInt(int[] ar,int ti)
	{
		// A null array gives -1. The search is linear, so the first equal value wins.
		if (ar==null)
			return -1;
		
		for(int a=0;a<ar.length;a++)
		{
			if (ar[a]==ti)
				return a;
			
		}
		
		return -1;
	}
	
	
	/**
	 * Find the index of an long value entry in a given long array
	 * 
	 * @param ar the long array to search in
	 * @param ti the entry to search for
	 * @return the index, otherwise -1
	 */
	public static int indexOfLong(long[] ar,long ti)
	{
		if (ar==null)
			return -1;
		
		for(int a=0;a<ar.length;a++)
		{
			if (ar[a]==ti)
				return a;
			
		}
		
		return -1;
	}
	
	/**
	 * Append an int entry to an int array
	 * 
	 * @return the new int array with the entry appended
	 */
	public static int[] appendInt(int[] ai, int i){
		// A null array is treated as empty, so appending to null gives a one-element array.
		if(ai==null)
			ai = new int[0];
		int[] result = new int[ai.length + 1];
		
		// For nested arrays only references are copied, so the inner arrays are shared with the
		// input.
		System.arraycopy(ai, 0, result, 0, ai.length);
		
		result[result.length - 1] = i;
		return result;
	
	}
	
	/**
	 * Append an char entry to an char array
	 * 
	 * @return the new char array with the entry appended
	 */
	public static char[] appendChar(char[] ai, char i){
		if(ai==null)
			ai = new char[0];
		char[] result = new char[ai.length + 1];
		
		System.arraycopy(ai, 0, result, 0, ai.length);
		
		result[result.length - 1] = i;
		return result;
	
	}
	
	/**
	 * Append an boolean entry to an boolean array
	 * 
	 * @return the new boolean array with the entry appended
	 */
	public static boolean[] appendBoolean(boolean[] ai, boolean i){
		if(ai==null)
			ai = new boolean[0];
		boolean[] result = new boolean[ai.length + 1];
		
		System.arraycopy(ai, 0, result, 0, ai.length);
		
		result[result.length - 1] = i;
		return result;
	
	}
	
	/**
	 * Append a String entry to a String array
	 * 
	 * @return the new String array with the entry appended
	 */
	public static String[] appendString(String[] ai, String i){
		if(ai==null)
			ai = new String[0];
		String[] result = new String[ai.length + 1];
		
		System.arraycopy(ai, 0, result, 0, ai.length);
		
		result[result.length - 1] = i;
		return result;
	
	}
	
	/**
	 * Append a byte array entry e.g. for an array of byte arrays
	 * 
	 * @return the new byte array array with the entry appended
	 */
	public static byte[][] appendBytes(byte[][] ai, byte[] i){
		if(ai==null)
			ai = new byte[0][];
		byte[][] result = new byte[ai.length + 1][];
		
		System.arraycopy(ai, 0, result, 0, ai.length);
		
		result[result.length - 1] = i;
		return result;
	
	}
	
	
	public static int[][] appendIntArray(int[][] ai, int[] i)
	{
		if(ai==null)
			ai = new int[0][];
		
		int[][] result = new int[ai.length + 1][];
		
		System.arraycopy(ai, 0, result, 0, ai.length);
		
		result[result.length - 1] = i;
		return result;
		
	}
	
	/**
	 * Append an image entry to an image array
	 * 
	 * @return the new image array with the entry appended
	 */
	public static Image[] appendImage(Image[] ai, Image i){
		if(ai==null)
			ai = new Image[0];
		Image[] result = new Image[ai.length + 1];
		
		System.arraycopy(ai, 0, result, 0, ai.length);
		
		result[result.length - 1] = i;
		return result;
	
	}
	/**
	 * Append an object entry to an object array
	 * 
	 * @return the new object array with the entry appended
	 */
	
	public static Object[] appendObject(Object[] ai, Object i)
	{
		if(ai==null)
			ai = new Object[0];
		Object[] result = new Object[ai.length + 1];
		
		System.arraycopy(ai, 0, result, 0, ai.length);
		
		result[result.length - 1] = i;
		return result;
	}
	/**
	 * Remove the last String entry from an String array
	 */
	public static String[] dropLastString(String[] ai){
		if(ai==null)
			return new String[0];
		// An empty array and a one-element array both give a new empty array, never null.
		if(ai.length<=1)
			return new String[0];
		String[] result = new String[ai.length - 1];
		
		System.arraycopy(ai, 0, result, 0, ai.length-1);
		
		
		return result;
	
	}
	
	public static int[][] dropLastIntArray(int[][] ai)
	{
		if (ai==null)
			return new int[0][];
		if (ai.length<=1)
			return new int[0][];
		
		int[][] result = new int[ai.length - 1][];
		
		System.arraycopy(ai, 0, result, 0, ai.length-1);
		
		
		return result;	
	}
	
	/**
	 * Removes an entry at a specific location from a String array
	 * @return new Array without the entry
	 */
	public static String[] removeStringAt(String ti[], int pos)
	{
		// An out-of-range position returns the same array instance, not a copy. A null array
		// throws.
		if (pos<0 || pos>=ti.length)
			return ti;
		
		String r[]=new String[ti.length-1];
		boolean skip=false;
		for (int i=0;i<ti.length;i++)
		{
			if (i==pos)
			{
				skip=true;
				continue;
			}
			// After the skipped index every target shifts left by one. For example, removing pos 1
			// from {a,b,c} gives {a,c}.
			r[i-(skip ? 1 : 0)]=ti[i];
		}
		
		return r;
	}
	
	/**
	 * Removes an entry at a specific location from a long array
	 * @return new Array without the entry
	 */
	public static long[] removeLongAt(long ti[], int pos)
	{
		if (pos<0 || pos>=ti.length)
			return ti;
		
		long r[]=new long[ti.length-1];
		boolean skip=false;
		for (int i=0;i<ti.length;i++)
		{
			if (i==pos)
			{
				skip=true;
				continue;
			}
			r[i-(skip ? 1 : 0)]=ti[i];
		}
		
		return r;
	}
	
	/**
	 * Removes an entry at a specific location from a int array
	 * @return new Array without the entry
	 */
	public static int[] removeIntAt(int ti[], int pos)
	{
		if (pos<0 || pos>=ti.length)
			return ti;
		
		int r[]=new int[ti.length-1];
		boolean skip=false;
		for (int i=0;i<ti.length;i++)
		{
			if (i==pos)
			{
				skip=true;
				continue;
			}
			r[i-(skip ? 1 : 0)]=ti[i];
		}
		
		return r;
	}
	
	/**
	 * Removes an entry at a specific location from a int array array e.g. array of int arrays
	 * @return new Array of arrays without the entry
	 */
	public static int[][] removeIntArrayAt(int ti[][], int pos)
	{
		if (pos<0 || pos>=ti.length)
			return ti;
		
		int r[][]=new int[ti.length-1][];
		boolean skip=false;
		for (int i=0;i<ti.length;i++)
		{
			if (i==pos)
			{
				skip=true;
				continue;
			}
			r[i-(skip ? 1 : 0)]=ti[i];
		}
		
		return r;
	}
	
	/**
	 * Removes an entry at a specific location from a byte array array e.g. array of byte arrays
	 * @return new Array of arrays without the entry
	 */
	public static byte[][] removeBytesAt(byte ti[][], int pos)
	{
		if (pos<0 || pos>=ti.length)
			return ti;
		
		byte r[][]=new byte[ti.length-1][];
		boolean skip=false;
		for (int i=0;i<ti.length;i++)
		{
			if (i==pos)
			{
				skip=true;
				continue;
			}
			r[i-(skip ? 1 : 0)]=ti[i];
		}
		
		return r;
	}
	
	/**
	 * Appends a long value to a long array
	 */
	public static long[] appendLong(long[] ai, long i){
		if(ai==null)
			ai = new long[0];
		long[] result = new long[ai.length + 1];
		
		System.arraycopy(ai, 0, result, 0, ai.length);
		
		result[result.length - 1] = i;
		return result;
	
	}

}
