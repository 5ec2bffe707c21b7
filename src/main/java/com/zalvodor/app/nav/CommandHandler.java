/*
 * Routes navigation commands to the content loader and screen they need. dispatch takes a
 * one-character mode, a command key (filterCmd, lowercased) and a target, then prepares the
 * target: relative links are resolved against the current page's url, a "#cn" suffix is stripped
 * and a trailing "#anchor" is split off. Depending on the mode it then loads bundled XML, local
 * bytes, stored pages, folder or bookmark listings, or HTTP responses. The loaded content goes
 * through parseDocument or showResult and prepareDocument, which build a CachedPage through
 * ImageCache and pass it to DisplayState.show on the chosen ListCanvas. The static midlet supplies
 * mainScreen and nextScreen, and each DisplayTask is checked with isBusy after slow steps; its
 * returnDisplay decides what is shown when it ends. Bookmarks are kept as four parallel string
 * lists in Settings records reached through slot 4.
 */
package com.zalvodor.app.nav;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.ComponentFactory;
import com.zalvodor.app.document.types.ChoiceType;
import com.zalvodor.app.document.types.ListType;
import com.zalvodor.app.element.types.ParamTypes;
import com.zalvodor.app.document.types.TextType;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ImageCanvas;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.compress.StreamCodec;
import com.zalvodor.config.PageStore;
import com.zalvodor.config.Settings;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ElementFactory;
import com.zalvodor.element.ImageCache;
import com.zalvodor.element.Listener;
import com.zalvodor.http.CacheLimits;
import com.zalvodor.http.HttpRequest;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.screens.ActionForm;
import com.zalvodor.settings.Link;
import com.zalvodor.app.nav.actions.KeysAction;
import com.zalvodor.app.nav.actions.LoInfoAction;
import com.zalvodor.settings.PageLoadAction;
import com.zalvodor.settings.ReloadAction;
import com.zalvodor.settings.SettingsEvent;
import com.zalvodor.app.nav.actions.StoreObjectAction;
import com.zalvodor.app.nav.actions.TextInputAction;
import com.zalvodor.settings.Transport;
import com.zalvodor.settings.UrlRequestAction;

import java.io.InputStreamReader;
import java.util.Date;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** Handles navigation actions triggered from menus/buttons. */
public class CommandHandler {

	public static int retryCount = 0;

	public static String encoding = "UTF-8";

	/**
	 * Must be assigned before dispatch, showPage, showTextBox or confirmDelete runs, because each
	 * of them reads mainScreen, nextScreen or the commands from it.
	 */
	public static ClientMidlet midlet;


