package com.zalvodor.res;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.config.Settings;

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
	/**
	 * Sends a report line, the client's name and the fields split by '|', to the message server
	 * of the string setting "msgserver"; throws when none is set or it cannot be reached.
	 */
	public static void report(String title,String con,String packageName,String message,String clazz) throws IOException
	{
		String url = Settings.getString("msgserver", null);
		if (url == null)
			throw new IOException("no message server");
		StreamConnection connection = (StreamConnection) Connector.open(url);
		try
		{
			OutputStream out = connection.openOutputStream();
			out.write((tag + "|" + title + "|" + con + "|" + packageName + "|" + message + (clazz == null ? "" : "|" + clazz) + "\n").getBytes("UTF-8"));
			out.close();
		}
		finally
		{
			connection.close();
		}
	}
	
	public static void flush()
	{
		// Flushing also starts GPS input as a side effect.
		GpsInput.start();
	}
}
