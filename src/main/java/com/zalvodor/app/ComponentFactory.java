/*
 * Maps type codes and ids read from page data to handler objects. createItem and createBlock pick
 * an Event by item type or title prefix. createEvent builds ResultView tasks from button data, and
 * decodeEvent rebuilds them from a numeric id plus byte arrays. createHandler maps a type id to a
 * PageElement. Each dispatcher tries its own types in order, then MoodleFactory, then returns
 * null. The url helpers read from the static app field, which must be set first.
 */
package com.zalvodor.app;

import com.zalvodor.chart.pages.ChoiceItemType;
import com.zalvodor.chart.pages.HintItemType;
import com.zalvodor.chart.pages.PageLayout;
import com.zalvodor.chart.pages.PositionItemFactory;
import com.zalvodor.chart.pages.ProgressItemType;
import com.zalvodor.chart.pages.QuestionFactory;
import com.zalvodor.chart.pages.QueueItemType;
import com.zalvodor.chart.pages.ResultItemType;
import com.zalvodor.chart.pages.VocabularyFactory;
import com.zalvodor.chart.tasks.ApplyTask;
import com.zalvodor.chart.tasks.ExportTask;
import com.zalvodor.chart.tasks.MoveItemTask;
import com.zalvodor.chart.tasks.RestoreTask;
import com.zalvodor.config.Settings;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.Listener;
import com.zalvodor.app.element.event.BlankEvent;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.app.io.FileFactory;
import com.zalvodor.media.capture.CaptureFactory;
import com.zalvodor.media.capture.CaptureSourceFactory;
import com.zalvodor.pages.PageItemHandler;
import com.zalvodor.screens.ActionForm;
import com.zalvodor.screens.ItemScreen;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;
import com.zalvodor.moodle.MoodleFactory;

public class ComponentFactory {
	public static ClientMidlet app;

	// placeholder key data
	public static int[][] keyTables = new int[][]{
		{0,0,0,0,0,0,0,0,
		 0,0,0,0,0,0,0,0,
		 0,0,0,0,0,0,0,0,
		 0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,
		 0,0,0,0,0,0,0,0,
		 0,0,0,0,0,0,0,0,
		 0,0,0,0,0,0,0,0}
	};
	
	// placeholder key data
	public static int[][] keyTablesAlt = new int[][]{
		{0,0,0,0,0,0,0,0,
		 0,0,0,0,0,0,0,0,
		 0,0,0,0,0,0,0,0,
		 0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,
		 0,0,0,0,0,0,0,0,
		 0,0,0,0,0,0,0,0,
		 0,0,0,0,0,0,0,0}
	};
	
	public static int[] tableSizes = {2,9,7};
	
	public static long timestamp = 0L;
	
	
	/**
	 * Negative indexes fall back to 0, and indexes past the end throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getUrl(int idx){
		if (idx<0) idx=0;
		return app.urls[idx];
	}
	
	/**
	 * "a|12" returns what Settings.parseValue gives for "12". Strings of two characters or fewer,
	 * strings with no bar after position 0, and ids that fail to parse all return selectedId.
	 */
	public static int parseId(String urlWithId){
		//format: url|id
		if (urlWithId != null && urlWithId.length() > 2 && urlWithId.indexOf('|') > 0){
			String[] arr = StringUtil.split(urlWithId, '|');
			String s = arr[1];
			try{
				if (s != null){
					return Settings.parseValue(s);
				}
			}catch(Exception ex){}
		}
		return app.selectedId;
	}
	
	/**
	 * Returns the first configured url that the argument starts with, or -1.
	 */
	public static int findUrlIndex(String url){
		for (int i=0;i<app.urls.length;i++){
			if (url.indexOf(app.urls[i])==0)
				return i;
		}
		return -1;
	}
	
	public static void prepare(CachedPage page, Listener screen){
		
	}
	