	/**
	 * mode picks the branch: 'y' bundled XML, 'l' loaded bytes, '0' folder listing, '1' bookmark
	 * listing, 'i' select by name, 'n' select by number, 's' stored page, 'm' POST, 'h' GET, 'p'
	 * platform request, 'x' built-in extras. With no matching mode, a command key starting with
	 * "but" runs a link action. filterCmd carries the variant flags, such as "lc|charset", "0d",
	 * "1d", "srd", "sqm|…", "mb" or "img". needNextScreen sends the result to midlet.nextScreen
	 * instead of the calling screen.
	 */
	public static void dispatch(char mode, String target, ListCanvas screen, DisplayTask task,
			Link action, boolean needNextScreen, String filterCmd) {
		DisplayState.clearPending();

		// With no filter command, the mode character alone becomes the command key, so
		// cmdKey.charAt(0) below equals the mode.
		if(filterCmd==null)
			filterCmd = ""+mode;

		if(screen == null)
			screen = midlet.mainScreen;

		// Loaders still running on either screen are reset before new content starts, with a 250
		// ms pause after each reset. Any exception here, including an interrupted sleep, is
		// swallowed so that navigation continues.
		try {
			if(midlet.mainScreen.page != null && midlet.mainScreen.page.loader != null) {
				 midlet.mainScreen.page.loader.reset();
				 Thread.sleep(250);
			}
			if(midlet.nextScreen != null && midlet.nextScreen.page != null && midlet.nextScreen.page.loader != null) {
				 midlet.nextScreen.page.loader.reset();
				 Thread.sleep(250);
			}
		}catch(Exception ex) {}
		String cmdKey = filterCmd.toLowerCase();

		// Only 'h'-type commands resolve relative links; absolute "http…" targets and targets
		// starting with '{' are left as they are. finalUrl, which prepareDocument takes from the
		// loaded data, is preferred over the requested url.
		if(cmdKey.charAt(0) == 'h' && target.indexOf("http") != 0 && target.charAt(0) != '{') {
			String baseUrl = null;
			if(screen.page.finalUrl != null)
				baseUrl = screen.page.finalUrl;
			else
				baseUrl = screen.page.url;
			if(baseUrl != null) {
				int insertAt = -1;
				if(target.charAt(0) == '/') {
					int schemeIdx = baseUrl.indexOf("://");
					insertAt = baseUrl.indexOf('/', schemeIdx + 4);
					// Without a path after the host, the link goes right after the host, before
					// any query.
					int hostEnd = baseUrl.indexOf('?', schemeIdx + 4);
					if(insertAt < 0 || (hostEnd >= 0 && hostEnd < insertAt))
						insertAt = hostEnd >= 0 ? hostEnd : baseUrl.length();
				} else {
					int queryIdx = baseUrl.lastIndexOf('?');
					if(queryIdx <= 0) queryIdx = baseUrl.length();
					insertAt = baseUrl.lastIndexOf('/', queryIdx) + 1;
				}
				target = baseUrl.substring(0, insertAt) + target;
			}
		}

		// A "#cn" suffix anywhere after the first character closes a popup. Any returnDisplay
		// still pointing at the popup is moved to mainScreen before the popup is disposed, the
		// result then replaces mainScreen in place, and the suffix is cut from the command key.
		int cnIdx = cmdKey.indexOf("#cn");
		if(cnIdx > 0) {
			if(screen.popup) {
				if(action != null && action.returnDisplay != null && action.returnDisplay.equals(screen))
					action.returnDisplay = midlet.mainScreen;
				if(task != null && task.returnDisplay != null && task.returnDisplay.equals(screen))
					task.returnDisplay = midlet.mainScreen;
				DisplayState.dispose(screen);
			}
			screen = midlet.mainScreen;
			needNextScreen = false;
			cmdKey = cmdKey.substring(0, cnIdx);
		}

		String anchor = null;
		// The anchor is taken after the last '#' unless that '#' is the first character;
		// "page.xml#top" becomes target "page.xml" with anchor "top".
		int anchorIdx = target.lastIndexOf('#');
		if(anchorIdx > 0) {
			anchor = target.substring(anchorIdx+1);
			target = target.substring(0, anchorIdx);
		}

		ResourceHelper.ensureMemory();

		ListCanvas destination = screen;

		// A popup always sets needNextScreen, yet its destination stays the popup itself because
		// of the !popup test on the next line. In that case the flag only reaches the recursive
		// dispatch calls further down.
		if(screen.popup) needNextScreen = true;

		if(needNextScreen && ! screen.popup) destination = midlet.nextScreen;
		// "index" or "index.xml" opened on a non-popup screen resets ImageCache first. "exit"
		// closes the application and needs a non-null task for its progress view.
		if(mode =='y'){
			if(target.compareTo("index") == 0 || target.compareTo("index.xml") == 0) {
				if(! screen.popup) ImageCache.reset();
			}
			if(target.compareTo("exit") == 0){
				ClientMidlet.instance.removeFinished();
				ClientMidlet.instance.setScreen(task.progressView);
				ClientMidlet.instance.closeApp(task.progressView);
				ClientMidlet.instance.notifyDestroyed();
				return;
			}

			InputStreamReader source = ResourceHelper.openXmlReader(target);
			parseDocument(destination, source, cmdKey, target, task, anchor);
		}else if(mode=='l'){
			DataBuffer buffer = null;
			String charset = null;
			// With "lc|charset", the target is a number passed to the current page's load method,
			// and the charset is the second '|' field, so "lc|utf-8" yields "utf-8".
			if(cmdKey.indexOf("lc") == 0){
				buffer = new DataBuffer(screen.page.load(StringUtil.parseIntOr(target, -1),task));
				String[] parts = StringUtil.split(cmdKey, '|');
				charset = parts[1];

			}else{
				// A relative target is joined to the destination page's directory: url
				// "res/a/b.xml" with target "c.xml" gives "res/a/c.xml".
				if(target.charAt(0) != '/' && destination.page != null && destination.page.url != null)
					target = destination.page.url.substring(0, destination.page.url.lastIndexOf('/')+1)+target;
				buffer = new DataBuffer(ResourceHelper.loadBytes(target));
			}

			showResult(destination, buffer, cmdKey, target, task, null,charset, false, anchor,true);
		}else if(mode=='0'){ //Folder
			// Folder listings are always parsed into the calling screen rather than the
			// destination; "0d" asks for the listing variant that offers deletion.
			InputStreamReader reader = ElementFactory.buildFolderListing(target, cmdKey.compareTo("0d")==0);
			parseDocument(screen, reader, cmdKey, target, task, anchor);
		}else if(mode=='1'){ //StoreList
			// With "1d", the target is the index of a bookmark to delete before the listing is
			// rebuilt with delete entries.
			boolean showDelete = cmdKey.compareTo("1d") ==0;
			if(showDelete && !StringUtil.isEmpty(target)){
				removeStoreEntry(target);
			}
			InputStreamReader reader = ElementFactory.buildMenuListing(showDelete);
			parseDocument(screen, reader, cmdKey, target, task, anchor);
		}else if(mode=='i'){ //Move selection
			// The name is looked up in itemNames and mapped through itemIndexes to a row; unknown
			// names and out-of-range rows leave the selection unchanged.
			int idx = StringUtil.indexOfString(screen.page.itemNames,target);
			if(idx>=0) idx = screen.page.itemIndexes[idx];
			if(idx >= 0 && idx < screen.page.size()){
				screen.page.selectedIndex = idx;
				DisplayState.showSelected(screen);
				screen.repaint();
			}
		}else if(mode=='n'){ //jump to number cmd
			// Non-numeric targets parse to -2. "-1" selects the page's anchorIndex, and "popup"
			// opens a numeric box whose input comes back through a TextInputAction with filter
			// "num".
			int index = StringUtil.parseIntOr(target, -2);
			if(index == -1)
				index = screen.page.anchorIndex;
			else if(index == -2 && target.toLowerCase().compareTo("popup") == 0){
				TextBox tb = new TextBox(ResourceHelper.getCachedString(ResourceHelper.NUMBER_TITLE), "1", 10, TextField.NUMERIC);
				showTextBox("num", tb, screen, screen, task,null);
				return;
			}

			if(index >= 0 && index < screen.page.size()){
				screen.page.selectedIndex = index;
				DisplayState.showSelected(screen);
				screen.repaint();
			}
		}else if(mode=='s'){//shortcut
			// "srda" removes every record in Settings.ids before the lookup below runs.
			if(cmdKey.compareTo("srda")==0){//Alle Records
				long[] ids = Settings.ids;
				for(int i=0;i<ids.length;i++)
					Settings.removeRecord(ids[i],task.progressView);

			}
			// The record id is found in up to three steps: an "sr…" key parses the target as an
			// id, then the target is matched against pageTitles, and last a key "hash|target" is
			// tried.
			long recordid = -1;
			if(cmdKey.length() > 1 && cmdKey.charAt(1)=='r')
				recordid = StringUtil.parseIntOr(target,-1);

			String[] vals = null;
			if(recordid < 0){
				int idx = StringUtil.indexOfString(Settings.pageTitles,target);
				if(idx>=0)
					recordid=Settings.ids[idx];
			}

			if(recordid < 0 || (StringUtil.indexOfLong(Settings.ids, recordid) < 0 )) {
				vals = StringUtil.split(cmdKey, '|');
				String key = null;
				int hash = 0;
				// The hash comes from the third '|' field unless the key starts with "sq", so
				// "s|x|abc" looks up hashKey("abc")+"|"+target while any "sq…" key looks up
				// "0|"+target.
				if(vals.length>=3 && cmdKey.indexOf("sq")!=0)
					hash = Settings.hashKey(vals[2]);
				key = ""+hash+"|"+target;
				int idx = StringUtil.indexOfString(Settings.pageTitles,key);
				if(idx>=0) recordid = Settings.ids[idx];
			}
			// "srd" deletes the record it found, then shows the root folder listing "0" with
			// delete entries, followed by an info message.
			if(cmdKey.indexOf("srd") == 0){
				if(recordid >=0)
					Settings.removeRecord(recordid,task.progressView);
				task.returnDisplay = screen;
				InputStreamReader reader = ElementFactory.buildFolderListing("0", true);
				parseDocument(screen, reader, cmdKey, target, task, anchor);
				ResourceHelper.showInfo(ResourceHelper.loadString(ResourceHelper.INFO_TEXT),ResourceHelper.getCachedString(ResourceHelper.INFO_TITLE),screen);
			}else if(recordid < 0){
				if(cmdKey.indexOf("sqm") == 0)
					dispatch('m', vals[2]+target,screen,task,action,needNextScreen,"m|"+vals[1]);
				else if(cmdKey.indexOf("sqh") == 0)
					dispatch('h', vals[2]+target,screen,task,action,needNextScreen,"m|"+vals[1]);
				else{
					Transport transport = null;
					String param=null;
					if(target.indexOf("http") == 0){
						param="h";
						transport = new Transport(param,target,"d",true);
					}else{
						param = "m"+((vals != null && vals.length==2) ? "|"+vals[1] : "");
						transport = new Transport(param,target,"d",true);
					}

					// Otherwise a Transport is detached on the screen, and this task hands its
					// progress view over as the display to return to.
					task.progressView.showOn(task.returnDisplay);
					transport.detach(screen);
					task.running = false;
					task.returnDisplay = task.progressView;

				}
				return;
			}else{
				// The stored page is relabelled with the current command and target. Its
				// parentLink is the caller's "url|cacheKey", or stored int 9 followed by "|0" when
				// the caller has no page.
				CachedPage page = PageStore.readPage(recordid);
				page.cacheKey = cmdKey;
				page.url = target;
				String parentId = null;
				if(screen != null && screen.page != null)
					parentId = screen.page.url+"|"+screen.page.cacheKey;

				page.parentLink = parentId == null ? ((""+PageStore.readInt(9,page.task))+"|0") : parentId;

				if(! task.isBusy()) return;
				DisplayState.show(destination, page, anchor);
				destination.repaint();
			}
		}else if(mode == 'm'){    //http Query (post)
			// The server id is parsed from the command key, and an "mb" prefix selects a multipart
			// body instead of a plain POST.
			task.progressView.start();
			int server = ComponentFactory.parseId(cmdKey);
			CachedPage sourcePage = screen != null ? screen.page : null;
			HttpRequest httpRequest = cmdKey.indexOf("mb") == 0 ? CacheLimits.buildMultipart(target, task, server, sourcePage) : CacheLimits.buildPost(target, task, server, sourcePage);

			httpRequest = CacheLimits.finish(httpRequest);
			if(! task.isBusy()) return;
			task.progressView.advance(1);
			// "img" anywhere after the first character forces an "image/" type, so showResult
			// opens the response in an ImageCanvas.
			if(cmdKey.indexOf("img") > 0){
				httpRequest.charset = "image/";
			}
			showResult(destination, new DataBuffer(httpRequest), cmdKey, target, task, StringUtil.contentKey(httpRequest.charset),  httpRequest.charset, false, anchor,true);
		}else if(mode=='h'){ //Http Query (url)

			task.progressView.start();
			HttpRequest httpRequest = CacheLimits.buildRequest(target, cmdKey, task, true,screen != null ? screen.page : null);
			httpRequest = CacheLimits.finish(httpRequest);

			if(! task.isBusy()) return;
			task.progressView.advance(1);
			if(cmdKey.indexOf("img") > 0){
				httpRequest.charset = "image/";
			}
			showResult(destination, new DataBuffer(httpRequest), cmdKey, target, task,StringUtil.contentKey(httpRequest.charset), httpRequest.charset, false, anchor,true);
		}else if(mode=='p'){ //Platform Request
			// The task is finished before the target is handed to platformRequest; a failure is
			// reported with showError against the calling screen.
			try{
				if(task != null){
					TaskUtil.finishTask(task);
					task.running = false;
				}
				Thread.sleep(100);
				midlet.platformRequest(target);
			}catch(Exception ge){
				ResourceHelper.showError("Plattform Request failed:"+target, ge, action, screen);
			}
		}else if(mode=='x'){ //Extern
			// "cnote" resets the current index to -1, clears the modified flag, swaps screens and
			// makes the new screen the action's return display.
			if(target.compareTo("cnote")==0){ //create note
				ImageCache.state.current.index = -1;
				ImageCache.state.current.modified = false;
				ListCanvas nextScreen = midlet.swapScreen();
				if(action != null)	action.returnDisplay = nextScreen;
				return;
			}

			if(target.compareTo("book")==0){
				if(screen.page.bookText==null) screen.page.bookText = "";
				// The bookmark note is edited in a box of up to 999 characters, starting from an
				// empty string when the page has none.
				TextBox tb = new TextBox(ResourceHelper.getCachedString(ResourceHelper.BOOK_TITLE), screen.page.bookText, 999, TextField.ANY);
				showTextBox("book", tb, screen, screen, task,null);
				return;
			}

			if(target.compareTo("httpurl")==0){
				if(screen.page == null) return;
				for(int i=0;i<screen.page.entries.length;i++){
					if(ParamTypes.isEntry(screen.page.entries[i]))
					{
						try{
							ParamEntry param = (ParamEntry)screen.page.entries[i];
							String value = param.getHandler().getHint(false, param);
							if(value.compareTo("url") == 0){
								value = param.getHandler().getText(false,param);
								target = value;
								break;
							}
						}catch(Exception ex){ex.printStackTrace();}
					}
				}
				if(target.compareTo("httpurl")==0) return;
				if(target.indexOf("http") != 0)
					target = "http://"+target;
				dispatch('h', target, screen, task, action, needNextScreen, "h");
				return;
			}
			if(target.indexOf("update|") == 0){
				target = target.substring(7);
				String device = midlet.getAppProperty("DEVICE_ID");
				if(device == null) device = "Generic/midp10";
				target += ("&id="+device);
				if(midlet.urls.length == 1) target += ("&JAD-SERVERURLS="+StringUtil.urlEncode(midlet.urls[0]));
				dispatch('h', target, screen, task, action, needNextScreen, "h");

			}else if(target.compareTo("qrcode")==0){ //qrcode reader
				ResourceHelper.showInfo("QR Recording not supported on your phone!", "Not supported!",screen);
			}else   if(target.compareTo("keys")==0){
				KeysAction ka = new KeysAction(false);
				ka.detach(screen);
				task.returnDisplay = ka.progressView;
			}

		}else if(cmdKey.indexOf("but") == 0){

			// The target reads "ref>name"; "loInfo>Info" calls createAction("Info", "loInfo",
			// "s"). The current task gives up its progress view as its return display before the
			// new action is detached.
			String[] parts = StringUtil.split(target, '>');
			ResultView newTask = createAction(parts.length>1 ? parts[1] :null, parts[0], "s");
			if(newTask != null){
				task.returnDisplay = task.progressView;
				task.progressView=null;
				newTask.detach(screen);
			}
			return;
		}
		}

