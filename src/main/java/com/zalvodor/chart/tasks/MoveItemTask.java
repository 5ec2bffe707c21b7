/*
 * Task that moves a slot up or down in the page's record store. It then allocates a slot for the
 * position and either shows it in SlotView or shows a no-slot message. Position, enabled, value,
 * name, path and direction are serialized in that order.
 */
package com.zalvodor.chart.tasks;

import com.zalvodor.cache.CacheStats;
import com.zalvodor.cache.RecordSync;
import com.zalvodor.chart.pages.SlotView;
import com.zalvodor.config.CacheHolder;
import com.zalvodor.element.ImageCache;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.nav.TaskUtil;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.ui.DisplayState;


public class MoveItemTask extends DisplayTask implements ResultView{

	public static int typeId = 303;
	
	private int position;
	private int value;
	private int direction;// down =1, up =2
	private boolean enabled;
	private String name;
	private String path;
	
	public MoveItemTask( int direction, int position, boolean enabled, int value, String name, String path )
	{
		this.position = position;
		this.enabled = enabled;
		this.value = value;
		this.name = name;
		this.path = path;
		this.direction = direction;
	}
	
	public MoveItemTask( byte[][] data )
	{
		this.position = BaseStore.readInt(data[0]);
		this.enabled = (BaseStore.readInt(data[1])==1);
		this.value = BaseStore.readInt(data[2]);
		this.name = new String(data[3]);
		this.path = new String(data[4]);
		this.direction = BaseStore.readInt(data[5]);
	}
	
	
	public byte[] getBytes()
	{
		return BaseStore.encodeArrays(new byte[][] {
				BaseStore.writeInt(this.position),
				BaseStore.writeInt(this.enabled?1:0),
				BaseStore.writeInt(this.value),
				this.name.getBytes(),
				this.path.getBytes(),
				BaseStore.writeInt(direction)
		});
	}
	
	protected void execute() 
	{		
		ClientMidlet b = ClientMidlet.instance;
		// returnDisplay must already be a ListCanvas here; its page selects the store.
		CacheHolder store = CacheStats.getStore(((ListCanvas) returnDisplay).page);
        
			// Down moves the slot one place, for example from 3 to 4, and only below position 6.
			// Up moves it straight to position 1 from any position above 1. Other direction values
			// move nothing.
			if ( this.direction == 1 )
			{
				if ( this.position < 6 )
				{
					RecordSync.moveSlot(this.value, this.position, this.position+1, this.enabled, store);
				}
			}
			else if ( this.direction == 2 )
			{
				if ( this.position > 1 )
				{
					RecordSync.moveSlot(this.value, this.position, 1, this.enabled, store);
				}
			}
		
			// get the new value
			value = RecordSync.allocateSlot(this.position, this.enabled, store);
		
			// The field value now holds the newly allocated slot; a negative result means none is
			// available.
			if ( value < 0 )
			{
				DisplayState.show(b.nextScreen,ImageCache.buildPage(ResourceHelper.openResourceReader(ResourceHelper.NO_SLOT_MESSAGE),"#",null,b.nextScreen,this),null);
				// If the task is still running, the screen switches to the message and the method
				// goes on to repaint; otherwise it returns without touching returnDisplay.
				if ( this.running == true )
				{
					b.setScreen(b.nextScreen);
				}
				else
				{
					return;
				}
			}
			else
			{
				SlotView.show(this.position, this.enabled, value, this.name, this.path, this);	
			}
			
		
		
		returnDisplay = b.nextScreen;
		b.nextScreen.repaint();
	}

	protected void cleanup() {
		
	}
	
	public void detach(ListCanvas v)
	{
		// Shows a busy progress view with an empty message before running.
		TaskUtil.showProgress(this,ResourceHelper.getCachedString(ResourceHelper.BUSY_TITLE),"",0);
		enter(v);
	}

	
	public int getStatus() 
	{
		return typeId ;
	}
	
	public void attach(ListCanvas view) 
	{
		
	}

	
	public void deliver(ListCanvas view, Event item) 
	{

	}
}