	public static void release(CachedPage page,Listener screen){
		
	}
	
	/**
	 * Empty body, so the call in ClientMidlet.closeApp has no effect.
	 */
	public static void reset(){
		
	}
	
	public static Event createItem(String type, ViewState ues, Listener app, CachedPage p){
		// The first match wins. The title "ordering" lays out the whole page and returns null
		// before the "ord" type check, so such items never reach parseItem. Prefix checks use
		// indexOf(...)==0, so "positionprema" misses "positionma" and reaches its own branch.
		if (type.compareTo("que")==0){
    		return QuestionFactory.createQueue(ues, app, p);
    	}
    	if (type.compareTo("rnd")==0){
    		return QuestionFactory.createRandom(ues, app, p);
    	}
    	if (type.compareTo("ans")==0){
    		return QuestionFactory.createAnswer(ues, app, p);
    	}
    	if (type.compareTo("hin")==0){
    		return QuestionFactory.createHint(ues, app, p);
    	}
    	if (ues.title.compareTo("ordering")==0){
    		PageLayout.layoutPage(app, p, ues.title, true);
    		return null;
    	}
    	if (type.compareTo("ord")==0){
    		return PageLayout.parseItem(ues, app, p);
    	}
    	if (type.compareTo("res")==0){
    		return QuestionFactory.createResult(ues, app, p);
    	}
    	if (type.compareTo("voc")==0){
    		return VocabularyFactory.create(ues, app, p);
    	}
    	if (ues.title.indexOf("positionma")==0){
    		return PositionItemFactory.createMain(ues, app, p);
    	}
    	if (ues.title.indexOf("positionprema")==0){
    		return PositionItemFactory.createPremain(ues, app, p);
    	}
    	if (type.compareTo("vid")==0){
    		return CaptureFactory.createVideo(ues, app, p);
    	}
    	if (type.compareTo("aud")==0){
    		return CaptureFactory.createAudio(ues, app, p);
    	}
    	if (ues.title.indexOf("recordim")==0){
    		return CaptureSourceFactory.createSnapshot(ues, app, p);
    	}
    	if (ues.title.indexOf("recordau")==0){
    		return CaptureSourceFactory.createAudioCapture(ues, app, p);
    	}
    	if (ues.title.indexOf("recordvi")==0){
    		return CaptureSourceFactory.createStream(ues, app, p);
    	}
    	if (ues.title.indexOf("file")==0){
    		return FileFactory.createFile(ues, app, p);
    	}
    	if (ues.title.indexOf("savef")==0){
    		return FileFactory.createSaveFile(ues, app, p);
    	}
    	
    	Event e = MoodleFactory.createItem(ues, app, p);
    	if (e != null)
    		return e;
		
		return null;
	}
	
	public static Event createBlock(String type, ViewState ues, Listener app, CachedPage p){
		// Only "que" builds an event, and "ord" items or titles starting with "positionma" get a
		// BlankEvent. Every other input returns null.
		if (type.compareTo("que")==0){
    		return QuestionFactory.createQuestion(ues,app,p);
    	}
    	if (type.compareTo("ord")==0||ues.title.indexOf("positionma")==0){
    		return new BlankEvent();
    	}
    	if (type.compareTo("ans")==0||type.compareTo("hin")==0||type.compareTo("res")==0||ues.title.compareTo("voc")==0){
    		return null;
    	}
    	if (ues.title.indexOf("file")==0){
    		return null;
    	}
    	if (type.compareTo("vid")==0||type.compareTo("aud")==0){
    		return null;
    	}
    	if (ues.title.indexOf("recordvi")==0){
    		return null;
		}
    	if (ues.title.indexOf("recordau")==0){
    		return null;
		}
    	if (ues.title.indexOf("recordvi")==0){
    		return null;
		}
    	
    	
		return null;
	}
	
	public static ResultView resolveLink(String link, String entry, String extra){
		return null;
	}
	