	/**
	 * Builds a page from the reader and shows it with the anchor. It returns null when the task
	 * stops being busy, and also on any failure, which goes to TaskUtil.handleError with the
	 * reader appended to the message.
	 */
	public static CachedPage parseDocument(ListCanvas screen, InputStreamReader reader, String filterCmd, String url, DisplayTask task, String anchor) {
		try{
			if(! task.isBusy()) return null;
			if(reader == null)  throw new Exception(ResourceHelper.loadString(ResourceHelper.ERR_NO_DATA));
			CachedPage page = ImageCache.buildPage(reader, filterCmd, url, screen, task);
			if(! task.isBusy()) return null;
			if(page == null)
				throw new Exception(ResourceHelper.loadString(ResourceHelper.ERR_NO_PAGE));

			DisplayState.show(screen, page, anchor);
			screen.repaint();

			return page;
		}catch(Exception ge){
			TaskUtil.handleError(task, ResourceHelper.loadString(ResourceHelper.ERR_PARSE_FAILED)+reader, ge);
		}
		return null;
	}

	/**
	 * Image data becomes an ImageCanvas; video and audio go to an ActionForm that opens after 500
	 * ms through DelayedCall. In those three cases dataClose is cleared so that the finally block
	 * leaves the buffer open for the viewer. Any other content is parsed into a page and shown.
	 */
	public static void showResult(ListCanvas screen, DataBuffer data, String command, String url,
			DisplayTask task, String forceContentType, String contentType, boolean skipGzip, String anchor, boolean dataClose) {
		CachedPage page = null;
		boolean dataRead = false;
		try{
			if(! task.isBusy())
				return;

			if(contentType != null){
				ActionForm handler = null;
				contentType = contentType.toLowerCase();
				if(contentType.indexOf("image/") == 0){
					ImageCanvas ic = new ImageCanvas(data, screen, url, -1);
					ClientMidlet.instance.setScreen(ic);
					if(task != null)
						task.returnDisplay = ic;
					dataClose = false;
					return;
				}else if(contentType.indexOf("video/") == 0){
					handler = new ActionForm(data, data.stream != null, contentType, screen, url);
				}else if(contentType.indexOf("audio/") == 0){
					handler = new ActionForm(data, data.stream != null, contentType, screen, url);
				}
				if(handler != null){
					new DelayedCall(handler, screen, 500);
					dataClose = false;
					return;
				}
			}

			// A buffer with no stream and no bytes counts as an empty response.
			if(data.stream == null && (data.data == null || data.data.length <= 0)){
				throw new Exception(ResourceHelper.loadString(ResourceHelper.ERR_NO_DATA));
			}

			page = new CachedPage();
			if(anchor == null){
				page.frozen = true;
				page.args = new Object[]{screen,anchor};
			}

			// Set before parsing starts, so a failure from here on triggers the UrlRequestAction
			// fallback instead of the parse error message.
			dataRead = true;
			page = prepareDocument(data, command, url, screen, task, forceContentType,page);
			if(! task.isBusy())
				return;
			data.close(false);
			data = null;


			// A page that still holds a loader is not shown again: the loader is dropped, the
			// loading flag is cleared and the screen is only repainted.
			if(page != null && page.loader != null){
				page.loader = null;
				DisplayState.loading = false;
				screen.repaint();
				return;
			}

			if(page == null || page.size() <= 0)  throw new Exception(ResourceHelper.loadString(ResourceHelper.ERR_NO_PAGE));

			DisplayState.show(screen, page, anchor);
			screen.repaint();

		}catch(Exception ge){
			// A failure with a loader that is no longer busy is ignored. After data was read, a
			// small XML request is built with the url placed at '$' in the parameter format;
			// before that, the error goes to handleError.
			if(page != null && page.loader != null && !page.loader.isBusy()){
				return;
			}else if(dataRead){
				UrlRequestAction action = new UrlRequestAction("<ps t=\""+ResourceHelper.loadString(ResourceHelper.PLATFORM_TAG)+"\"><pa>"+StringUtil.fillPlaceholder(ResourceHelper.loadString(ResourceHelper.PARAM_FORMAT),'$',url)+"</pa></ps>");
				action.detach(screen);
			}else
				TaskUtil.handleError(task, ResourceHelper.loadString(ResourceHelper.ERR_PARSE_FAILED)+": "+contentType+":"+url, ge);
		}finally{
			if(dataClose && data != null)
				data.close(false);
		}
	}

