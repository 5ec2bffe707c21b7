/*
 * Reads the bundled bookmark resource, the device's system properties and the MIDlet's "MLIBERA-"
 * application properties, and copies what it finds into Settings, CommandHandler and DeviceInfo.
 * loadProfile runs the memory and bookmark steps only while Settings.profileState is below 2; its
 * other steps run on every call. loadUserData reads the bundled "user" resource for account and
 * phone lines, and getKeyCodes reports the main screen's key mapping.
 */
package com.zalvodor.config;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.ComponentFactory;
import com.zalvodor.app.nav.CommandHandler;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.app.media.DeviceInfo;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Sets Settings according to MIDlet properties and bundled resources.
 */
public class ProfileLoader
{
	
	public static String pathSeparator = "/";
	
	/**
	 * Returns the "phone.imei" system property when it is set; otherwise the result is the
	 * platform string, a slash and the given time.
	 */
	public static String getDeviceKey(long time)
	{
		String imei = null;
		
		imei = System.getProperty("phone.imei");

		if(StringUtil.isEmpty(imei)==false)
		{
			return imei;
		}
		
		return ClientMidlet.instance.platform+"/"+time;
	}
	public static void loadProfile()
	{
		ClientMidlet mid = ClientMidlet.instance;;
		
		try
		{
			String ml_prefix = "MLIBERA-";
			String ml_app_prefix = ml_prefix+"APP-";
			
			String[] ar = null;
			
	
			if(Settings.profileState<2)
			{
				//a bit less memory?
				long avail=-1;
				// Derives a size from free heap: keep 60 KB in reserve, take a tenth of the rest,
				// with a floor of 8 KB. With 200 KB free this gives (204800-61440)/10 = 14336
				// bytes, stored as 14; with 100 KB free it gives 4096, raised to 8192, stored as
				// 8.
				long runMemoryFree = ResourceHelper.runtime.freeMemory();
				long runMemoryTotal = 0;
				if(runMemoryFree>0)
				{
					runMemoryTotal = (runMemoryFree - 60*1024)/10;
					if(runMemoryTotal<8*1024)
						runMemoryTotal=8*1024;
				}
				
				if(avail<=0)
					avail = runMemoryTotal;
				
				// Reached only when freeMemory reported 0 or less, so 30 KB is stored as 30.
				if(avail<=0)
					avail = 30 *1024;
				
				//1mb = 1048576 bytes 
				Settings.setInt(1,(int)avail/1024);
								
				
				//load bookmarks from resource file?
				byte[] d = ResourceHelper.loadBytes("/conf/bookmarks");
				if(d!=null)
				try
				{
					String s = new String(d);
					//four comma-separated fields per bookmark
					ar = StringUtil.split(s,',');
					// Fields are taken in groups of four and handed on in the order 2, 1, 3, 0. An
					// incomplete group at the end is skipped: with 10 fields only the groups at 0
					// and 4 are read.
					for(int i=0;i< ar.length && i+3 < ar.length;i+=4)
					{
						CommandHandler.syncStore(ar[i+2].trim(),ar[i+1],ar[i+3],ar[i+0].trim());
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				
				
			}
			
			
// 			1 if the screen has no pointer support
				Settings.setInt(16,(mid.mainScreen.hasPointerEvents() || mid.mainScreen.hasPointerMotionEvents())?0:1);			
			
			//speciphy snapshot encodings of device
			String dEnc = System.getProperty("video.snapshot.encodings");
			if(dEnc!=null)
			{
				// A "jpeg" entry wins over "jpg". When neither is listed, no encoding is set.
				if(dEnc.indexOf("jpeg")>=0)
					DeviceInfo.setEncoding(DeviceInfo.encodingKey+0,"jpeg");
				else
				if(dEnc.indexOf("jpg")>=0)
					DeviceInfo.setEncoding(DeviceInfo.encodingKey+0,"jpg");
			}
			
			
			
			String key = mid.moodleNames[0];//default profile
			String s;

			
			
			s = mid.getAppProperty(ml_prefix+"USER");
			if(s!=null)
				Settings.setUser(s,key);
			
			s = mid.getAppProperty(ml_prefix+"PASS");
			if(s!=null)
				Settings.setPassword(s,key);
			
			
			// Runs after PASS, so when both properties are present PASS-CL decides the stored
			// password.
			s = mid.getAppProperty(ml_prefix+"PASS-CL");
			if(s!=null)
				Settings.setPassword(ComponentFactory.encodeIfNeeded(s),key);
			
			
			
			//telephone number
			s = mid.getAppProperty(ml_prefix+"TEL");
			if(s!=null)
				Settings.setPhone(s);
			
			//fontSize?
			s = mid.getAppProperty(ml_prefix+"FONTSIZE");
			if(!StringUtil.isEmpty(s))
			{
				char c = s.toLowerCase().charAt(0);
				// Only the first letter counts: 's' gives small, 'm' medium, anything else large.
				Settings.setFontSize(c=='s'?Font.SIZE_SMALL:(c=='m'?Font.SIZE_MEDIUM:Font.SIZE_LARGE));
			}
			
			
			
			// option values from MLIBERA-APP-<index>
			for(int i=0;i<Settings.defaultValues.length;i++)
			{
				// -999 marks a missing or unparsable value, so that index keeps its current
				// setting; a property set to -999 itself is ignored as well.
				int t = StringUtil.parseInt(mid.getAppProperty(ml_app_prefix+i),-999);
				if(t!=-999)
					Settings.setInt(i,t);				
			}
			
			
			
			
			s = mid.getAppProperty(ml_app_prefix+"PROXY");
			if(s!=null)
				Settings.putString("BTIT",s);
			
			
			s = mid.getAppProperty(ml_app_prefix+"GPS");
			if(s!=null)
				Settings.putString("BTGPSM",s);
			
			s = mid.getAppProperty(ml_app_prefix+"VOL");
			if(s!=null)
				DeviceInfo.setVolume(StringUtil.parseInt(s,50));
			
			
			
			
			
// 			IMAGE
			s = mid.getAppProperty(ml_app_prefix+"IMG");
			ar = StringUtil.split(s,'|');
			// Needs at least four '|'-separated fields: the first two as given and two integers,
			// with 0 for a bad number. VIDEO needs five fields and AUDIO two.
			if(ar.length>3)
				DeviceInfo.setImageCapture(ar[0],ar[1],StringUtil.parseInt(ar[2],0),StringUtil.parseInt(ar[3],0));
			
			s = mid.getAppProperty(ml_app_prefix+"VIDEO");
			ar = StringUtil.split(s,'|');
			if(ar.length>4)
				DeviceInfo.setVideoCapture(ar[0],ar[1],StringUtil.parseInt(ar[2],0),StringUtil.parseInt(ar[3],0),ar[4]);
			
			s = mid.getAppProperty(ml_app_prefix+"AUDIO");
			ar = StringUtil.split(s,'|');
			if(ar.length>1)
				DeviceInfo.setAudioCapture(ar[0],ar[1],0,0,0);
			
			
		}
		catch(Exception ex)
		{
			StringUtil.logError(ex,"loadProfileAndSetData");
		}
	}
	
	public static void loadUserData()
	{
		try
		{
    		//user data bundled as a resource
    		InputStream in = ClientMidlet.instance.getClass().getResourceAsStream(pathSeparator+"user");
    		if(in==null) return;
    		
    		byte[] d = StringUtil.readBytes(in, null);
    		
    		String s = new String(d);
    		
    		// Lines are read one by one. A "U<name>" line directly followed by a "P<password>"
    		// line adds one account, and both lines are used up. A "T<number>" line sets the
    		// phone.
    		String[] uData = StringUtil.split(s,'\n');
    		
    		if(uData.length<=0) return;
    		
    		String[] user = new String[0];
    		String[] pass = new String[0];
    		
    		for(int i=0;i<uData.length;i++)
    		{
    			if(i+1<uData.length && uData[i].length()>1 && uData[i+1].length()>0 && uData[i].charAt(0)=='U' && uData[i+1].charAt(0)=='P')
    			{
    				user = StringUtil.append(user, uData[i].substring(1));
    				s = uData[i+1].substring(1);
    				if(StringUtil.isEmpty(s))
    					s = ""+System.currentTimeMillis();//store always passwd
    				pass = StringUtil.append(pass, s);
    				i++;
    			}
    			else if(uData[i].length()>1 && uData[i].charAt(0)=='T')
				{
    				Settings.setPhone(uData[i].substring(1));
				}
    		}
    		
    		// Users and passwords found earlier are replaced only when the resource holds at least
    		// one U/P pair.
    		if(user.length<=0) return;
    		
    		Settings.users = user;
    		Settings.passwords = pass;
    		Settings.setOptionList(2,user);
    		Settings.setOptionList(3,pass);
			
		}
		catch(Exception ex)
		{
			StringUtil.logError(ex,"loadUserData");
		}
	}
	
	public static int[] getKeyCodes()
	{
		Canvas c = ClientMidlet.instance.mainScreen;

		// The order is fire, up, down, left, right, taken from the main screen's game-action
		// mapping, then the fixed codes for star, pound and 0.
		return new int[]{
				c.getKeyCode(Canvas.FIRE),
				c.getKeyCode(Canvas.UP),
				c.getKeyCode(Canvas.DOWN),
				c.getKeyCode(Canvas.LEFT),
				c.getKeyCode(Canvas.RIGHT),
					Canvas.KEY_STAR,
					Canvas.KEY_POUND,
					Canvas.KEY_NUM0
					};
	}
	

}
