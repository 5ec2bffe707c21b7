/*
 * A list entry for one stored page slot, keyed by pageName followed by index, which carries the
 * screen it opens. Opening it returns the screen's progress view at once and runs the handler's
 * processEvent on a separate thread a short time later. The load callback copies the response
 * content and error into the item, clears the response and runs processEvent again. The slot's
 * bytes are read from Settings under the same key, both for export and for the handler's text
 * bytes.
 */
package com.zalvodor.pages;

import com.zalvodor.ui.item.ItemDelegate;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.ui.ProgressListener;
import com.zalvodor.core.loader.LoadCallback;
import com.zalvodor.core.loader.LoadResponse;
import com.zalvodor.app.nav.Exportable;
import com.zalvodor.app.nav.Task;
import com.zalvodor.config.Settings;
import com.zalvodor.element.Listener;
import com.zalvodor.res.Handler;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.screens.ItemScreen;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class PageItem extends Event implements ParamEntry, Exportable,
		Handler, LoadCallback {
	public Image image;
	/**
	 * Drawn by the handler over the page icon, but only when size is above zero.
	 */
	public Image appImage;
	public ItemScreen screen;
	public String pageName;
	/**
	 * -1 means no size is known; commitInput reloads it from the page parameters and revertInput
	 * writes it back.
	 */
	public long size = -1;
	public int index = -1;
	public int align = -1;
	public String subtitle = null;
	public String path = null;
	public String title = null;
	public String label;
	public String errorMessage;	
	public String data;
	public boolean selectable = true;
	public boolean fileCache = false;
	public boolean remote = false;
	public ListCanvas canvas;
	public LoadResponse response;
	/**
	 * Returned by getSelf, which is how EventThread reaches the item it hands to the handler.
	 */
	private PageItem self=this;

	public PageItem(int[] ids, String pageName,
			ItemScreen screen, Listener listener, Image pageIcon, int align,
			String title, String subtitle, boolean selectable,
			String label, boolean fileCache, boolean remote, int index,PageItemHandler handler) {
		super(ids, true, handler);
		this.pageName = pageName;
		this.image = pageIcon;
		this.appImage = ResourceHelper.getCachedIcon(ResourceHelper.iconOpDone);
		
		this.screen = screen;
		this.index = index;
		this.align = align;
		this.title = title;
		this.subtitle = subtitle;
		this.selectable = selectable;
		this.remote = remote;
		this.label = label;
		this.fileCache = fileCache;
	}
	
	public ItemDelegate getHandler() {
		return (ItemDelegate)this.handler;
	}	

	public byte[] loadBytes(Task task) {
		
		// The key is pageName with index appended, for example "notes" and 3 give "notes3"; the
		// task argument plays no part.
		return Settings.getStoredBytes(pageName + index);
	}

	public Displayable openDisplay(String label) {
		
		// The label is stored before the thread starts, so the delayed processEvent sees it when
		// it checks the label.
		this.label = label;

		// delayed event processing
		new EventThread(this).start();

		return screen.progressView;
	}

	public void setLocation(String loc) {
		
	}

	public long getLength() {
		
		return size;
	}

	public void writeTo(OutputStream target, ProgressListener progress)
			throws IOException {
		target.write(loadBytes(null));
	}

	/**
	 * Takes the result from the response field rather than from its arguments, so response must be
	 * set before this runs.
	 */
	public void onComplete(int type, Object object) {
		data = response.content;
		// An error is copied only when it is not empty, so an earlier message stays when a later
		// response has none.
		if (!StringUtil.isEmpty(response.error)) {
			errorMessage = response.error;
		}

		response = null;
		((PageItemHandler)handler).processEvent(this, canvas);
	}
	static PageItem getSelf( PageItem item) {
		return item.self;
	}

	/** A message to the item carries the result of its load. */
	public void onMessage(int arg, Object data) {
		onComplete(arg, data);
	}
}
