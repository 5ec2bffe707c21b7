/*
 * Waits 200 ms on its own thread, then passes the item and its canvas to the handler's
 * processEvent.
 */
package com.zalvodor.pages;

class EventThread extends Thread {
	private final PageItem pageItem;

	EventThread(PageItem pageItem) {
		this.pageItem = pageItem;
	}

	public void run() {
		try {
			sleep(200L);
		} catch (Exception e) {
		}
		((PageItemHandler)pageItem.handler).processEvent(pageItem.getSelf(pageItem), pageItem.canvas);		
	}
}