	public static ResultView createEvent(char b, String d, String name, String t){
		// Splits the data on '|'. Three or more parts give a target of the first two parts and a
		// title of the third, so "x|7|Save" gives "x|7" and "Save". Two parts give the target and
		// the title. One part keeps target "m" with the button name as title, or "h" when the name
		// starts with http. A leading '0' turns replace off.
		if (b == 'q'){
			String target = "m";
        	String title = name;
        	
        	String[] parts = StringUtil.split(d,'|');
			if (parts.length > 2){
        		target = parts[0]+'|'+parts[1];
        		title = parts[2];
        	}else if (parts.length > 1){
        		target = parts[0];
        		title = parts[1];
        	}else if (title.indexOf("http")==0){
        		target = "h";
        	}
        	
			boolean replace = true;
			if (d != null && d.length() > 0 && d.charAt(0) == '0')
				replace = false;
        	return new ExportTask(title, target, replace);
    	}else if (b == 'v'){
    		try{
	    		String[] parts = StringUtil.split(d,'<');
	    		String[] params = StringUtil.split(name,'|');
	    		int cmd = Integer.parseInt(params[0]);
	    		int idx = Integer.parseInt(params[1]);
	    		boolean triple = Integer.parseInt(params[2])==1;
	    		int face = Integer.parseInt(params[3]);
	    		
	    		if (cmd == 0){
	    			return new ApplyTask(idx, triple, face, parts[0], parts[1]);
	    		}else{
	    			return new MoveItemTask(cmd, idx, triple, face, parts[0], parts[1]);
	    		}
	    		
    		}catch(Exception ex){
    			StringUtil.logError(ex, "getEventForButton-MLE");
    		}
    	}
		return null;
	}
	
	public static ResultView decodeEvent(int id, byte[][] b){
		// Compares the stored id with each class's typeId and rebuilds that object from the byte
		// arrays.
		if (id == RestoreTask.typeId){
    		return new RestoreTask(b);
        }
		if (id == MoveItemTask.typeId){
    		return new MoveItemTask(b);
        }
		if (id == ApplyTask.typeId){
    		return new ApplyTask(b);
        }
		if (id == ExportTask.typeId){
    		return new ExportTask(b);
        }
		
		
		if (id == ActionForm.typeId){
    		return new ActionForm(b);
        }
		if (id == ItemScreen.typeId){
    		return new ItemScreen(b);
        }
		ResultView ret = MoodleFactory.decodeResult(id, b);
		if (ret != null)
			return ret;
		
		return null;
	}
	
	
	public static String resolveText(String text, char b, Listener screen, CachedPage p){
		return null;
	}
	
	public static PageElement createHandlerStub(int typeId){
		return null;
	}
	
	/**
	 * Returns a new element per call, or null when neither the local types nor MoodleFactory know
	 * the id.
	 */
	public static PageElement createHandler(int typeId){
		if (typeId == QueueItemType.typeId)
			return new QueueItemType();
		if (typeId == ResultItemType.typeId)
			return new ResultItemType();
		if (typeId == ProgressItemType.typeId)
			return new ProgressItemType();
		if (typeId == ChoiceItemType.typeId)
			return new ChoiceItemType();
		if (typeId == HintItemType.typeId)
			return new HintItemType();
		if (typeId == PageItemHandler.typeId)
			return new PageItemHandler();
    	PageElement e = MoodleFactory.createElement(typeId);
		if (e != null)
			return e;
		
		return null;
	}
	
	
	public static String encodeIfNeeded(String value){
		// Modes 0 and 2 encode the bytes from getBytes, which uses the device's default charset.
		// Any other mode returns the value unchanged.
		int m = Settings.encodingModes[0];
		if (m == 0 || m == 2)
			return StringUtil.encode(value.getBytes());
		return value;
	}
	
	public static int getCode(boolean pro, char typ, String host){
		return -1;
	}
}
