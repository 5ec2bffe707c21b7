/*
 * Task that sends a job request and synchronises its records into a store. It reports failure with
 * the request log, or success by reopening the page set and showing an info message. start must
 * set the screen before execute.
 */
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


public class RunJobTask extends DisplayTask{

	private String target;
	private String mode;
	CacheHolder store;
	ListCanvas screen;
	
	public RunJobTask( String target, String mode, CacheHolder store )
	{
		this.target = target;
		this.mode = mode;
		this.store = store;
	}
	
	protected void execute() {
		
		
		HttpRequest http = null;
		// A mode starting with 'm' is sent as a request by server index against the screen's root; the
		// screen must be set by start first.
		if ( this.mode.charAt(0) == 'm')
		{
			http = CacheLimits.openRequestById( this.target, this, ComponentFactory.parseId( this.mode ), screen.page);
		}
		else
		{
			// Any other mode is passed unchanged to buildRequest.
			http = CacheLimits.buildRequest( this.target, this.mode , this, true, null );
		}
		
		RecordSync.writeSyncStatus(http,this.store);
		
		// A failed sync shows an error made of the failure text and the request's log on the
		// screen.
		if (( RecordSync.syncRecords(http,progressView,this.store) == false ))
		{
			String msg = ResourceHelper.loadString(ResourceHelper.JOB_FAILED) +" "+http.log.toString();
			ResourceHelper.showError(msg, null, null, this.screen);
		}
		else
		{
			DisplayState.openPageSet(this.screen);
			ResourceHelper.showInfo( ResourceHelper.loadString(  ResourceHelper.JOB_DONE), ResourceHelper.loadString( ResourceHelper.INFO_TITLE), this.screen);
		}

	}

	protected void cleanup() 
	{

	}
	
	public void start( ListCanvas v) 
	{		
		// Stored before enter because execute uses it for the request page and for every message.
		this.screen = v;
		TaskUtil.showProgress(this,ResourceHelper.getCachedString(ResourceHelper.BUSY_TITLE),"",0);
		enter(v);
	}
}
