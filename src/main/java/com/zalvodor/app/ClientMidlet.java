/*
 * Runs the client's MIDlet lifecycle. The constructor publishes this instance to helper classes,
 * and startApp gets the Display once and enters a StartupTask. closeApp tears everything down in a
 * fixed order. For screens, mainScreen holds the index list, nextScreen a canvas prepared for the
 * next page, and pendingScreen an optional override that swapScreen uses up. commandAction routes
 * the soft-key commands.
 */
package com.zalvodor.app;

import com.zalvodor.config.PageStore;
import com.zalvodor.config.Settings;
import com.zalvodor.app.io.StoreManager;
import com.zalvodor.app.nav.CommandHandler;
import com.zalvodor.app.nav.CommandTask;
import com.zalvodor.app.nav.PageNavigator;
import com.zalvodor.app.nav.ScreenHandler;
import com.zalvodor.app.nav.StartupTask;
import com.zalvodor.app.nav.TaskUtil;
import com.zalvodor.settings.Link;
import com.zalvodor.res.Debug;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.app.ui.AlertState;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.ui.menu.MenuCanvas;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.ui.ProgressListener;
import com.zalvodor.app.ui.ScreenState;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ClientMidlet extends MIDlet implements CommandListener{
	
	public static ClientMidlet instance;
	
	public String[] stringList = new String[0];
	public Image[] imageList = new Image[0];
	
	public Display display;
	public ProgressListener progressView;
	public ListCanvas mainScreen;
	public ListCanvas nextScreen;
	public ScreenState currentForm;
	public ListCanvas pendingScreen = null;
	
	public MenuCanvas menu;
	public AlertState alerts;
	
	private ScreenHandler[] listeners = new ScreenHandler[0];
	
	public String[] names=null;
	public String[] keys=null;
	public String[] urls=new String[]{"http://lms.example/testing/moodle91/blocks/mle/index.php"};
	public String[] moodleNames=new String[]{"moodle"};
	
	public boolean[] enabledFlags=new boolean[]{false};
	
	public int selectedId=0;
		
	public String[] history=new String[]{};
	public String[] labels=new String[]{};
	public long[] timestamps = new long[]{};
	public byte[][] blobs = new byte[0][0];
	
	public int retryLimit = 0;
	public String platform="j2me";
	public String prefix="";
	public String suffix="";
	public String version="0.9.47";
	
	public boolean shutdownRequested = false;

	public Command homeCommand;
	public Command backCommand;
	public Command exportCommand;
	public Command closeCommand;
	public Command okCommand;
	public Command cancelCommand;
	public Command selectCommand;
	
	public String[] languages = new String[0];
	public String encoding;
	public String deviceKey;
	public String name = "Client";
	public String[] userId = new String[]{"0"};
	public boolean alertShown = false;
	
	// byte cache of downloaded data; the four arrays share one index
	public String[] cacheKeys = new String[0];
	public String[] cacheLabels = new String[0];
	public long[] cacheTimes = new long[0];
	public byte[][] cacheValues = new byte[0][0];
	public long cacheBytes = 0;
	
	
	/**
	 * Sets static fields so ResourceHelper, CommandHandler and TaskUtil can reach the app, and
	 * they are in place before startApp enters any task.
	 */
	public ClientMidlet(){
		instance = this;
		ResourceHelper.currentApp = this;
		CommandHandler.midlet = this;
		TaskUtil.appState = this;
		this.progressView = new ProgressListener();
	}
	
	/**
	 * Passes a null progress listener, while the close command passes progressView.
	 */
	protected void destroyApp(boolean unconditional){
		this.closeApp(null);
	}
	
	public boolean shuttingDown = false;
	/**
	 * The flag is set before any teardown, so a repeated call returns at once and loadIndex and
	 * setScreen stop switching screens. Any exception skips the remaining steps and is only
	 * printed.
	 */
	public void closeApp(ProgressListener progressView){
		try{
			if (shuttingDown) return;
			
			
			this.shuttingDown = true;
			
			
			//CLOSE VISIBLE PAGE
			if (mainScreen != null && mainScreen.page != null)
				DisplayState.dispose(mainScreen);
			
			if (nextScreen != null && nextScreen.page != null)
				DisplayState.dispose(nextScreen);

			ComponentFactory.reset();
			
			this.disposeListeners();
			
			Debug.flush();
			
			PageStore.closeAll();
			
			
			Settings.save();
			
			Settings.shutdown(progressView);
			
			
			
			
			StoreManager.flush(true);
	        
			Debug.reset();
		}catch(Exception e){e.printStackTrace();}
	}
	
	
	
	protected void pauseApp(){
		DisplayState.active = false;
	}
	
	protected void startApp(){
		try{
			// MIDP calls startApp again after each resume from pause, so a non-null display means
			// startup has already run.
			if (this.display==null){
				display = Display.getDisplay(this);
				
				new StartupTask().enter(null);
			}	    	
		}catch(Exception e){
			ResourceHelper.showError(ResourceHelper.loadString(ResourceHelper.errorTitleId),e, this, null);
		}
	}
	
	
    public void loadIndex(){
    	if (this.shuttingDown) return;
    	// Reuses the index canvas when it already holds a non-empty page; otherwise a Link for
    	// index.xml fills a new canvas.
    	if (mainScreen != null && mainScreen.page != null && mainScreen.page.pages != null && mainScreen.page.size() > 0){
    		display.setCurrent(mainScreen);
    		return;
    	}
    	
	    mainScreen = new ListCanvas(false);
	    
	    Link loader = new Link('y',"index.xml", false, null);
	    loader.detach(mainScreen);
      
    }
    
	
    /**
     * Runs a task that shows its own screen, such as a text editor, over the given canvas.
     */
    public void runCommand(CommandTask task, ListCanvas c){
    	task.enter(c);
    }
    
    public void setScreen(Displayable s){
    	if (this.shuttingDown) return;
		DisplayState.active = false;
		display.setCurrent(s);
	}
    
    public ScreenState showForm(ScreenState s){
    	// Closes the previous form first, so only one ScreenState is open at a time.
    	if (currentForm != null) currentForm.close();
    	currentForm=null;
    	currentForm = s;
		setScreen(currentForm);
    	return currentForm;
    }
	
	public synchronized void addListener(ScreenHandler h){
		listeners = TaskUtil.appendItem(listeners, h);
	}
	
	public synchronized void addListenerAndShow(ScreenHandler l, Displayable s){
		this.addListener(l);
		l.setDisplay(s);
	}

	/**
	 * Keeps only busy handlers in an array one longer than their count, so it ends with a null
	 * slot that the null checks skip. For example, two busy handlers out of three give length 3:
	 * the two handlers, then null.
	 */
	public synchronized void removeFinished(){
		int cnt=0;
		for (int i=0;i<listeners.length;i++){
			if (listeners[i] != null && listeners[i].isBusy()) cnt++;
		}
		ScreenHandler[] listeners_ = new ScreenHandler[cnt+1];
		int cnt_=0;
		for (int i=0;i<listeners.length;i++){
			if (listeners[i] != null && listeners[i].isBusy()){
				listeners_[cnt_]=listeners[i];
				cnt_++;
			}
		}
		listeners = listeners_;
	}
	
	public synchronized void disposeListeners(){
		// A failing reset is caught per handler, so the remaining handlers are still reset.
		for (int i=0;i<listeners.length;i++){
			try{
				if (listeners[i]!=null){
					listeners[i].reset();
					listeners[i]=null;
				}
			}catch(Exception ex){ex.printStackTrace();}
		}
		listeners = new ScreenHandler[0];
	}
	
	
	public void commandAction(Command c, Displayable s){
		// Back and OK return to alerts.returnTo and clear it, or load the index when it is unset.
		// Export needs a ListCanvas source, and any failure there is ignored.
		if (c.equals(homeCommand)){
			this.disposeListeners();
			loadIndex();
		}else if (c.equals(backCommand) || c.equals(okCommand)){
			alertShown = false;
			//BACK
			if (alerts.returnTo==null)
				loadIndex();
			else{
				display.setCurrent(alerts.returnTo);
				alerts.returnTo=null;
			}
		}else if (c.equals(closeCommand)){
			closeApp(progressView);
			notifyDestroyed();
		}else if (c.equals(this.exportCommand)){
			try{
				ListCanvas lc = (ListCanvas)s;
				PageNavigator.navigateTo(Settings.instances[0],lc);
			}catch(Exception ex){}
		}
	}
	


    /**
     * Shows pendingScreen, or mainScreen if none is set, and disposes the old nextScreen. A
     * pending screen then also becomes nextScreen in place of the fresh canvas and is cleared, so
     * it is used once.
     */
    public ListCanvas swapScreen(){
    	ListCanvas n=this.mainScreen;
    	if (pendingScreen != null) n=pendingScreen;
    	
		//set next as visible screen
		display.setCurrent(n);
		DisplayState.dispose(nextScreen);
		nextScreen=null;
		
		nextScreen = new ListCanvas(true);

    	if (pendingScreen != null){
    		nextScreen = pendingScreen;
    		pendingScreen = null;
    	}
		
		ResourceHelper.collectGarbage();
		
		n.repaint();
		n.repaint();
		
		return n;
	}


}
