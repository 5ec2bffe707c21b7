/*
 * Result holder that attaches to and detaches from list canvases, delivers events to them, and
 * exposes bytes and status.
 */
package com.zalvodor.app.nav;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.ui.ListCanvas;

public interface ResultView {

	void attach(ListCanvas canvas);

	void detach(ListCanvas canvas);

    void deliver(ListCanvas canvas, Event event);
    
    byte[] getBytes();

    int getStatus();
    
}