	/**
	 * The key falls back through fallbackKey, and finalUrl records data.url. Compressed data is
	 * decoded through a listener into a reader, and the buffer is closed before parsing that
	 * reader; plain data is parsed straight from the buffer, using forceContentType.
	 */
	public static CachedPage prepareDocument(DataBuffer data, String command, String url, ListCanvas screen, DisplayTask task, String forceContentType, CachedPage page) {
		if(page == null)
			page = new CachedPage();
		Listener listener = ImageCache.createListener(false,page,task);
				
		page.key = fallbackKey(page.key, url, command);
		page.finalUrl = data.url;
		if(StreamCodec.isCompressed(data)){
			task.progressView.setText(ResourceHelper.getCachedString(ResourceHelper.LOADING_TEXT));
			StreamCodec.decode(page,task.progressView,listener,data,true);
			if(data != null)data.close(false);
			data = null;
			task.progressView.finish();
			ResourceHelper.collectGarbage();
			task.progressView.setProgress(2);
			page = ImageCache.buildPage(listener.reader, command, url, screen, task, page, listener);
		}else{
			task.progressView.setProgress(2);
			page = ImageCache.buildPage(data, command, url, screen, task, page, listener,forceContentType);
		}
		return page;
	}

	/**
	 * A null screen falls back to mainScreen, unless toNextScreen overrides it.
	 */
	public static void showPage(ListCanvas screen, DataBuffer data, String contentType,
			boolean toNextScreen, String url, String command, DisplayTask task) {
		ListCanvas destination = screen;
		if(screen == null) destination = midlet.mainScreen;
		// toNextScreen routes the page to nextScreen. Unlike dispatch, the anchor is read but is not
		// removed from the url.
		if(toNextScreen)
			destination = midlet.nextScreen;

		String anchor = null;
		int anchorIdx = url.lastIndexOf('#');
		if(anchorIdx > 0){
			anchor = url.substring(anchorIdx+1);
		}
		showResult(destination, data, command, url, task, null,contentType, true,anchor,true);
	}


