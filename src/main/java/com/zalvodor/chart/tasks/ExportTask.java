/*
 * Task that exports a named page to a remote path. detach records the screen and shows a progress
 * view, and execute encodes the page with QuizSolver and shows the result.
 */
package com.zalvodor.chart.tasks;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.cache.QuizSolver;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.DataBuffer;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.nav.TaskUtil;
import com.zalvodor.app.nav.CommandHandler;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.app.ui.ListCanvas;


public class ExportTask extends DisplayTask implements ResultView
{
	
	public static int typeId = 305;
	
	private ListCanvas screen;
	private String name;
	private String remotePath;
	/**
	 * Both constructors overwrite this initial value.
	 */
	private boolean replace = true;// default true
	
	public ExportTask ( String name, String remotePath, boolean replace )
	{
		this.name = name;
		this.remotePath = remotePath;
		this.replace = replace;
	}
	
	
	/**
	 * Reads name, remote path and the replace flag in the order getBytes writes them.
	 */
	public ExportTask(  byte[][] data )
	{
		this.name = new String(data[0]);
		this.remotePath = new String(data[1]);
		this.replace = (BaseStore.readInt(data[2])==1);
	}
	
	
	public byte[] getBytes()
	{
		return BaseStore.encodeArrays(new byte[][] {
				this.name.getBytes(),
				this.remotePath.getBytes(),
				BaseStore.writeInt(this.replace?1:0)
		});
	}
	
	protected void execute() 
	{		

		// Reads the page of the screen stored by detach; when encoding yields null nothing is
		// shown and returnDisplay is left unchanged.
		byte[] quiz = QuizSolver.encodeQuiz( this.name, this.remotePath, screen.page, this );
		if ( quiz != null )
		{
			CommandHandler.showPage(screen,new DataBuffer(quiz), null, this.replace,this.name,"#",this);//replace
			// With replace the answer is built on the next screen, so the task ends there.
			if ( this.replace && isBusy() ) returnDisplay = ClientMidlet.instance.nextScreen;
		}
		
	}
	
	protected void cleanup() 
	{
		
	}
	
	public void detach(ListCanvas v)
	{
		// Stored before enter because execute reads its page.
		this.screen = v;
		TaskUtil.showProgress(this,ResourceHelper.getCachedString(ResourceHelper.EXPORT_TITLE),ResourceHelper.loadString(ResourceHelper.EXPORT_MESSAGE),0);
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
