package com.zalvodor.element;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.ComponentFactory;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.client.element.items.ImageItem;
import com.zalvodor.client.element.style.ButtonStyle;
import com.zalvodor.client.element.style.ImageFactory;
import com.zalvodor.http.CacheLimits;
import com.zalvodor.http.HttpRequest;
import com.zalvodor.app.nav.DataBuffer;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.nav.TaskUtil;
import com.zalvodor.settings.Link;
import com.zalvodor.res.IntRef;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;
import com.zalvodor.app.ui.ListCanvas;

import javax.microedition.lcdui.Image;

public class ImageLoader {

	
	public static int padding = 2;
	
	
	/**
	 * Builds an element from parsed tag lines: keys starting with 'u' give the url, 't' the source
	 * type, and any other key is parsed as a layout attribute. Returns null when no url is given
	 * or no image (not even a fallback) can be loaded.
	 */
	public static Event buildImage(ViewState tdata, Listener layoutState, CachedPage imageStore) {

		String url = null;
		String type = "l";
		int onErrorImage = 2;

		for (int i = 0; i < tdata.lines.length; i++) {
			// Every line key must be non-empty; an empty key throws here.
			char first = tdata.lines[i].charAt(0);
			if (first == 'u'){
				url = tdata.items[i];
			} else if (first == 't') {	
				//the type of the url
				//h = http, m = midlet, r=resource
				type = tdata.items[i].toLowerCase(); 
			} else {//attributes for the text
				layoutState.attributes = ImageAttributes.parse(tdata, i, layoutState.attributes); 
			}
		}
		
		// A tag without a url produces no element.
		if(url == null)return null;

		// Only the first letter of the type selects the loader; the full string is still passed
		// on, because a trailing 'c' enables the memory cache.
		char urlType = type.charAt(0);
		
		IntRef resourceId = new IntRef(-1);
		IntRef storeId = new IntRef(-1);
		
		//load the image now
		Image img = loadImage(url,urlType,type,imageStore,layoutState, resourceId, storeId,onErrorImage);

		if (img == null) {
			return null;
		}

		ResultView result = null;
		// Resource images are laid out as an icon through the menu builder, not as a plain image
		// element.
		if(urlType == 'r') {
			//**** resource image handling -> treat it like an icon

			//get the source descriptor of the image
			result = ImageLoader.resolveSource(url,null,type,layoutState);

			//return icon
			return MenuBuilder.layoutElement(
					layoutState,
					ImageFactory.create(
							layoutState,
							img,
							resourceId.value, 
							-1, 
							ResourceHelper.loadString(ResourceHelper.TITLE_KEY), 
							result, 
							layoutState.font, 
							-1, 
							-1, 
							layoutState.x, 
							layoutState.y, 
							layoutState.width, 
							false,
							false,
							ImageCache.layoutManager
					));
		} else {
			//**** image

			//return image
			return new ImageItem(
						layoutImage(img,layoutState),
						img,
						storeId.value,
						resourceId.value,
						img.getWidth()>layoutState.width,
						result,
						(ButtonStyle)ImageCache.getStyle(ButtonStyle.STYLE_ID)
				);
		}

	}

	/**
	 * Picks the source kind from the url prefix: http urls and urls starting with '{' map to
	 * "himg", file urls map to "f", and a type with an 'l' after its first letter maps to "l". A
	 * local image already in the store is switched to its store index with the "lc|image/" info.
	 * The first letter of the info string becomes the descriptor kind.
	 */
	public static ResultView resolveSource(String url, String cacheKey, String type,Listener layoutState) {
		String addInfo = null;
		int cacheflag = ComponentFactory.parseId(cacheKey);
		
		// indexOf(...) == 0 works as a startsWith test.
		if(url.indexOf("http://") == 0 || url.charAt(0) == '{') addInfo = "himg";
		else if(url.indexOf("file:///") == 0) addInfo = "f";
		else if(type != null && type.indexOf('l')>0) {
			addInfo = "l";
			//resource image?
			int resIndex = StringUtil.indexOf(layoutState.images, "l"+url);
			if(resIndex >= 0) {
				addInfo = "l"+"c|image/";//directly as image/
				url = resIndex+"";
			}
		} else addInfo = "mbimg|"+ClientMidlet.instance.labels[cacheflag];
		return new Link(addInfo.charAt(0), url, false, addInfo);
	}

