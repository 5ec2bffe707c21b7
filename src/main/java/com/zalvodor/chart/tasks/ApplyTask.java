/*
 * Task that applies a slot setting through SlotView.apply and then returns to the next screen,
 * with a byte form for storage.
 */
package com.zalvodor.chart.tasks;

import com.zalvodor.chart.pages.SlotView;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.nav.TaskUtil;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.app.ui.ListCanvas;


public class ApplyTask extends DisplayTask implements ResultView{

	public static int typeId = 302;
	
	private int position;
	private int count;
	private boolean enabled;
	private String name;
	private String path;
	
	public ApplyTask( int position, boolean enabled, int count, String name, String path )
	{
		this.position = position;
		this.enabled = enabled;
		this.count = count;
		this.name = name;
		this.path = path;
	}
	
	/**
	 * Reads the five parts in the order getBytes writes them: position, enabled as 1 or 0, count,
	 * name, path; strings use the default encoding on both sides.
	 */
	public ApplyTask( byte[][] data )
	{
		this.position = BaseStore.readInt(data[0]);
		this.enabled = (BaseStore.readInt(data[1])==1);
		this.count = BaseStore.readInt(data[2]);
		this.name = new String(data[3]);
		this.path = new String(data[4]);
		
	}
	
	
	public byte[] getBytes()
	{
		return BaseStore.encodeArrays(new byte[][] {
				BaseStore.writeInt(this.position),
				BaseStore.writeInt(this.enabled?1:0),
				BaseStore.writeInt(this.count),
				this.name.getBytes(),
				this.path.getBytes()
		});
	}
	
	protected void execute() 
	{		
		SlotView.apply(this.position, this.enabled, this.count, this.name, this.path, this);	
		
		// After applying, control returns to the next screen, which is repainted.
		returnDisplay = ClientMidlet.instance.nextScreen;
		ClientMidlet.instance.nextScreen.repaint();
	}

	protected void cleanup() {
		
	}

	public void detach(ListCanvas v)
	{
		// A busy progress view with an empty message is shown before enter runs the task.
		TaskUtil.showProgress(this,ResourceHelper.getCachedString(ResourceHelper.BUSY_TITLE),"",0);
		enter(v);
	}
	
	public int getStatus() 
	{
		// The status is this task's type id, 302.
		return typeId ;
	}
	
	public void attach(ListCanvas view) 
	{
		
	}

	
	public void deliver(ListCanvas view, Event item) 
	{

	}
}