	/**
	 * Each text, choice or list entry whose hint equals one of targetKeys fills the matching slot,
	 * so the result lines up with targetKeys. Keys with no match stay null, and a later entry with
	 * the same hint overwrites an earlier one.
	 */
	public static String[] collectValues(boolean asLookup, CachedPage contextPage, String[] targetKeys) {
		Event[] params = contextPage.entries;
		String[] values = new String[targetKeys.length];
		for(int i=0;i<params.length;i++){
			if(params[i] == null) continue;
			int type = params[i].handler.getTypeId();
			if(type == TextType.ID || type == ChoiceType.ID || type == ListType.ID){
				ParamEntry param = (ParamEntry)params[i];
				String key = param.getHandler().getHint(asLookup, param);
				for(int j=0;j<targetKeys.length;j++){
					if(key.compareTo(targetKeys[j]) == 0){
						values[j] = param.getHandler().getText(asLookup, param);
						break;
					}
				}
			}
		}
		return values;
	}


	/**
	 * Counterpart of collectValues that always matches hints in lookup form; values must be at
	 * least as long as keys, because values[j] is used for keys[j].
	 */
	public static void replaceValues(CachedPage page, String[] keys, String[] values) {
		Event[] params = page.entries;
		for(int i=0;i<params.length;i++){
			if(params[i] == null) continue;
			int type = params[i].handler.getTypeId();
			if(type == TextType.ID || type == ChoiceType.ID || type == ListType.ID){
				ParamEntry param = (ParamEntry)params[i];
				String key = param.getHandler().getHint(true, param);
				for(int j=0;j<keys.length;j++){
					if(key.compareTo(keys[j]) == 0){
						param.getHandler().setText(param, values[j]);
						break;
					}
				}
			}
		}
	}