	public static int[] layoutImage(Image image, Listener layoutState) {

		
		return layoutRect(image.getWidth(),image.getHeight(),layoutState);
		
	}
	public static int[] layoutRect(int w,int h, Listener layoutState) {

		// The width is clamped to 5 pixels less than the line width.
		if(w> layoutState.width-5) w = layoutState.width-5;
		// The rectangle is {left, top, right, bottom}; the right edge includes padding on both
		// sides. For example, x 10, width 40 and padding 2 give left 12 and right 54.
		int[] rect = new int[]{layoutState.x+padding,layoutState.y,layoutState.x+w+padding*2,layoutState.y+h};

		// Wraps only when the cursor is not already at the line start; otherwise an overwide image
		// would wrap forever.
		if (rect[2] >= layoutState.width && layoutState.x > 0) {
			//jump to the next line
			layoutState.newLine(h);

			rect[0] = layoutState.x+padding;
			rect[1] = layoutState.y;
			rect[2] = layoutState.x + w+padding*2;
			if(w> layoutState.width) rect[2] = layoutState.width;
			rect[3] = rect[1] + h;

		}
		// The bottom edge is always recomputed through lineHeightFor, which replaces the one set
		// above.
		rect[3] = rect[1] + layoutState.lineHeightFor(rect[1],h);
		
		return rect;
		
	}
	
	

	/**
	 * Tries the sources in order: memory cache (only when the type ends in 'c'), then the local
	 * store by name, then the loader for the url type. Whenever nothing is found or an exception
	 * occurs, it returns the fallback image chosen by onErrorImage. storeId and resource return
	 * the store index and resource id that were used.
	 */
	public static Image loadImage(String url, char urlType, String type, CachedPage storeIO, Listener layoutState, IntRef resource, IntRef storeId, int onErrorImage) {

		try {

			byte[] raw = null;
			Image temp = null;

			//should the loaded image be kept in the memory cache
			boolean forCachePossible = false;
			
			if (type != null && type.charAt(type.length() - 1) == 'c') forCachePossible = true;

			//check if we already cached this image
			if(forCachePossible) {
				//look up if we have this image
				raw = ResourceHelper.lookupCache(type+url,null);
				if(raw!=null) {
					storeImage(urlType+url,raw, storeId, storeIO ,layoutState);
					//create the image
					return Image.createImage(raw,0, raw.length);
				}
			}
			
			
			//look up the image in the local store unless it is a cache reference
			if(urlType != 'c')storeId.value = StringUtil.indexOf(layoutState.images, urlType + url);

			if (storeId.value >= 0) {

				//we found the image
				//return it
				raw = storeIO.load(storeId.value,layoutState.display);
				//raw was not lost?
				if(raw != null) {
					
					//keep it in the memory cache
					if(forCachePossible) {
						ResourceHelper.storeCache(type+url,raw,"image/");
					}
					
					temp = Image.createImage(raw, 0, raw.length);
					return temp;
				}

			}

			if (urlType=='l') {

				if (url.charAt(0) == '/') {
					//load the local image from its path
					raw = ResourceHelper.loadBytes(url);
					
					if (raw != null) {
						storeImage("l"+url,raw,  storeId,storeIO, layoutState);
						return Image.createImage(raw,0, raw.length);
					}
				}


				//image is derived from resources of midlet
				resource.value = StringUtil.parseIntOr(url, -1);
				// A url that is not a number gives -1 here, so no icon lookup is made.
				if (resource.value >= 0) {
					
					//get the image from the resource
					Image res = ResourceHelper.getCachedIcon(resource.value);
					
					if(res != null) {
						//found image!!
						return res;
					}
					
				}

			} else if (urlType == 'c') {
				//image cached in the store of the main screen
				CachedPage storeCache =((ListCanvas)ClientMidlet.instance.mainScreen).page;
				
				if(storeCache != null) {
					
					//now we try only to load from the fs cache
					storeId.value = StringUtil.parseIntOr(url,-1);

					// A url that is not a number is retried as a local image with type "l"; that
					// type has no trailing 'c', so the retry never uses the memory cache.
					if(storeId.value < 0) {
						//no store index, load it as a local image
						return loadImage(url, 'l', "l", storeIO, layoutState,resource,storeId,onErrorImage);
					}

					
					raw = storeCache.load(storeId.value,layoutState.display);
					//raw was not lost?
					if(raw != null) {
						temp = Image.createImage(raw, 0, raw.length);
						return temp;
					}
				
				}
				
				
			} else if (urlType == 'm' || urlType == 'h') {

				HttpRequest con = null;

				if (urlType == 'h') {
					con = CacheLimits.finish(CacheLimits.buildRequest(url,type,layoutState.display,true,storeIO));
				} else {
					con = CacheLimits.finish(CacheLimits.openRequestById(url,layoutState.display,ComponentFactory.parseId(type),storeIO));
				}
				if(con != null) {
					DataBuffer databuffer = new DataBuffer(con);

					raw = databuffer.getData();
					databuffer.close(false);
					// The download is saved to the local store under the type letter plus url, so
					// the next load finds it by name.
					storeImage(urlType+url,raw,  storeId, storeIO,layoutState);

					if(forCachePossible) {
						ResourceHelper.storeCache(type+url,raw,"image/");
					}
					
					temp = Image.createImage(raw, 0, raw.length);
					return temp;

				}
			}
			
			else if(urlType == 'r') {
				//load image from resources
				resource.value = 23;
				return ResourceHelper.getCachedIcon(resource.value);
			} 

			else if(urlType == 's') {
				//load from the remote store
				resource.value = StringUtil.parseIntOr(url, -1);					
				if(resource.value>=0) {
					byte[] stored = storeIO.remoteStore.load(resource.value, null);
					// The id is negated after loading; callers can tell an image from the remote
					// store by its negative resource id.
					resource.value *= -1;//a negative id marks an image from the remote store
					temp = Image.createImage(stored, 0, stored.length);
					
					return temp;
				}
			}
		} catch (Exception ex) {
			StringUtil.logError(ex,"IMAGE EXCEPTION:"+ex.getMessage());
			return getFallbackImage(onErrorImage,resource,storeId);
		}

		return getFallbackImage(onErrorImage, resource, storeId);
	}

