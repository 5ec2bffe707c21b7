/*
 * Static access to bundled resources through the running ClientMidlet in currentApp, which must be
 * set first because every loader resolves paths through its class. Numbered resources are read
 * from "/<id>" as UTF-8 text. Strings and icons are cached in the app's stringList and imageList,
 * indexed directly by id and grown on demand. A byte cache keeps four parallel arrays on the app
 * (keys, labels, values and times), trimmed first by age and then from the front against a size
 * limit. Error and info alerts are built once, reused, and shown with a remembered return screen,
 * and showing one clears the DisplayState.busy flag that prepareDisplay sets.
 */
package com.zalvodor.res;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import com.zalvodor.app.ui.AlertState;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.ComponentFactory;
import com.zalvodor.config.Settings;
import com.zalvodor.element.ImageCache;

/**
 * Helper for resources.
 */
public class ResourceHelper {
	
	/**
	 * All ids below are public static and not final, so any code may reassign them; readers such
	 * as iconName and showError use the value current at call time, not the initializer.
	 */
	public static int   resId72 = 72;
	
	 /**
	  * Every loader here resolves resources through this object's class, and the caches, alerts
	  * and display live on it, so it must be assigned before any other method is called.
	  */
	 public static ClientMidlet currentApp;

    /** Runtime reference. */

    public static Runtime runtime = Runtime.getRuntime();
    
	public static int   resId96 = 96;
	public static int   resId83 = 83;
    public static int   resId33 = 33;
    public static int   resId91 = 91;
    public static int   resId58 = 58;
    public static int   resId120 = 120;
    public static int   resId25 = 25;
    public static int   resId74 = 74;
    public static int   resId82 = 82;
    
    public static int resId56 = 56;
    public static int resId99 = 99;
    public static int resId119 = 119;
    public static int resId113 = 113;
    public static int resId19 = 19;
    public static int resId66 = 66;
    public static int resId61 = 61;
    public static int resId36 = 36;
    /**
     * Read through getCachedString only when showError first builds its alert, so changing it
     * later does not retitle an alert already built.
     */
    public static int errorTitleId = 103;
    public static int resId62 = 62;
    public static int resId53 = 53;
    public static int resId73 = 73;
    public static int resId34 = 34;
    public static int resId23 = 23;
    public static int resId11 = 11;
    public static int resId26 = 26;
    public static int resId57 = 57;
    public static int resId52 = 52;
    public static int resId15 = 15;
    public static int resId40 = 40;
    public static int resId43 = 43;
    public static int resId37 = 37;
    public static int resId55 = 55;
    public static int resId106 = 106;
    public static int resId71 = 71;
    public static int resId105 = 105;
    public static int resId51 = 51;
    public static int resId20 = 20;
    public static int resId59 = 59;
    public static int resId114 = 114;
    public static int resId97 = 97;
    public static int resId110 = 110;
    public static int resId10 = 10;
    public static int resId115 = 115;
    public static int resId49 = 49;
    public static int resId29 = 29;
    public static int resId45 = 45;
    public static int resId6 = 6;
    public static int resId124 = 124;
    public static int resId32 = 32;
    public static int resId64 = 64;
    public static int resId104 = 104;
    public static int resId47 = 47;
    public static int resId100 = 100;
    public static int resId22 = 22;
    public static int resId60 = 60;
    public static int resId121 = 121;
    public static int resId98 = 98;
    public static int resId50 = 50;
    public static int resId67 = 67;
    public static int resId95 = 95;
    public static int resId116 = 116;
    public static int resId18 = 18;
    public static int resId9 = 9;
    public static int resId8 = 8;
    public static int resId69 = 69;
    public static int resId2 = 2;
    public static int resId81 = 81;
    public static int resId76 = 76;
    public static int resId68 = 68;
    public static int resId93 = 93;
    public static int resId90 = 90;
    public static int resId27 = 27;
    public static int resId41 = 41;
    public static int resId122 = 122;
    public static int resId65 = 65;
    public static int resId109 = 109;
    public static int resId1 = 1;
    public static int resId30 = 30;
    public static int resId31 = 31;
    public static int resId117 = 117;
    public static int resId54 = 54;
    public static int resId7 = 7;
    public static int resId4 = 4;
    public static int resId92 = 92;
    public static int resId107 = 107;
    public static int resId28 = 28;
    public static int resId14 = 14;
    public static int resId13 = 13;
    public static int resId5 = 5;
    public static int resId63 = 63;
    public static int resId3 = 3;
    public static int resId102 = 102;
    public static int resId123 = 123;
    public static int resId75 = 75;
    public static int resId111 = 111;
    public static int resId86 = 86;
    public static int resId42 = 42;
    public static int resId44 = 44;
    public static int resId21 = 21;
    public static int resId85 = 85;
    public static int resId16 = 16;
    public static int resId94 = 94;
    public static int resId24 = 24;
    public static int resId35 = 35;
    /**
     * Read through loadString on every showError call, so its text comes before each message and
     * is never stored in stringList.
     */
    public static int errorPrefixId = 112;
    public static int resId17 = 17;
    public static int resId118 = 118;
    public static int resId108 = 108;
    public static int resId88 = 88;
    public static int resId84 = 84;
    public static int resId101 = 101;
    public static int resId87 = 87;
    public static int resId89 = 89;
    public static int resId78 = 78;
    public static int resId79 = 79;
    public static int resId80 = 80;
    public static int resId48 = 48;
    public static int resId221 = 221;
    public static int resId227 = 227;
    public static int resId228 = 228;
    public static int resId210 = 210;
    public static int resId203 = 203;
    public static int resId219 = 219;
    public static int resId212 = 212;
    public static int resId223 = 223;
    public static int resId215 = 215;
    /**
     * The icon fields from here to iconPause are the values iconName compares against after its
     * fixed numbers; iconOpDone and resId203Alt start at the same value as resId203.
     */
    public static int iconFileIo = 205;
    public static int resId203Alt = 203;
	public static int iconVideo = 201;
	public static int iconAudio =  206;
	public static int iconRecord = 202;
	public static int iconOpDone = 203;
	public static int iconPause = 204;
	
