package com.zalvodor.res;

import com.zalvodor.config.Settings;

import javax.microedition.lcdui.Displayable;

public class GpsInput {

	public static boolean gpsEnabled;	
	
	public static String label;
	
	
	
	public static void stop()
	{
		
	}
	public static String[] ports;
	public static Handler[] handlers;
	
	public static void setHandler(String name,Handler receiver)
	{
		
	}
	public static void setLabel(String pLabel)
	{
	}
	
	public static boolean isActive()
	{
		// Always reports inactive, whatever start or setMode were called with.
		return false;
	}
	public static void setMode(int typ)
	{
	}
	public static void start()
	{
		// The mode is set to -1 only when setting 6 is above -2. A value of -2 or lower leaves the
		// mode untouched.
		if (Settings.getInt(6)>-2)
			setMode(-1);
	}

	public static void showMouseMenu(Displayable self,String con,int typ)
	{
		// Shows the given text under a fixed "GPS Mouse" title; typ is not used.
		ResourceHelper.showInfo(con, "GPS Mouse",self);
	}
	
}
