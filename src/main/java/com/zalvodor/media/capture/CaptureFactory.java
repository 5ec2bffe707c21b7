package com.zalvodor.media.capture;

import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageCache;
import com.zalvodor.element.Listener;
import com.zalvodor.element.MenuBuilder;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.client.element.style.ImageFactory;
import com.zalvodor.client.media.MediaSupport;
import com.zalvodor.screens.ActionForm;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.res.IntRef;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;

public class CaptureFactory {
	
	public static Event createVideo(ViewState elValue, Listener ei, CachedPage cp)
	{
		return CaptureFactory.createCapture(elValue, ei, cp, false);
	}
 
/**
 * Builds a capture button from the state lines. audio is true for an audio capture and false for a video one.
 * Returns an error item when the platform lacks that media kind, and null when there is no 'u'
 * line.
 */
public static Event createCapture(ViewState elValue, Listener ei, CachedPage cp, boolean audio)
{
	
	int idDestText = -1;
	   

	if (audio==false && MediaSupport.getSupportedType("video")==null)
	{
		return MediaSupport.createErrorItem(ResourceHelper.loadString(ResourceHelper.txtVideoNotSupported),ei);
	}
	else if (audio==true && MediaSupport.getSupportedType("audio")==null)
	{
		return MediaSupport.createErrorItem(ResourceHelper.loadString(ResourceHelper.txtAudioNotSupported),ei);
	}
	
	String url=null;
	String encoding="l";
	String contentType=null;
	boolean deleteCacheAfterUpload=false;
	boolean showReport=false;
	
	// Each line is keyed by its first character, and a later line with the same key overwrites an
	// earlier one. An empty line string throws here.
	for (int i=0;i<elValue.lines.length;i++)
	{
		char h=elValue.lines[i].charAt(0);
		if (h=='u')
			url=elValue.items[i];
		else if (h=='c')
			contentType=elValue.items[i];
		else if (h=='l')
			encoding=elValue.items[i];
		else if (h=='g')
			showReport=StringUtil.parseBoolean(elValue.items[i]);
		else if (h=='a')
			deleteCacheAfterUpload=StringUtil.parseBoolean(elValue.items[i]);
	}
	
	//if not defined, the default type follows the kind of capture
	String typeFinal="";
	if (contentType!=null)
	{
		typeFinal=MediaSupport.getSupportedType(contentType);
		
		if (typeFinal==null)
		{
			return MediaSupport.createErrorItem(ResourceHelper.loadString(ResourceHelper.txtTypeNotSupported)+contentType,ei);
		}
		
	}
	else
	{
		// Without a 'c' line the type is only the bare prefix, e.g. "video/" for a video capture.
		if (audio==true)
			typeFinal="audio/";
		else
			typeFinal="video/";
	}
	
	if (url==null)
		return null; //wrong syntax
	
	// The url is looked up as "l"+url among the page's images only when the encoding starts with
	// 'l' and the url does not start with '/'. Otherwise idDestText stays -1.
	if (encoding.charAt(0)=='l' && url.charAt(0)!='/')
	{
		//add filename to details
		idDestText=StringUtil.indexOf(ei.images, "l"+url);
	}
	
	ActionForm ac=new ActionForm(idDestText,typeFinal,url,encoding,deleteCacheAfterUpload,showReport,null);
    
    return createRecorder(ac, ei, audio);
}

public static Event createRecorder(final ResultView ac, final Listener ei,final boolean audio) {
	// The icon follows the audio flag and is used both as the cached image and as its resource id.
	IntRef ridIcon=new IntRef(audio ? ResourceHelper.iconAudio : ResourceHelper.iconVideo);
	
		return MenuBuilder.layoutElement(ei,
				ImageFactory.create(ei, 
				ResourceHelper.getCachedIcon(ridIcon.value),
				ridIcon.value,
				-1,
				ResourceHelper.loadString(ResourceHelper.txtCapture),
				ac,
				ei.font,
				-1,
				-1,
				ei.x,
				ei.y,
				ei.width,
				false,
				false,
				ImageCache.layoutManager));
}
public static Event createAudio(ViewState elValue, Listener ei, CachedPage cp)
{
	return CaptureFactory.createCapture(elValue, ei, cp, true);
}


}
