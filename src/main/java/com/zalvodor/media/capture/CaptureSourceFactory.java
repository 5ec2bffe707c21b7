/*
 * Builds page items for snapshot, stream and audio capture from a view state. Each public entry
 * first reads a system property, supports.video.capture or supports.audio.capture. When it parses
 * true, the entry passes a new ItemScreen and a type number to createConfiguredCapture; otherwise
 * it returns an error item with a matching message. createConfiguredCapture scans the state lines
 * by their first character, then wraps the record icon and the collected values in a PageItem. It
 * returns null when no 'i' line gave a source.
 */
package com.zalvodor.media.capture;

import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageCache;
import com.zalvodor.element.ImageLoader;
import com.zalvodor.element.Listener;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.client.media.MediaSupport;
import com.zalvodor.pages.PageItem;
import com.zalvodor.pages.PageItemHandler;
import com.zalvodor.screens.ItemScreen;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;

import javax.microedition.lcdui.Image;

public class CaptureSourceFactory {
	public static Event createSnapshot(ViewState elValue, Listener ei, CachedPage cp)
	{
		
		
		// A missing property counts the same as false, so the error item is returned.
		String supported=System.getProperty("supports.video.capture");
		if (supported!=null && StringUtil.parseBoolean(supported)==true)
			return CaptureSourceFactory.createConfiguredCapture(elValue, ei, cp, new ItemScreen(null,true,0), 1);
		else
			return MediaSupport.createErrorItem(ResourceHelper.loadString(ResourceHelper.txtSnapshotNotSupported),ei);
	}
public static Event createConfiguredCapture(ViewState state, Listener ei, CachedPage cp,ItemScreen self,int type)
{
	
	String source = null;
	int src_length=-1;
	String imgFile=null;
	String title=null;
	boolean enabled=true;
	boolean log=false;
	boolean create_icon_file=false;
	
	String name=null;
		
	// reading values from state
	for (int i = 0; i < state.lines.length; i++) {
		// Only the first character of each line selects the field, and lines starting with any
		// other character are ignored. When a key repeats, the last item wins.
		if (state.lines[i].charAt(0)=='i')
		{
			source = state.items[i];
		}
		else if (state.lines[i].charAt(0)=='r')
		{
			imgFile = state.items[i];
		}
		
		else if (state.lines[i].charAt(0)=='e')
		{
			title = state.items[i];
		}
		else if (state.lines[i].charAt(0)=='l')
		{
			src_length = StringUtil.parseInt(state.items[i], -1);
		}
		else if (state.lines[i].charAt(0)=='d')
		{
			enabled=StringUtil.parseBoolean(state.items[i]);
		}
	
	}
	if (log==false) 
	{
		create_icon_file=false;
	}
	
	if (source==null)
		return null;
	
	Image iconImg=ResourceHelper.getCachedIcon(ResourceHelper.iconRecord);
	
	return new PageItem(ImageLoader.layoutImage(iconImg,ei), source, self, ei, iconImg, src_length, title,imgFile,enabled,name, log, create_icon_file, ei.depth, (PageItemHandler)ImageCache.getStyle(PageItemHandler.typeId));
	
}

public static Event createStream(ViewState elValue, Listener ei, CachedPage cp)
{
	
	
	// Same check as createSnapshot; only the ItemScreen mode 2, the type 3 and the error text
	// differ.
	String supported=System.getProperty("supports.video.capture");
	if (supported!=null && StringUtil.parseBoolean(supported)==true)
		return CaptureSourceFactory.createConfiguredCapture(elValue, ei, cp, new ItemScreen(null,true,2), 3);
	else
		return MediaSupport.createErrorItem(ResourceHelper.loadString(ResourceHelper.txtStreamNotSupported),ei);
}

public static Event createAudioCapture(ViewState elValue, Listener ei, CachedPage cp)
{
	
	
	String supported=null;
	// Audio capture is gated by its own property, apart from video support.
	supported=System.getProperty("supports.audio.capture");
	
	if (supported!=null && StringUtil.parseBoolean(supported)==true)
		return CaptureSourceFactory.createConfiguredCapture(elValue, ei, cp, new ItemScreen(null,true,1), 2);
	else
		return MediaSupport.createErrorItem(ResourceHelper.loadString(ResourceHelper.txtAudioCaptureNotSupported),ei);
}
}