	public static int   resId159 = 159;
	public static int   resId157 = 157;
	public static int   resId127 = 127;
	public static int   resId145 = 145;
	public static int   resId151 = 151;
	public static int   resId130 = 130;
	public static int   resId129 = 129;
	public static int   resId141 = 141;
	public static int   resId158 = 158;
	public static int   resId138 = 138;
	public static int   resId140 = 140;
	public static int   resId133 = 133;
	public static int   resId171 = 171;
	public static int   resId144 = 144;
	public static int   resId139 = 139;
	public static int   resId166 = 166;
	public static int   resId143 = 143;
	public static int   resId162 = 162;
	public static int   resId160 = 160;
	public static int   resId148 = 148;
	public static int   resId146 = 146;
	public static int   resId168 = 168;
	public static int   resId155 = 155;
	public static int   resId164 = 164;
	public static int   resId136 = 136;
	public static int   resId149 = 149;
	public static int   resId131 = 131;
	public static int   resId172 = 172;
	public static int   resId142 = 142;
	public static int   resId126 = 126;
	public static int   resId152 = 152;
	public static int   resId137 = 137;
	public static int   resId170 = 170;
	public static int   resId125 = 125;
	public static int   resId167 = 167;
	public static int   resId150 = 150;
	public static int   resId147 = 147;
	public static int   resId156 = 156;
	public static int   resId165 = 165;
	public static int   resId135 = 135;
	public static int   resId134 = 134;
	public static int   resId161 = 161;
	public static int   resId169 = 169;
	public static int   resId128 = 128;
	public static int   resId163 = 163;
	/**
	 * Six hex digits each, with no leading '#' and no alpha part.
	 */
	public static String cyanColorHex = "bbfffc";
		public static String grayColorHex = "b1b6b6";

    public static int   resId181 = 181;
    public static int   resId193 = 193;
    public static int   resId195 = 195;
    public static int   resId184 = 184;
    public static int   resId194 = 194;
    public static int   resId190 = 190;
    public static int   resId198 = 198;
    public static int   resId180 = 180;
    public static int   resId177 = 177;
    public static int   resId187 = 187;
    public static int   resId196 = 196;
    public static int   resId182 = 182;
    public static int   resId174 = 174;
    public static int   resId188 = 188;
    public static int   resId175 = 175;
    public static int   resId183 = 183;
    public static int   resId186 = 186;
    public static int   resId191 = 191;
    public static int   resId189 = 189;
    public static int   resId197 = 197;
    public static int   resId178 = 178;
    public static int   resId192 = 192;
    public static int   resId179 = 179;
    public static int   resId185 = 185;
    public static int   resId173 = 173;


