package com.zalvodor.chart.tasks;

import com.zalvodor.cache.RecordSync;
import com.zalvodor.config.CacheHolder;
import com.zalvodor.app.ComponentFactory;
import com.zalvodor.app.nav.TaskUtil;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.http.CacheLimits;
import com.zalvodor.http.HttpRequest;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.ui.DisplayState;

import javax.microedition.lcdui.Displayable;

public class RunJobTask extends DisplayTask{

	private String className;
	private String method;
	CacheHolder engine;
	ListCanvas screen;
	
	/**
	 * The parameters are stored crosswise: cmd goes into className and className into method;
	 * execute relies on this order.
	 */
	public RunJobTask( String cmd, String className, CacheHolder engine )
	{
		this.className = cmd;
		this.method = className;
		this.engine = engine;
	}
	
	protected void execute() {
		
		
		HttpRequest http = null;
		// A method starting with 'm' is sent as a method request against the screen's root; the
		// screen must be set by start first.
		if ( this.method.charAt(0) == 'm')
		{
			http = CacheLimits.openRequestById( this.className, this, ComponentFactory.parseId( this.method ), screen.page);
		}
		else
		{
			http = CacheLimits.buildRequest( this.className, this.method , this, true, null );
		}
		
		// The result is stored before it is checked, so a failed response is stored too.
		RecordSync.writeSyncStatus(http,this.engine);
		
		if (( RecordSync.syncRecords(http,progressView,this.engine) == false ))
		{
			String msg = ResourceHelper.loadString(ResourceHelper.JOB_FAILED) +" "+http.log.toString();
			ResourceHelper.showError(msg, null, null, this.screen);
		}
		else
		{
			DisplayState.openMenu(this.screen);
			ResourceHelper.showInfo( ResourceHelper.loadString(  ResourceHelper.JOB_DONE), ResourceHelper.loadString( ResourceHelper.INFO_TITLE), this.screen);
		}

	}

	protected void cleanup() 
	{

	}
	
	public void start( ListCanvas v) 
	{		
		this.screen = v;
		TaskUtil.showProgress(this,ResourceHelper.getCachedString(ResourceHelper.BUSY_TITLE),"",0);
		enter((Displayable) v);
	}
}