	/**
	 * OK and Cancel commands are added, and a CommandTask connects the box to a TextInputAction
	 * that receives filterCmd and handlerArg and returns to resumeScreen.
	 */
	public static void showTextBox(String filterCmd, TextBox tb, Displayable inputScreen, ListCanvas resumeScreen, DisplayTask task, Object handlerArg) {
		tb.addCommand(midlet.okCommand);
		tb.addCommand(midlet.cancelCommand);

		new CommandTask(tb, inputScreen, resumeScreen, true, new TextInputAction(resumeScreen, filterCmd, handlerArg));

		// The box is shown once, by the task as it ends: showing a shown box again takes its keys.
		if(task != null) task.returnDisplay = tb;

	}

	/**
	 * The bytes are split into byte arrays for the constructor. Type codes 1, 5, 6, 8, 9, 10, 12
	 * and 13 map to the classes below, and any other code goes to ComponentFactory.decodeEvent.
	 */
	public static ResultView createActionFromBytes(int actionType, byte[] data) {
		byte[][] aparams = BaseStore.decodeArrays(data);
		if(actionType == 1)
			return new Link(aparams);
		else if(actionType == 8)
			return new UrlRequestAction(aparams);
		else if(actionType == 9)
			return new PageLoadAction(aparams);
		else if(actionType == 12)
			return new Transport(aparams);
		else if(actionType == 13)
			return new LoInfoAction(aparams);
		else if(actionType == 5)
			return new StoreObjectAction(aparams);
		else if(actionType == 10)
			return new ReloadAction(aparams);
		else if(actionType == 6)
			return new SettingsEvent(aparams);

		return ComponentFactory.decodeEvent(actionType,aparams);
	}

