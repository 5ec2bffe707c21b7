package com.zalvodor.chart.tasks;

import com.zalvodor.cache.RecordSync;
import com.zalvodor.app.data.DataStore;
import com.zalvodor.app.main.CacheStatsAction;
import com.zalvodor.app.nav.ProgressScreen;
import com.zalvodor.app.nav.Task;
import com.zalvodor.http.CacheLimits;
import com.zalvodor.http.HttpRequest;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.app.screen.PageScreen;

import javax.microedition.lcdui.Displayable;

public class RunJobTask extends Task{

	private String className;
	private String method;
	DataStore engine;
	PageScreen screen;
	
	/**
	 * The parameters are stored crosswise: cmd goes into className and className into method;
	 * execute relies on this order.
	 */
	public RunJobTask( String cmd, String className, DataStore engine )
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
			http = CacheLimits.requestMethod( this.className, this, CacheStatsAction.parse( this.method ), screen.root);
		}
		else
		{
			http = CacheLimits.request( this.className, this.method , this, true, null );
		}
		
		// The result is stored before it is checked, so a failed response is stored too.
		RecordSync.storeResult(http,this.engine);
		
		if (( RecordSync.checkResult(http,progress,this.engine) == false ))
		{
			String msg = ResourceHelper.getString(ResourceHelper.JOB_FAILED) +" "+http.log.toString();
			ResourceHelper.showError(msg, null, null, this.screen);
		}
		else
		{
			ResourceHelper.showInfo( ResourceHelper.getString(  ResourceHelper.JOB_DONE), ResourceHelper.getString( ResourceHelper.INFO_TITLE), this.screen);
		}

	}

	protected void cleanup() 
	{

	}
	
	public void start( PageScreen v) 
	{		
		this.screen = v;
		ProgressScreen.show(this,ResourceHelper.getTitle(ResourceHelper.BUSY_TITLE),"",0);
		enter((Displayable) v);
	}
}