	public static Image createImageFromBytes(byte[] b, int onErrorImage) {
		Image ret = null;
		try{
			if(b!=null) ret = Image.createImage(b,0, b.length);
		}catch(Exception ex) {ex.printStackTrace();}
		
		if(ret != null) return ret;
		
		return getFallbackImage(onErrorImage,new IntRef(0),new IntRef(0));
	}

	/**
	 * Mode 1 uses icon 29 and mode 2 uses icon 30; any other mode returns null. The store id is
	 * reset so the fallback is never treated as a stored image.
	 */
	public static Image getFallbackImage(int onErrorImage, IntRef resource, IntRef storeId) {
		//return error image according to the ID
		if(onErrorImage == 1) {
			storeId.value = -1;//dont save on file system
			resource.value = 29;//index 29
			return ResourceHelper.getCachedIcon(resource.value);
		} else if(onErrorImage == 2) {
			storeId.value = -1;//dont save on file system
			resource.value = 30;//index 30
			return ResourceHelper.getCachedIcon(resource.value);
		}
		return null;
	}
	
	
	

	
	public static void storeImage(String name, byte[] raw, IntRef storeId, CachedPage storeIO, Listener layoutState) {
		try {
			storeIO.save(raw,name,layoutState);
			// This assumes save appended the name to images, so the last index is the new
			// image. If save throws, storeId is left unchanged.
			storeId.value = layoutState.images.length - 1;//current position
		} catch (Exception ex) {ex.printStackTrace();}
	}
	/** 
	 * Builds an image tag.<br>
	 * type: r for resource or h for http image, other resource<br>
	 * the url is a resource index (number), an http url or a file url
	 */
	public static String buildImageTag(String url,char type) {
		return "<im u=\""+url+"\" t=\""+type+"\"/>";
	}
	/**
	 * Stores generated ini data under "l" plus the current time. It then appends the matching
	 * type/url items so the tag resolves to that stored image. Without a "ta" title, the result is
	 * a plain image; with one, it is an element with "dt"/"di" keys. Any error shows a dialog and
	 * returns null.
	 */
	public static Event handleInImage(ViewState tdata, CachedPage cacheStore, Listener layoutState) {
		try {
			String title = "image";
			//image name
			for(int i=0;i<tdata.lines.length;i++) {
				if(tdata.lines[i].indexOf("ta") == 0) {
					title = tdata.items[i];
					// The title line is renamed so later attribute parsing skips it.
					tdata.lines[i] = "__";
				}	
			}
			
			
			long ind = System.currentTimeMillis();
			String filename = "l"+ind;
			byte[] b = StringUtil.toBytes(ImageCache.createPage("ini",layoutState,true,true));
			IntRef ix = new IntRef(-1);
			ImageLoader.storeImage(filename,b, ix, cacheStore,layoutState);
			
			// Items are appended in the same order as the "t"/"u" or "dt"/"di" keys below, so each
			// key lines up with its value.
			tdata.items = StringUtil.appendString(tdata.items,"l");
			tdata.items = StringUtil.appendString(tdata.items,ind+"");
			
			if(title.compareTo("image") == 0) {
				//return the img first
				tdata.lines = StringUtil.appendString(tdata.lines,"t");		
				tdata.lines = StringUtil.appendString(tdata.lines,"u");
				return ImageLoader.buildImage(tdata,layoutState,cacheStore);
			}  

			
			tdata.title = title;
	    	
			// The short text is the first three characters of the title, or the whole title if it
			// is shorter.
			tdata.text = title.substring(0,title.length()<3?title.length():3);
			
			tdata.lines = StringUtil.appendString(tdata.lines,"dt");		
			tdata.lines = StringUtil.appendString(tdata.lines,"di");
			
			ResourceHelper.collectGarbage();
		
			return ElementFactory.createElement(tdata,layoutState,cacheStore);
		}catch(Exception ex) {
			TaskUtil.handleError(layoutState.display,  "Invalid INIMG-Tag!", ex);
		}
		return null;
		
	}

}
