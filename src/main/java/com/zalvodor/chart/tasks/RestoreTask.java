package com.zalvodor.chart.tasks;

import com.zalvodor.cache.CacheStats;
import com.zalvodor.cache.QuizSolver;
import com.zalvodor.app.chart.pages.PageData;
import com.zalvodor.app.element.items.Event;
import com.zalvodor.app.nav.ListenerCanvas;
import com.zalvodor.app.nav.ProgressScreen;
import com.zalvodor.app.nav.Task;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.app.screen.PageScreen;

import javax.microedition.lcdui.Displayable;

public class RestoreTask extends Task implements ListenerCanvas
{
	
	public static int typeId = 301;
	
	private PageScreen screen;
	private PageData data;
	
	public RestoreTask ( PageData data )
	{
		this.data = data;
	}
	
	
	public RestoreTask( byte[][] data )
	{
		this.data = new PageData(data);
	}
	
	
	public byte[] getBytes()
	{
		return data.toBytes();
	}
	
	protected void execute() 
	{		
		QuizSolver.solveQuestion(screen, data, this);
		
	}

	protected void cleanup() {
		
	}
	
	public void detach(PageScreen v)
	{
		// The screen used by execute is only set here.
		this.screen = v;
		ProgressScreen.show(this,ResourceHelper.getTitle(ResourceHelper.RESTORE_TITLE),ResourceHelper.getString(ResourceHelper.RESTORE_MESSAGE),0);
		enter((Displayable) v);
	}
	
	public int getStatus() 
	{
		return typeId ;
	}
	
	public void attach(PageScreen view) 
	{
		
	}

	
	public void deliver(PageScreen view, Event item) 
	{
		// The entry is only written back when the view's root holds items, and any exception while
		// doing so is ignored.
		if ( view.root.items != null )
		{
			try 
			{
				CacheStats.putEntry(data.entryId,data.entrySlot,data.entryValue,view.root);
			} catch (Exception e) {
				
			}
		}
		
	}
	
}