    /**
     * Reads the contents of a particular resource as a UTF-8 encoded string.
     *
     * @param id
     *            of the resource
     * @return a string representation of the specified resource
     */
    public static String loadString(int id) {
        // A missing or empty resource, or any read failure, yields the four-letter text "null"
        // rather than a null reference, so callers always get a String.
        String retString = "null";
        try {
            InputStream is = openResourceStream(id);
            if (is == null) {
                return retString;
            }

            byte[] data = StringUtil.readBytes(is);
            if (data.length > 0) {
                try {
                    retString = new String(data, "UTF-8");
                } catch (Exception e) {
                    // Reached only if the UTF-8 decoder is unavailable; the platform default
                    // encoding is used instead.
                    retString = new String(data);
                }
            }
        } catch (Exception e) {
        }

        return retString;
    }

    /**
     * Opens a resource stream given the resource's ID
     *
     * @param id
     *            of the resource.
     *
     * @return the input stream from which to fetch the resource.
     */
    public static InputStream openResourceStream(int id) {
        try {
            // The leading slash starts the lookup at the root of the application's resources, so
            // id 1003 opens "/1003"; a null currentApp or any other exception gives null.
            return currentApp.getClass()
			    .getResourceAsStream("/" + id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens a character input stream of a resource's contents.
     *
     * @param id
     *            of the resource
     * @return the input stream from which to fetch the resource.
     */
    public static InputStreamReader openResourceReader(int id) {
        InputStream is = openResourceStream(id);

        try {
            // The stream is passed on as returned by openResourceStream; if UTF-8 is not supported
            // the reader uses the default encoding.
            return new InputStreamReader(is, "UTF-8");
        } catch (Exception e) {
            return new InputStreamReader(is);
        }
    }

    /**
     * Retrieves a string resource from the cache or (if there is a cache miss )
     * the resource bundle,
     * @param id
     *            the resource ID
     * @return String the string resource contents.
     */
    public static String getCachedString(int id) {
        String retString;

        ClientMidlet app = currentApp;

        // get the value from the cache if it exists
        if (id >= app.stringList.length) {
            // For example, a first request for id 1003 with a 10-slot array grows it to 1004 slots
            // and copies the existing entries; only the largest id seen so far sets the length.
            app.stringList = growStringArray(
			    app.stringList, id + 1);
        } else {
            if (app.stringList[id] != null) {
                return app.stringList[id];
            }
        }

        // not in the cache, load it from the bundle
        retString = loadString(id);
        if (retString == null) {
            return "null";
        }

        // add to the cache
        app.stringList[id] = retString;

        return retString;
    }

    /**
     * Helper method to increase size of an array of strings.
     *
     * @param buffer
     *            the array to grow
     * @param len
     *            the new size
     * @return String[] the newly resized array
     */
    private static String[] growStringArray(String[] buffer, int len) {
        // len must be at least buffer.length or arraycopy throws; the added slots start null,
        // which the cache readers treat as not yet loaded.
        String[] temp = new String[len];

        System.arraycopy(buffer, 0, temp, 0, buffer.length);

        return temp;
    }

    /**
     * Method to increase size of an array of images.
     *
     * @param buffer
     *            the array to grow.
     * @param len
     *            the new size
     * @return Image[] the newly resized array.
     */
    private static Image[] growImageArray(Image[] buffer, int len) {
        // Same contract as growStringArray, for the icon cache.
        Image[] temp = new Image[len];

        System.arraycopy(buffer, 0, temp, 0, buffer.length);

        return temp;
    }

	/**
	 * Maps an icon id to a PNG base name, or null when no branch matches. The first matching
	 * branch wins. Several ids share a name: 0 and 1, 5 and 7, 11 and 12, 23 and 36, 9 and 315.
	 * The last six branches compare against the icon fields as they stand at call time.
	 */
	public static String iconName(int id) {
		String myname = null;
		if(id==0)
			myname="logo";
		else if(id==1)
			myname="logo";
		else if(id==29)
			myname="noimg";
		else if(id==30)
			myname="noimg_b";
		else if(id==2)
			myname="int";
		else if(id==3)
			myname="doc";
		else if(id==21)
			myname="fol";
		else if(id==22)
			myname="del";
		else if(id==4)
			myname="hom";
		else if(id==7||id==5)
			myname="lft";
		else if(id==27)
			myname="rgt";
		else if(id==26)
			myname="dwn";
		else if(id==25)
			myname="up";
		else if(id==9)
			myname="sea";
		else if(id==8)
			myname="inf";
		else if(id==10)
			myname="hlp";	
		else if(id==11||id==12)
			myname="sav";
		else if(id==13)
			myname="set";
		else if(id==14)
			myname="ext";
		else if(id==24)
			myname="ccl";
		else if(id==15)
			myname="back";
		else if(id==16)
			myname="mai";
		else if(id==6)
			myname="nma";
		else if(id==17)
			myname="mc_empty";	
		else if(id==18)
			myname="mc_sel";
		else if(id==19)
			myname="sc_empty";
		else if(id==20)
			myname="sc_sel";
		else if(id==23||id==36)
			myname="img";
		else if(id==28)
			myname="fav";
		else if(id==31)
			myname="prs";
		else if(id==32)
			myname="dev";
		else if(id==33)
			myname="cn";
		else if(id==34)
			myname="fio";
		else if(id==35)
			myname="set_b";
		else if(id==37)
			myname="dis";
		else if(id==38)
			myname="mul";
		else if(id==39)
			myname="vol";
		else if(id==40)
			myname="key";
		else if(id==41)
			myname="fon";
		else if(id==42)
			myname="inf_b";
		else if(id==43)
			myname="imp";
		else if(id==44)
			myname="mlo";
		else if(id==45)
			myname="p";
		else if(id==302)
			myname="q_richtig"; 
		else if(id==303)
			myname="q_falsch";	
		else if(id==304)
			myname="result";
		else if(id==305)
			myname="box"; 
		else if(id==350)
			myname="tip";
		else if(id==315)
			myname="sea";
		else if(id==316)
			myname="ref";
		else if(id==306)
			myname="smy0";
		else if(id==307)
			myname="smy1";
		else if(id==308)
			myname="smy2";
		else if(id==309)
			myname="smy3";
		else if(id==310)
			myname="smy4";
		else if(id==311)
			myname="smy5";
		else if(id==312)
			myname="smyn";	
		else if(id==501)
			myname="course";
		else if(id==502)
			myname="media";
		else if(id==503)
			myname="extra";
		else if(id==504)
			myname="course_b";
		else if(id==505)
			myname="media_b";
		else if(id==506)
			myname="extra_b";
		else if(id==508)
			myname="msg";
		else if(id==507)
			myname="msg_b";
		else if(id==509)
			myname="qrcode";
		else if(id==510)
			myname="gps";
		else if(id==511)
			myname="com";
		else if(id==512)
			myname="com_b";
		else if(id==iconVideo)
			myname="vid";
			else if(id==iconAudio)
				myname="aud";
				else if(id==iconRecord)
					myname="rec";
					else if(id==iconPause)
						myname="pau";
			else if(id==iconOpDone)
				myname="opDone";
				else if(id==iconFileIo)
					myname="fileio";
	
		return myname;
		
	}
 
	
	/**
	 * Loads the "_b" variant of an icon, falling back to the cached plain icon.
	 */
	public static Image getIcon(int id)
	{
		try{
			// Unknown ids take the name of id 29. Images found in this method are returned as they
			// are and not put into imageList.
			String name = iconName(id);
			if(name==null)
			{
				name = iconName(29);
			}
			Image img = loadImage("/"+name+"_b.png");
			if(img!=null)
				return img;
			// The plain image is only tested for presence here. If it exists, img stays null and
			// control falls through to getCachedIcon, which loads and caches that plain image.
			if(loadImage("/"+name+".png")==null)
			{
				name = iconName(29);
				img = loadImage("/"+name+"_b.png");
			}
			if(img!=null)
				return img;
		}
		catch(Exception ex)
		{
			
		}
		 // Reached when no _b variant was returned or an exception occurred; getCachedIcon
		 // supplies the plain icon, possibly the id 29 placeholder.
		 return ResourceHelper.getCachedIcon(id);
	}
	
	public static Image getCachedIcon(int id)
	{
		try{
		    ClientMidlet app = ResourceHelper.currentApp;
	
		    // get the value from the cache if it exists
		    if (id >= app.imageList.length) {
		        // Same direct-index scheme as stringList: id 510 grows a 10-slot array to 511
		        // slots.
		        app.imageList = growImageArray(
					    app.imageList, id + 1);
		    } else {
		        if (app.imageList[id] != null) {
		            return app.imageList[id];
		        }
		    }
		    
		    // not in the cache, load it from the bundle
		    String name = iconName(id);
		    if(name==null)
		    {
		    	name = iconName(29);
		    	// Slot 29 is always present here. Ids 0 to 45 all have names, so an unnamed id is
		    	// at least 46, and the array is already longer than that id or has just been grown
		    	// past it. A negative id fails on the array access above and ends in the catch.
		    	id = 29;
		    }
		    
		    // This is the plain name.png, not the _b variant that getIcon tries first.
		    Image img = loadImage("/"+name+".png");
		    if(img==null)
		    {
		    	// fall back to the placeholder image, which is not cached
		    	name = iconName(29);
		    	img = loadImage("/"+name+".png");		  
		    }
		    else
		    {
			    // add to the cache
			    app.imageList[ id ] = img;
			    return img;
		    }
		    
		    
		    return img;
        } catch (Exception e) {
        	
            // Any exception, including a null currentApp, gives null instead of an image.
            return null;
        }
	}
	
	public static Image loadImage(String name)
	{
        try {
            // name is used as given, so callers pass an absolute path such as "/logo.png". The
            // whole stream is read into memory and decoded, and a missing resource or an
            // undecodable image both give null.
            InputStream in = currentApp.getClass().getResourceAsStream(name);
            if(in==null)
            	return null;
            byte[] data = StringUtil.readBytes(in, null);

            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
        	
            return null;
        }
    }
	
	public static byte[] loadBytes(String name)
	{
        try {
            // Same lookup as loadImage, but the raw bytes are returned undecoded, or null when the
            // resource is missing or unreadable.
            InputStream in = currentApp.getClass().getResourceAsStream(name);
            if(in==null)
            	return null;
            return StringUtil.readBytes(in, null);
        } catch (Exception e) {
        	
            return null;
        }
    }
	
	public static InputStreamReader openXmlReader(String file)
	{
		// Prefixes "/" so the file name resolves from the resource root; openReader may then
		// append ".xml".
		return openReader("/"+file);
	}
	
	

	public static InputStreamReader openReader(String name)
	{
        try {
            InputStream in = currentApp.getClass().getResourceAsStream(name);
            if(in==null)
            {
            	// One retry is made when the exact name is missing and contains no ".xml": "/menu"
            	// falls back to "/menu.xml", while a missing "/menu.xml" gets no second try.
            	if(name.indexOf(".xml")<0)
            		in = currentApp.getClass().getResourceAsStream(name+".xml");
            	if(in==null)
            		return null;
            }
            // There is no default-encoding fallback here, unlike openResourceReader: an
            // unsupported UTF-8 lands in the catch, which prints the trace and returns null.
            return new InputStreamReader(in,"UTF-8");
        } catch (Exception e) {
        	e.printStackTrace();
            return null;
        }
    }
	
	
	
	public static void showError(String msg, Exception e, Object o, Displayable returnTo)	{
		if (returnTo == null) {
			// A null returnTo means the screen shown now; it is kept in state.returnTo while the
			// alert is up.
			returnTo = currentApp.display.getCurrent();
		}
		
		collectGarbage();
		
		AlertState state = currentApp.alerts;

		// The alert is built only once per AlertState and then reused. Its title, logo, ERROR
		// type, endless timeout, ok command and listener are fixed by that first call, and later
		// calls only replace the text.
		if (state.alert == null) {
			Alert alert = new Alert(getCachedString(errorTitleId));
			// getCachedIcon(1) resolves to "/logo.png" and keeps it in imageList slot 1 for later
			// alerts.
			Image img = ResourceHelper.getCachedIcon(1); // logo
			if (img != null) {
				alert.setImage(img);
			}
			alert.setType(AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);

			// add command for close
			alert.addCommand(currentApp.okCommand);
			// set commandListener for alert
			alert.setCommandListener(currentApp);

			state.alert = alert;
		}
		
		// show exception details
		if (e != null) {
			// Example: msg "Load" with an IOException whose message is "eof" becomes "Load;
			// \nMsg:eof; \n\nType:class java.io.IOException".
			msg	= msg + "; \nMsg:" + e.getMessage() + "; \n\nType:" + e.getClass();
		}

		state.alert.setString(loadString(errorPrefixId)	+ msg);
		
		// alertShown and busy change together with the screen, and busy=false releases the flag
		// that prepareDisplay sets.
		currentApp.alertShown = true;
		// remember the screen to return to
		state.returnTo = returnTo;
		currentApp.setScreen(state.alert);
		
		// set busy to false
		DisplayState.busy = false;
	}
	
	/**
	 * Same flow as showError for the separate infoAlert, but with no garbage collection and no
	 * text prefix. The title is replaced on every call because the alert is reused.
	 */
	public static void showInfo(String msg, String title, Displayable returnTo)	{
		if (returnTo == null) {
			returnTo = currentApp.display.getCurrent();
		}
		
		AlertState state = currentApp.alerts;

		if (state.infoAlert == null) {
			Alert alert = new Alert(title);
			Image img = ResourceHelper.getCachedIcon(1); // logo
			if (img != null) {
				alert.setImage(img);
			}
			alert.setType(AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);

			// add command for close
			alert.addCommand(currentApp.okCommand);
			// set commandListener for alert
			alert.setCommandListener(currentApp);

			state.infoAlert = alert;
		} else {
			state.infoAlert.setTitle(title);
		}

		state.infoAlert.setString(msg);
		
		currentApp.alertShown = true;
		// remember the screen to return to
		state.returnTo = returnTo;
		currentApp.setScreen(state.infoAlert);
		
		// set busy to false
		DisplayState.busy = false;
	}
	
	public static String formatString(int id, char[] replaceTokens, String[] withValues) {
		// The template is read with loadString on each call, bypassing stringList, so a missing
		// resource passes the text "null" as the template.
		return StringUtil.format(loadString(id), replaceTokens, withValues);
	}
	
	public static String formatCharString(int id, char token, String withValue) {
		// Single-token variant of formatString, with the same uncached template read.
		return StringUtil.format(loadString(id), token, withValue);
	}

	/**
	 * Returns the cached bytes for a key and appends the stored label to the given buffer.
	 * @param url
	 * @param label
	 * @return the cached bytes, or null if the key is not cached
	 */
	public static byte[] lookupCache(String url, StringBuffer label) {
		// cacheKeys, cacheLabels, cacheValues and cacheTimes are parallel arrays, so the key's
		// index selects the matching label and bytes; the label is appended only on a hit.
		int idx = StringUtil.indexOf(currentApp.cacheKeys, url);
		if(idx<0)
			return null;
		if(label!=null) {
			label.append(currentApp.cacheLabels[idx]);
		}
		return currentApp.cacheValues[idx];
	}
	
	public static int indexOfCache(String url, char terminator) {
		// Gives the position in cacheKeys, which is also the index into the other three cache
		// arrays; a negative result is what lookupCache treats as a miss.
		return StringUtil.indexOf(currentApp.cacheKeys, url);		
	}
	
	/**
	 * An entry is charged as key length plus byte length. Entries above two thirds of the limit in
	 * ComponentFactory.timestamp are skipped. A limit of 900 rejects a 601-unit entry. A null label
	 * is stored as "".
	 */
	public static void storeCache(String url, byte[] bytes, String label) {
		if (bytes == null || url == null) {
			return;
		}
		if (label == null) {
			label = "";
		}
		long newbytes = (long) url.length() + bytes.length; 
		if (newbytes > (ComponentFactory.timestamp * 2 / 3)) {
			// Dont cache entries that are bigger than 2/3 of cache
			// size
			return;
		}
		// The charge is added before eviction, so the trimming below makes room for the new entry
		// as well as the stored ones.
		currentApp.cacheBytes += newbytes;

		// The setting is multiplied by 1000 and compared with millisecond timestamps, so it is an
		// age in seconds: 600 expires entries stored more than ten minutes ago.
		long maxdiff = Settings.getInt(18) * 1000;
		// now remove cache entries that are too old
		if (currentApp.cacheBytes > ComponentFactory.timestamp) {
			// Age-based removal runs only while over the limit and stops as soon as the total
			// drops below it.
			for (int i = 0; i < currentApp.cacheTimes.length; i++) {
				if ((currentApp.cacheTimes[i] + maxdiff) < System.currentTimeMillis()) {
					// too old => Remove from cache
					evictCacheEntry(i);
					if (currentApp.cacheBytes < ComponentFactory.timestamp) {
						break;
					}
				}
			}
		}

		// remove cache entries, until enough room for new entry
		while (currentApp.cacheBytes > ComponentFactory.timestamp) {
			// remove oldest entry
			evictCacheEntry(0);
		}
		
		// All four arrays are appended together so their indexes stay aligned, and new entries go
		// at the end, where eviction from index 0 reaches them last. With cacheBytes changed only
		// by storeCache, evictCacheEntry and clearCache, once every older entry is gone the total
		// equals this entry's charge, which passed the two-thirds check, so the eviction loop
		// ends.
		currentApp.cacheKeys = StringUtil.append(currentApp.cacheKeys, url);
		currentApp.cacheLabels = StringUtil.append(currentApp.cacheLabels, label);
		currentApp.cacheValues = StringUtil.append(currentApp.cacheValues, bytes);
		currentApp.cacheTimes = StringUtil.append(currentApp.cacheTimes, System.currentTimeMillis());
	}
	
	private static void evictCacheEntry(int idx) {
		// Subtracts the same key-length-plus-bytes charge that storeCache added, then removes
		// index idx from all four arrays so they stay aligned.
		currentApp.cacheBytes -= currentApp.cacheValues[idx].length + currentApp.cacheKeys[idx].length();
		currentApp.cacheKeys = StringUtil.removeAt(currentApp.cacheKeys, idx);
		currentApp.cacheLabels = StringUtil.removeAt(currentApp.cacheLabels, idx);
		currentApp.cacheTimes = StringUtil.removeAt(currentApp.cacheTimes, idx);
		currentApp.cacheValues = StringUtil.removeAt(currentApp.cacheValues, idx);
	}
	
	
	/**
     * Invoke an explicit garbage collection
     */
    public static void collectGarbage() {
    	runtime.freeMemory();
    	try {
    		// Only requests a collection; any exception from it is ignored.
    		runtime.gc();
    	} catch (Exception ignore) {
    	}
    }
    
    

    /**
     * Clear the cache
     */
    public static void clearCache() {
    	// Drops every in-memory cache: the image cache, all four byte-cache arrays with their size
    	// total, and the string and icon arrays, which getCachedString and getCachedIcon regrow on
    	// the next request.
    	ImageCache.clear();
    	
    	currentApp.cacheKeys = new String[0];
    	currentApp.cacheLabels = new String[0];
    	currentApp.cacheTimes = new long[0];
    	currentApp.cacheValues = new byte[0][0];
    	currentApp.cacheBytes = 0;
    	
        currentApp.imageList = new Image[0];
        currentApp.stringList = new String[ 0 ];

        collectGarbage();
    }
    
    
    /**
     * Ensure we have plenty of memory
     */
    public static void ensureMemory() {
    	try {
    		// Works in two steps. With 150 KB (153600 bytes) or more free, nothing happens. Below
    		// that a gc runs, and the caches are cleared only if free memory is then under 50 KB
    		// (51200 bytes). For example, 100 KB free that becomes 80 KB after gc keeps the
    		// caches.
    		final int collectThreshold = 150 * 1024;
    		
        	long memory = runtime.freeMemory();
        	if (memory >= collectThreshold) {
        		return;
        	}

        	collectGarbage();
        
        	final int clearThreshold = 50 * 1024;
            memory = runtime.freeMemory();
            
            if (memory < clearThreshold) {
            	clearCache();
            }
            
    	} catch (Exception ignore) {
    	}
    }

	// named string ids; each is the number of a resource file "/<id>"
	public static int MSG_LOADING = 1000;
	/**
	 * Read through getCachedString, any of these ids is a direct index into stringList, so the
	 * first such read grows that array past 1000 slots.
	 */
	public static int MSG_INIT = 1001;
	public static int MSG_SETTINGS = 1002;
	public static int MSG_READY = 1003;
	public static int MSG_INDEX = 1004;
	public static int MSG_ERROR_STORAGE = 1005;
	public static int MSG_ERROR_GENERIC = 1006;
	public static int CMD_BACK = 1007;
	public static int CMD_OK = 1008;
	public static int CMD_CANCEL = 1009;
	public static int NUMBER_TITLE = 1010;
	public static int BOOK_TITLE = 1011;
	public static int INFO_TITLE = 1012;
	public static int INFO_TEXT = 1013;
	public static int ERR_NO_DATA = 1014;
	public static int ERR_NO_PAGE = 1015;
	public static int ERR_PARSE_FAILED = 1016;
	public static int LOADING_TEXT = 1017;
	public static int PLATFORM_TAG = 1018;
	public static int PARAM_FORMAT = 1019;
	public static int progressTitleId = 1020;
	public static int progressMessageId = 1021;
	public static int pageErrorId = 1022;
	public static int urlErrorId = 1023;
	public static int infoTitleId = 1024;
	public static int userSavedId = 1025;
	public static int settingsSavedId = 1026;
	public static int fontFaceSetId = 1027;
	public static int fontSizeSetId = 1028;
	public static int volumeSetId = 1029;
	public static int settingsErrorId = 1030;
	public static int progressTitleKey = 1031;
	public static int progressMessageKey = 1032;
	public static int BUSY_TITLE = 1033;
	public static int EXPORT_TITLE = 1034;
	public static int EXPORT_MESSAGE = 1035;
	public static int RESTORE_TITLE = 1036;
	public static int RESTORE_MESSAGE = 1037;
	public static int JOB_FAILED = 1038;
	public static int JOB_DONE = 1039;
	public static int NO_SLOT_MESSAGE = 1040;
	public static int STORE_FULL = 1041;
	public static int STR_HTTP_ERROR = 1042;
	public static int ERROR_SOLVE = 1043;
	public static int MSG_SUCCESS = 1044;
	public static int MSG_FAILURE = 1045;
	public static int MSG_RESULT_FORMAT = 1046;
	public static int MSG_POINTS_FORMAT = 1047;
	public static int MSG_POSITION_HINT = 1048;
	public static int PS_TYPE_RESULT = 1049;
	public static int PS_TYPE_MESSAGE = 1050;
	public static int TITLE_KEY = 1051;
	public static int appsHeading = 1052;
	public static int appsTitle = 1053;
	public static int indexTitle = 1054;
	public static int emptyFolderText = 1055;
	public static int emptyListText = 1056;
	public static int indexHeading = 1057;
	public static int rootFolderName = 1058;
	public static int defaultTitleId = 1059;
	public static int pageSetTitleId = 1060;
	public static int separatorId = 1061;
	public static int labelIdFirst = 1062;
	public static int labelIdThird = 1063;
	public static int labelIdFourth = 1064;
	public static int labelIdFifth = 1065;
	public static int editTitleId = 1066;
	public static int headerLabelId = 1067;
	public static int indexLabelId = 1068;
	public static int mailLabelId = 1069;
	public static int mailStringId = 1070;
	public static int homeLabelId = 1071;
	public static int settingsLabelId = 1072;
	public static int contactLabelId = 1073;
	public static int helpLabelId = 1074;
	public static int contactPageLabelId = 1075;
	public static int backLabelId = 1076;
	public static int popupLabelId = 1077;
	public static int bookLabelId = 1078;
	public static int gridLabelId = 1079;
	public static int hintLabelId = 1080;
	public static int toggleLabelId = 1081;
	public static int exitLabelId = 1082;
	public static int courseTabLabelId = 1083;
	public static int messagesTabLabelId = 1084;
	public static int poolTabLabelId = 1085;
	public static int communityTabLabelId = 1086;
	public static int extrasTabLabelId = 1087;
	public static int txtVideoNotSupported = 1088;
	public static int txtAudioNotSupported = 1089;
	public static int txtTypeNotSupported = 1090;
	public static int txtCapture = 1091;
	public static int txtSnapshotNotSupported = 1092;
	public static int txtStreamNotSupported = 1093;
	public static int txtAudioCaptureNotSupported = 1094;
	public static int CMD_HOME = 1095;
	public static int CMD_EXPORT = 1096;
	public static int CMD_EXIT = 1097;

	// ids of the server pages and forms: 1100-1149


	// ids of the stored objects and bookmarks: 1150-1199
	public static int objectStoredText = 1150;
	public static int storeFailedText = 1151;
	public static int objectInfoText = 1152;
	public static int notStoredText = 1153;


	// ids of the settings, keys and GPS: 1200-1249
	public static int keysPromptText = 1200;
	/** The names of the keys of the key setup, select, up, down, left and right, from here on. */
	public static int keyNameText = 1201;


	// ids of the quiz: 1250-1299
	public static int QUIZ_CHECK = 1250;

	// ids of the vocabulary: 1300-1349
	public static int VOC_SET_A = 1300;
	public static int VOC_SET_B = 1301;
	public static int VOC_BOX = 1302;
	public static int VOC_SYNC = 1303;
	public static int VOC_TURN = 1304;
	public static int VOC_KNOWN = 1305;
	public static int VOC_UNKNOWN = 1306;

	// ids of the media: 1350-1399
	public static int mediaStopLabel = 1350;
	public static int mediaPlayingText = 1351;
	public static int mediaCaptureLabel = 1352;
	public static int mediaRecordLabel = 1353;
	public static int mediaRecordingText = 1354;
	public static int mediaChooseLabel = 1355;
	public static int mediaFailedText = 1356;


	// ids of the navigation and start-up: 1400-1449

	/**
	 * Makes room before a task takes the display: memory is checked and the display counts as busy
	 * until an alert or the task's end frees it.
	 */
	public static void prepareDisplay() {
		ensureMemory();
		// Set after ensureMemory so any cache clearing happens first; showError and showInfo set
		// it back to false.
		DisplayState.busy = true;
	}
}
