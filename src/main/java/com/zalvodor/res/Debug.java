package com.zalvodor.res;

import com.zalvodor.app.ClientMidlet;

public class Debug {

	public static boolean enabled;
	private static int level;

	public static String tag;
	
	/**
	 * tag is read from ClientMidlet.instance at class load, so that instance must exist before
	 * Debug is first used.
	 */
	static
	{
		enabled=false;
		level=0;
		tag = ClientMidlet.instance.name;
	}
	public static void reset()
	{
	}
	public static void report(String title,String con,String packageName,String uri,String clazz)
	{
	}
	
	public static void flush()
	{
		// Flushing also starts GPS input as a side effect.
		GpsInput.start();
	}
}
