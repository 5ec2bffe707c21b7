/*
 * Task that hands its PageData and the screen recorded by detach to QuizSolver.solveQuestion; its
 * byte form is the PageData's own bytes.
 */
package com.zalvodor.chart.tasks;

import com.zalvodor.cache.CacheStats;
import com.zalvodor.cache.QuizSolver;
import com.zalvodor.chart.pages.PageData;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.nav.TaskUtil;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.app.ui.ListCanvas;


public class RestoreTask extends DisplayTask implements ResultView
{
	
	public static int typeId = 301;
	
	private ListCanvas screen;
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
		// screen is null unless detach ran first.
		QuizSolver.solveQuestion(screen, data, this);
		
	}

	protected void cleanup() {
		
	}
	
	public void detach(ListCanvas v)
	{
		this.screen = v;
		// Shows the restore progress view before enter starts the task.
		TaskUtil.showProgress(this,ResourceHelper.getCachedString(ResourceHelper.RESTORE_TITLE),ResourceHelper.loadString(ResourceHelper.RESTORE_MESSAGE),0);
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
		// The value lookup runs only when the view's page has pages, and any exception from it is
		// ignored.
		if ( view.page.pages != null )
		{
			try 
			{
				CacheStats.getValue(data.key,data.totalPoints,data.name,view.page);
			} catch (Exception e) {
				
			}
		}
		
	}
	
}