	public static void confirmDelete(ReloadAction action) {
		// With reload set, only the "deleteInformNote" page is shown on nextScreen.
		if(action.reload) {
			DisplayState.show(midlet.nextScreen,
					ImageCache.buildPage(ResourceHelper.openXmlReader("deleteInformNote"), "#", null, midlet.nextScreen, action), null);
			action.returnDisplay = midlet.nextScreen;
		} else {
			CachedPage page = midlet.mainScreen.page;
			if(page == null || page.task == null) return;
			// The parent ids and record id are read through page.task before that task is aborted
			// and set to null, since both reads need it.
			int[] parentIds = Settings.readIds(PageStore.readInt(9,page.task));
			long id = page.task.recordId;
			page.task.abort();
			page.task = null;
			DisplayState.dispose(midlet.mainScreen);
			Settings.removeRecord(id,action.progressView);
			Settings.commit();
			ListCanvas destination = null;

			// walk back to the nearest parent entry that still has a valid offset
			int i=parentIds.length-1;
			int selectionOffset = -1;
			int firstItemOffset = i>=0 ? parentIds[0] : 0;
			if(i>=0)
				selectionOffset = Settings.readOffset(parentIds[i]);

			// Walks back from the last parent until one has a non-negative offset, stopping at the
			// first. With parents {3, 7, 9} where only 7 has an offset, the folder listing for "7"
			// is shown. If none has one, "3" is shown, and with no parents at all, "0".
			while(selectionOffset < 0 && i>0){
				i--;
				selectionOffset = Settings.readOffset(parentIds[i]);
			}


			if(i<0) selectionOffset = 0;
			else selectionOffset = parentIds[i];

			DisplayState.show(midlet.mainScreen,
					ImageCache.buildPage(ElementFactory.buildFolderListing(""+selectionOffset, false), "0", ""+selectionOffset, midlet.mainScreen, action), null);

			DisplayState.dispose(midlet.nextScreen);
			
			action.returnDisplay = midlet.mainScreen;
			ResourceHelper.showInfo(ResourceHelper.loadString(ResourceHelper.INFO_TEXT),ResourceHelper.getCachedString(ResourceHelper.INFO_TITLE),midlet.mainScreen);

		}
	}

	public static void addBookmark(CachedPage page, String title) {
		// Pages without a url or command key are skipped, as are pages whose key starts with '#',
		// like the "#" page confirmDelete builds.
		if(page.url == null || page.cacheKey == null || page.cacheKey.charAt(0) == '#' ) return;
		syncStore(page.url,page.cacheKey,title,null);
	}


	/**
	 * Four parallel bookmark lists (command, url, title, icon) are kept in records whose
	 * ids are listed in a record referenced by slot 4. Every call appends one entry to each list,
	 * so the lists stay the same length. The first call creates all five records.
	 */
	public static void syncStore(String url, String command, String title, String icon){
		int[] cacheSlots = null;
		int cacheSlotsId = Settings.slots[4];
		String[] commands = new String[0];
		String[] urls = new String[0];
		String[] titles = new String[0];
		String[] icons = new String[0];

		// Five records are created here: one empty record per list, plus the record holding their
		// four ids, which is stored in slot 4.
		if(cacheSlotsId <= 0){ //Init
			cacheSlots = new int[4];

			cacheSlots[0] = Settings.storeBytes(BaseStore.encodeStrings(commands));
			cacheSlots[1] = Settings.storeBytes(BaseStore.encodeStrings(urls));
			cacheSlots[2] = Settings.storeBytes(BaseStore.encodeStrings(titles));
			cacheSlots[3] = Settings.storeBytes(BaseStore.encodeStrings(icons));

			Settings.writeInt(4, Settings.storeBytes(BaseStore.encodeInts(cacheSlots)));
		}else{
			cacheSlots = BaseStore.decodeInts(Settings.readBytes(cacheSlotsId));
			commands = BaseStore.decodeStrings(Settings.readBytes(cacheSlots[0]));
			urls = BaseStore.decodeStrings(Settings.readBytes(cacheSlots[1]));
			titles =  BaseStore.decodeStrings(Settings.readBytes(cacheSlots[2]));
			icons = BaseStore.decodeStrings(Settings.readBytes(cacheSlots[3]));
		}

		// Entries are appended without a duplicate check, so bookmarking the same page twice
		// stores it twice.
		commands = StringUtil.appendToArray(commands,command);
		urls = StringUtil.appendToArray(urls,url);
		titles = StringUtil.appendToArray(titles, title);

		// The icon "-1" is stored as null.
		if(icon != null && icon.compareTo("-1")==0)
			icon = null;
		icons = StringUtil.appendToArray(icons, icon);

		Settings.writeBytes(cacheSlots[0],BaseStore.encodeStrings(commands));
		Settings.writeBytes(cacheSlots[1],BaseStore.encodeStrings(urls));
		Settings.writeBytes(cacheSlots[2],BaseStore.encodeStrings(titles));
		Settings.writeBytes(cacheSlots[3],BaseStore.encodeStrings(icons));
	}

