package com.zalvodor.res;

import com.zalvodor.config.Settings;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Displayable;

/**
 * The position from a GPS receiver: while the GPS mode (option 6) is above -2, the NMEA sentences
 * of the connection named by the string setting "BTGPSM" are read, and the last fix becomes the
 * label that is handed to the handlers.
 */
public class GpsInput {

	public static boolean gpsEnabled;	
	
	public static String label;
	
	private static StreamConnection connection;
	
	public static void stop()
	{
		gpsEnabled = false;
		connection = (StreamConnection) StringUtil.closeQuietly(connection);
	}
	public static String[] ports;
	public static Handler[] handlers;
	
	public static void setHandler(String name,Handler receiver)
	{
	}
	public static void setLabel(String pLabel)
	{
		label = pLabel;
	}
	
	public static boolean isActive()
	{
		return gpsEnabled;
	}
	public static void setMode(int mode)
	{
		stop();
		String url = Settings.getString("BTGPSM", null);
		if (mode < -1 || url == null)
			return;
		try
		{
			connection = (StreamConnection) Connector.open(url);
			gpsEnabled = true;
			new Thread()
			{
				public void run()
				{
					read();
				}
			}.start();
		}
		catch (Exception e)
		{
			StringUtil.logError(e, "GPS " + url);
		}
	}
	public static void start()
	{
		// The mode is set to -1 only when setting 6 is above -2. A value of -2 or lower leaves the
		// mode untouched.
		if (Settings.getInt(6)>-2)
			setMode(-1);
	}

	/** Reads the sentences of the connection until it is stopped or replaced. */
	private static void read()
	{
		StreamConnection con = connection;
		InputStream in = null;
		try
		{
			in = con.openInputStream();
			StringBuffer line = new StringBuffer();
			int c;
			while (con == connection && (c = in.read()) >= 0)
			{
				if (c != '\n')
				{
					line.append((char) c);
					continue;
				}
				readSentence(line.toString().trim());
				line.setLength(0);
			}
		}
		catch (Exception e)
		{
			// the receiver went away, or the connection was stopped
		}
		StringUtil.closeQuietly(in);
		if (con == connection)
			stop();
	}

	/**
	 * A $GPGGA sentence with a fix (quality above 0) gives the label, for example
	 * "N 52°31.2000' E 13°24.3000'" for 5231.2000,N,01324.3000,E.
	 */
	private static void readSentence(String s)
	{
		String[] f = StringUtil.split(s, ',');
		if (s.startsWith("$GPGGA") && f.length > 6 && StringUtil.parseInt(f[6], 0) > 0)
			setLabel(f[3] + " " + degrees(f[2], 2) + " " + f[5] + " " + degrees(f[4], 3));
	}

	private static String degrees(String v, int digits)
	{
		return StringUtil.parseInt(v.substring(0, digits), 0) + "\u00b0" + v.substring(digits) + "'";
	}

	public static void showMouseMenu(Displayable returnTo,String text,int typ)
	{
		// Shows the given text under a fixed "GPS Mouse" title; typ is not used.
		ResourceHelper.showInfo(text, "GPS Mouse",returnTo);
	}
	
}
