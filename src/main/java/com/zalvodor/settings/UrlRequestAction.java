/*
 * Builds a page from stored bytes and shows it on the midlet's next screen as a display task.
 * execute uses the callback-and-listener form of ImageCache.buildPage only when both fields are
 * set, and passes the result to DisplayState.show. While the task is still busy, it then switches
 * the midlet to that screen and records it as returnDisplay. Only data, name and separator
 * persist; the canvas, callback and listener are not part of the byte record.
 */
package com.zalvodor.settings;

import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.nav.TaskUtil;
import com.zalvodor.element.CachedPage;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.element.ImageCache;
import com.zalvodor.element.Listener;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.ResourceHelper;

public class UrlRequestAction extends DisplayTask implements ResultView {
    public byte[] data;
    public String name;
    public String separator;
    public ListCanvas canvas;
    public CachedPage callback;
    public Listener listener;

    public UrlRequestAction(String page) {
        // The short form defaults to an empty name and a "#" separator.
        this.data = page.getBytes();
        this.name = "";
        this.separator = "#";
    }

    public UrlRequestAction(String page, String pageName, String separator) {
        this.data = page.getBytes();
        this.name = pageName;
        this.separator = separator;
    }

    /**
     * The fields are read in the order getBytes writes them: data, name, separator.
     */
    public UrlRequestAction(byte[][] fields) {
        // The page bytes are kept as read, while name and separator are decoded as strings.
        this.data = fields[0];
        this.name = new String(fields[1]);
        this.separator = new String(fields[2]);
    }

    public byte[] getBytes() {
        return BaseStore.encodeArrays(new byte[][]{this.data, this.name.getBytes(), this.separator.getBytes()});
    }

    public int getStatus() {
        // A fixed code for this task kind, distinct from the 9 and 10 of the sibling tasks.
        return 8;
    }

    protected void execute() {
        ClientMidlet midlet = ClientMidlet.instance;
        try {
            if (this.callback != null && this.listener != null) {
                // The listener is pointed at this task before it is handed to buildPage.
                this.listener.display = this;
                DisplayState.show(midlet.nextScreen, ImageCache.buildPage(this.data, this.separator, this.name,
                        midlet.nextScreen, this, this.callback, this.listener, null), null);
            } else {
                DisplayState.show(midlet.nextScreen, ImageCache.buildPage(this.data, this.separator, this.name,
                        midlet.nextScreen, this, null), null);
            }
            // If the task is no longer busy, the built page has already gone to DisplayState.show,
            // but the screen is not switched and returnDisplay is not set.
            if (!isBusy()) {
                return;
            }
            midlet.setScreen(midlet.nextScreen);
            this.returnDisplay = midlet.nextScreen;
            midlet.nextScreen.repaint();
        } catch (Exception e) {
            // Any failure building or showing the page is reported with the URL-error string and
            // no display.
            ResourceHelper.showError(ResourceHelper.loadString(ResourceHelper.urlErrorId), e, this, null);
        }
    }

    public void detach(ListCanvas canvas) {
        this.canvas = canvas;
        TaskUtil.showProgress(this, null, null, 0);
        enter(canvas);
    }

    protected void cleanup() {
    }

    public void attach(ListCanvas canvas) {
    }

    public void deliver(ListCanvas canvas, Event event) {
    }
}
