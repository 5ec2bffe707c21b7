/*
 * Loads a page over HTTP as a display task and hands the result to the page view. detach must run
 * first: it stores the canvas that execute reads, shows a progress display and enters the task.
 * execute builds the request from the stored page settings, wraps it in a DataBuffer and passes it
 * to CommandHandler.showPage, together with a target name that may carry the anchor. The settings
 * persist as an eight-field byte record, which the byte[][] constructor reads in the order
 * getBytes writes.
 */
package com.zalvodor.settings;

import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.nav.CommandHandler;
import com.zalvodor.app.nav.DataBuffer;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.nav.TaskUtil;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.http.HttpRequest;
import com.zalvodor.http.RequestBuilder;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.ResourceHelper;

public class PageLoadAction extends DisplayTask implements ResultView {
    private String pageName;
    private String separator;
    private boolean cached;
    private boolean keepHistory;
    private String anchor;
    private ListCanvas canvas;
    private int cacheLevel;
    public String[] pageParams;
    public String[] pageFlags;

    public PageLoadAction(String pageName, String separator, boolean cached, boolean keepHistory, int cacheLevel,
            String[] pageParams, String[] pageFlags, String anchor) {
        this.pageName = pageName;
        this.separator = separator;
        this.cached = cached;
        this.keepHistory = keepHistory;
        this.cacheLevel = cacheLevel;
        this.pageParams = pageParams;
        this.pageFlags = pageFlags;
        // A null anchor becomes the empty string, so execute can call anchor.length() and
        // compareTo without a null check.
        this.anchor = anchor == null ? "" : anchor;
    }

    /**
     * Fields are read in the same fixed order getBytes writes them; reordering either side breaks
     * records stored earlier.
     */
    public PageLoadAction(byte[][] fields) {
        int i = 0;
        this.pageName = new String(fields[i++]);
        this.separator = new String(fields[i++]);
        // Booleans are stored as an int, and only 1 reads back as true; any other stored value
        // gives false.
        this.cached = BaseStore.readInt(fields[i++]) == 1;
        this.keepHistory = BaseStore.readInt(fields[i++]) == 1;
        this.cacheLevel = BaseStore.readInt(fields[i++]);
        this.pageParams = BaseStore.decodeStrings(fields[i++]);
        this.pageFlags = BaseStore.decodeStrings(fields[i++]);
        this.anchor = new String(fields[i++]);
    }

    public byte[] getBytes() {
        return BaseStore.encodeArrays(new byte[][]{
                this.pageName.getBytes(),
                this.separator.getBytes(),
                BaseStore.writeInt(this.cached ? 1 : 0),
                BaseStore.writeInt(this.keepHistory ? 1 : 0),
                BaseStore.writeInt(this.cacheLevel),
                BaseStore.encodeStrings(this.pageParams),
                BaseStore.encodeStrings(this.pageFlags),
                this.anchor.getBytes()});
    }

    public int getStatus() {
        // A fixed code for this task kind; the sibling tasks shown return 10 and 8.
        return 9;
    }

    protected void execute() {
        try {
            // The canvas page, the cache flag and level, this task and both parameter arrays all
            // go to the builder; canvas must already be set by detach, or this line throws and the
            // catch below shows the page error.
            HttpRequest request = RequestBuilder.buildRequest(
                    pageName, separator, canvas.page, cached, cacheLevel, this, pageParams, pageFlags, true);
            // null once the task was cancelled or an error was shown
            if (request == null) {
                return;
            }
            // The charset is copied out before the request reference is dropped, because showPage
            // needs it after that point.
            String charset = request.charset;
            DataBuffer buffer = new DataBuffer(request);
            request = null;
            // If the task is no longer busy, the fetched data is dropped and no page is shown.
            if (!isBusy()) {
                return;
            }
            if (buffer != null) {
                // the "firstpage" anchor starts the loaded page from the top; any other anchor
                // goes after '#' in the url, where showPage reads it
                if (anchor != null && anchor.compareTo("firstpage") == 0) {
                    canvas.page.cursor = 0;
                }
                // The target name is the page name, with "#" and the anchor added unless the
                // anchor is empty or "firstpage"; for example, "home" with "top" gives "home#top",
                // while "home" with "firstpage" or "" stays "home".
                CommandHandler.showPage(canvas, buffer, charset, keepHistory,
                        anchor.length() > 0 && anchor.compareTo("firstpage") != 0 ? pageName + "#" + anchor : pageName, "#", this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building, reading or showing is printed and reported with the
            // page-error string, this task and the canvas.
            ResourceHelper.showError(ResourceHelper.loadString(ResourceHelper.pageErrorId), e, this, canvas);
        }
    }

    public void detach(ListCanvas canvas) {
        // The canvas is stored before enter so that execute has it.
        this.canvas = canvas;
        TaskUtil.showProgress(this,
                ResourceHelper.getCachedString(ResourceHelper.progressTitleId),
                ResourceHelper.loadString(ResourceHelper.progressMessageId), 0);
        enter(canvas);
    }

    public void attach(ListCanvas canvas) {
    }

    public void deliver(ListCanvas canvas, Event event) {
    }

    protected void cleanup() {
    }
}
