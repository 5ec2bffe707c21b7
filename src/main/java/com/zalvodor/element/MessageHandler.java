/*
 * Dispatches incoming ViewState messages by the lowercased title: titles starting with "men", "li"
 * or "but" go to MenuBuilder, "eva" to OutputElementBuilder, and exactly "out" to
 * ElementFactory.getSystemValue. Every branch builds into the shared MenuBuilder.menuContext,
 * which the constructor fills from the caller's layout.
 */
package com.zalvodor.element;

import com.zalvodor.res.Handler;
import com.zalvodor.res.ViewState;

/**
 * Handles element messages and dispatches them by their element type.
 */
class MessageHandler implements Handler{

	
  CachedPage cache;

	/**
	 * Later messages use this copy in menuContext, not the layoutState passed here.
	 */
	public MessageHandler(CachedPage cache, Listener layoutState) {
		this.cache = cache;
		MenuBuilder.copyLayout(MenuBuilder.menuContext,layoutState);
	}

	public void onMessage(int arg,Object data) {
		if(data == null)return;
		
		
		ViewState tdata = (ViewState)data;

		String title = tdata.title;
		if(title == null)return;
		//command is the type of element
		String command = title.toLowerCase();

		// These are prefix checks, so "list" and "button" match, as does any other title starting
		// with "li".
		if (command.indexOf("men") == 0 || command.indexOf("li") == 0 || command.indexOf("but") == 0) {
			//menu
			MenuBuilder.buildElement(tdata, MenuBuilder.menuContext,cache);
			
		} else if (command.indexOf("eva") == 0) {
			
			OutputElementBuilder.buildEval(tdata, MenuBuilder.menuContext, cache);
			
		} else if (command.compareTo("out") == 0) {
			char type='\0';
			String val = null;
			// If several lines share a key, the last one wins; missing keys leave type '\0' and
			// val null.
			for(int i=0;i<tdata.lines.length;i++) {
				char key = tdata.lines[i].charAt(0);
				if(key =='t') {
					type = tdata.items[i].toLowerCase().charAt(0);
				}else if(key =='v') {
					val = tdata.items[i];
				}
			}
			ElementFactory.getSystemValue(val, type, MenuBuilder.menuContext, cache);
		}
	}
}
