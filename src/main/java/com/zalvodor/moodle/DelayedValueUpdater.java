/*
 * Applies a delayed value to a page model: run waits delaySeconds, repainting screen each second
 * while it is displayed, then, unless the progress view stays shown, writes value into the model's
 * flags if this event is still the cache's pending one. screen must be assigned before run starts.
 */
package com.zalvodor.moodle;

import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.element.ImageCache;
import com.zalvodor.res.StringUtil;
import com.zalvodor.settings.PageLoadAction;

import java.util.Date;

public class DelayedValueUpdater extends Event implements Runnable {

	public String key;
	public String value;
	
	public long startTime;
	public DelayedValueUpdater(String key, long startAfterSecond, String value, PageLoadAction model, PageElement parent) {
		super(false, parent);
		this.key=key;
		long currentTime=new Date().getTime();
		// startTime lies in the past by the delay; a delay of 5 gives a time five seconds before
		// construction.
		this.startTime=currentTime-(startAfterSecond*1000);
		this.value=value;
		this.delaySeconds=startAfterSecond;
		this.model=model;
		
	}

	public long delaySeconds=0;
	public PageLoadAction model;
	public ListCanvas screen;
	public void run() {

		try {

			for(int i=0; i<delaySeconds; i++){
				Thread.sleep(1000);
				if(ClientMidlet.instance.display.getCurrent().equals(screen))
					screen.repaint();
			}
			
			if(ClientMidlet.instance.progressView.isShown()){
				//wait a little longer
				Thread.sleep(800);
				// If it is still shown after the extra 800 ms, the value is never applied.
				if(ClientMidlet.instance.progressView.isShown())
					return;
			}
			
			// only apply the value if this event is still the pending one
			if(ImageCache.cache.pending!=null&&ImageCache.cache.pending.equals(this)){
			
				int i = StringUtil.indexOf(model.pageParams, key);
				// pageFlags is written at the same index where key sits in pageParams.
				model.pageFlags[i] = value ;

		        model.detach(screen);
			}
			
		} catch (Exception e) {

			// An interrupted sleep also ends the run here.
			e.printStackTrace();
		}
		
	}
	
	public boolean stopped=false;

}
