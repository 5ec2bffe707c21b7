/*
 * Draws, stores and drives PageItem entries on a ListCanvas. serialize and deserialize write and
 * read the same fields in the same order, and the item's screen is rebuilt from its status id and
 * bytes. Pointer input and the select keys go to processEvent, which records the canvas and asks
 * the item's screen to detach once its content is ready. commitInput hands the item to its screen
 * and reads back the stored size and type. revertInput writes the size and the slot key into the
 * page parameters and attaches the screen again.
 */
package com.zalvodor.pages;

import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.ui.item.ItemDelegate;
import com.zalvodor.app.element.types.ParamTypes;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.core.cache.quiz.TextKind;
import com.zalvodor.core.loader.DefaultContent;
import com.zalvodor.app.nav.CommandHandler;
import com.zalvodor.app.nav.ItemNavigator;
import com.zalvodor.config.Settings;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageLoader;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.screens.ItemScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class PageItemHandler extends PageElement implements ItemDelegate {

	public static int typeId=201;
	
	public int getTypeId() {
		return typeId;
	}

	public void paint(Event event, Graphics g, int x, int y,ListCanvas canvas) {
		PageItem item = (PageItem) event;
		int baseX = x + item.bounds[0] + ImageLoader.padding;
		// The image is centred half an item height above bounds[3]: y=10, bounds[3]=40 and a
		// height of 20 give 10+40-10=40.
		int centerY = y + item.bounds[3] - this.getItemHeight(event) / 2;
		g.drawImage(item.image, baseX, centerY, Graphics.VCENTER | Graphics.LEFT);
		if (item.size > 0) {
			// The second image goes at the same spot, on top of the icon.
			g.drawImage(item.appImage, baseX, centerY, Graphics.VCENTER
					| Graphics.LEFT);
		}
	}

	
	/**
	 * The write order here must match the read order in deserialize. Booleans are stored as 1 or 0
	 * ints, and an item without a screen is stored as status -1 with empty bytes. The item's image
	 * is not stored.
	 */
	public byte[] serialize(Event event) {
		PageItem item = (PageItem) event;
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		
		
		DataOutputStream dos = new DataOutputStream(byteOutputStream);
		
		BaseStore.writeIntArray(item.bounds, dos);
		
		BaseStore.writeInt( item.screen==null?-1: item.screen.getStatus(), dos);	
		BaseStore.writeBytes( item.screen==null?new byte[0]: item.screen.getBytes(), dos);
		BaseStore.writeString(item.pageName, dos);
		
		BaseStore.writeInt(item.index, dos);	
		BaseStore.writeInt(item.align, dos);	
		BaseStore.writeString(item.title, dos);
		BaseStore.writeString(item.subtitle, dos);	
		BaseStore.writeInt((item.selectable?1:0), dos);	
		BaseStore.writeInt((item.fileCache?1:0), dos);
		BaseStore.writeInt((item.remote?1:0), dos);
		BaseStore.writeString( item.label, dos);
		
		
		return byteOutputStream.toByteArray();
	}
	
	
	/**
	 * The rebuilt item has no listener and always gets the record icon. It cannot carry the image
	 * it was saved with, since that is never written.
	 */
	public Event deserialize(byte[] bytes, CachedPage page) {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(bais);
		
		
		int[] ids=BaseStore.readIntArray(dis);
			
		int screenId = BaseStore.readInt(dis);		
		byte[] screenBytes = BaseStore.readBytes(dis); 		
		String pageName = BaseStore.readString(dis);		
		int index = BaseStore.readInt(dis);		
		int align = BaseStore.readInt(dis);		
		String title = BaseStore.readString(dis);		
		String subtitle = BaseStore.readString(dis);
		int selectable = BaseStore.readInt(dis);
		boolean fileCache = (BaseStore.readInt(dis)==1);
		boolean remote = (BaseStore.readInt(dis)==1);
		String label = BaseStore.readString(dis);		
		
		
		return new PageItem(
			ids,
			pageName,
			screenId>=0? (ItemScreen)CommandHandler.createActionFromBytes(screenId, screenBytes): null,
			null,
			ResourceHelper.getCachedIcon(ResourceHelper.iconRecord),
					align,
					title,
					subtitle,
					(selectable==1),
					label,
					fileCache,
					remote,
					index,
					this
				);
	}

	
	public String getHint(boolean substituteTitle,ParamEntry item) {
		return ((PageItem)item).pageName; 
	}

	
	public String getText(boolean substituteTitle,ParamEntry item) {
		return null; 
	}

	
	public byte[] getTextBytes(ParamEntry item) {
		return ((PageItem)item).loadBytes(null); 
	}

	
	public String getSecondaryText(ParamEntry item) {
		return ((PageItem)item).path;
	}

	
	public void setText(ParamEntry item,String name) {
		// nothing to do here;
		
	}
	
	public boolean handlePointer(Event item,int x, int y,ListCanvas canvas, int type) {
		return processEvent(item, canvas);
	}

	
	public boolean handleKeyPress(Event item,int key,ListCanvas canvas) {
		// Either of the two configured keys counts as select; any other key is left for other
		// handlers by returning false.
		if (key == Settings.keys[0]
				|| key == ItemNavigator.keys[0]) 
				return processEvent(item, canvas);
		return false;
	}

	
	/**
	 * Returns false when the item has no screen or when an exception is logged. The canvas is
	 * stored first so that later calls such as onComplete and EventThread use the same one.
	 */
	public boolean processEvent(Event item,ListCanvas canvas) {
		try {
			PageItem pi = (PageItem) item;
			pi.canvas=canvas;
			if (pi.screen == null) {
				return false;
			}			

			// A remote item with no content gets default content, so the detach test below can
			// succeed for it.
			if (pi.remote && StringUtil.isEmpty(pi.data)) {
				pi.data = DefaultContent.create();
			}
			
			// Items that are not file-cached always detach. File-cached items detach only when
			// both label and data are set; for example, label "x" with null data does not detach
			// but still returns true.
			if (!pi.fileCache || (!StringUtil.isEmpty(pi.label) && !StringUtil.isEmpty(pi.data))) {
				pi.screen.detach(canvas); //detach the screen
			}

			return true;
			
		} catch (Exception ex) {
			StringUtil.logError(ex, "doEvent");
		}
		return false;
	}

	
	public void commitInput(Event item,ListCanvas canvas) {
		PageItem pi = (PageItem) item;
		pi.canvas=canvas;
		
		if (pi.screen != null) {
			pi.screen.deliver(canvas, pi);
		}
		
		// The size is read from the parameter "notes3_sz" for pageName "notes" and index 3; a
		// missing or unparsable value gives -1.
		pi.size = StringUtil
				.parseLongOrDefault(
						ParamTypes.readParam(-2, pi.pageName
								+ pi.index + "_sz", canvas.page), -1);

		pi.path = Settings.mimeType(pi.pageName + pi.index);
	}

	
	
	public void revertInput(Event item,ListCanvas canvas) {
		PageItem pi = (PageItem) item;
		
		// The size is written as text, so an unknown size is stored as "-1".
		ParamTypes.writeParam(-2, pi.pageName + pi.index + "_sz", null, pi.size+"",
				false, canvas.page);		

		// Records the slot key (pageName plus index) under the item's index.
		ParamTypes.writeParam(pi.index, pi.pageName, null, pi.pageName + pi.index,
				true, canvas.page);			
		
		if (pi.screen != null) {
			pi.screen.attach(canvas);
		}
	}

	
	public int getForm(ParamEntry item) {
		return ((PageItem) item).index;
	}

	
	public String getKeyName(ParamEntry item) {
		PageItem pi = (PageItem) item;
		// Keeps the part of path after the first '/': "notes" and "text/plain" give "notes.plain".
		// When there is no '/', indexOf gives -1 and the whole path is kept.
		return pi.pageName + "."
				+ pi.path.substring(pi.path.indexOf('/') + 1);
	}
	

	public String getDefaultText(ParamEntry item) {
		return null;
	}

	public int getPadding() {
		return ImageLoader.padding;
	}

	public int getKind() {
		return TextKind.TEXT;
	}
}