	/**
	 * Remove a store entry by index
	 */
	public static void removeStoreEntry(String name) {
		int cacheSlotsId = Settings.slots[4];
		if(cacheSlotsId <= 0) return;
		int[] cacheSlots = BaseStore.decodeInts(Settings.readBytes(cacheSlotsId));
		String[] commands = BaseStore.decodeStrings(Settings.readBytes(cacheSlots[0]));
		String[] urls = BaseStore.decodeStrings(Settings.readBytes(cacheSlots[1]));
		String[] titles =  BaseStore.decodeStrings(Settings.readBytes(cacheSlots[2]));
		String[] icons = BaseStore.decodeStrings(Settings.readBytes(cacheSlots[3]));

		// name is a decimal index, so "2" removes the third entry from all four lists, keeping
		// them aligned. A non-numeric or out-of-range name changes nothing.
		int idx = StringUtil.parseIntOr(name,-1);
		if(idx < 0 || idx >= commands.length) return;

		commands = StringUtil.removeAt(commands,idx);
		urls = StringUtil.removeAt(urls,idx);
		titles = StringUtil.removeAt(titles,idx);
		icons = StringUtil.removeAt(icons,idx);

		Settings.writeBytes(cacheSlots[0],BaseStore.encodeStrings(commands));
		Settings.writeBytes(cacheSlots[1],BaseStore.encodeStrings(urls));
		Settings.writeBytes(cacheSlots[2],BaseStore.encodeStrings(titles));
		Settings.writeBytes(cacheSlots[3],BaseStore.encodeStrings(icons));
	}

	/**
	 * A non-empty key is returned unchanged, and command must not be empty. For 'm' commands whose
	 * url contains CacheLimits.cachePrefix, the key is selectedId, "|" and the text after the
	 * prefix plus one character; with prefix "sid" and url ".../a?sid=42" that text is "42".
	 */
	public static String fallbackKey(String key, String url, String command) {
		if(!StringUtil.isEmpty(key))
			return key;

			String identifier = "";
			if(url != null && command.charAt(0) == 'm'){
				String prefix = CacheLimits.cachePrefix;
				int idx = url.indexOf(prefix);
				if(idx >= 0){
					idx = idx+prefix.length()+1;
					if(idx < url.length()){
						identifier = (command.charAt(0)=='m'? midlet.selectedId+"|" : "")+url.substring(idx);
						key = identifier;
					}
				}
			}

			// Otherwise 'h' commands use the url and other commands use "command|url". If that is
			// still empty, the current time in milliseconds is used.
			if(StringUtil.isEmpty(key)){
				if(command.charAt(0)=='h'){
					identifier = url;
				}else
					identifier = command + "|" + url;
			}

			if(StringUtil.isEmpty(identifier))
				identifier = ""+new Date().getTime();
			return identifier;

	}

	/**
	 * "settings|" references and a few fixed names map to the action classes here; every other
	 * reference is resolved by ComponentFactory from the name, reference and the on value.
	 */
	public static ResultView createAction(String linkName, String linkRef, String on) {

		if(linkRef.indexOf("settings|") ==0){
			return new SettingsEvent(linkName, linkRef);
		}else if(linkRef.compareTo("userDataWeb")==0){
			return new SettingsEvent(linkName, "settings|userDataWeb");
		}else if(linkRef.compareTo("deleteObjectInfo")==0){
			return new ReloadAction(true);
		}else if(linkRef.compareTo("deleteObject")==0){
			return new ReloadAction(false);
		}else if(linkRef.compareTo("storeObject")==0){
			return new StoreObjectAction();
		}else if(linkRef.compareTo("loInfo")==0){
			return new LoInfoAction();
		}else
			return ComponentFactory.resolveLink(linkName,linkRef,on);
	}


}
