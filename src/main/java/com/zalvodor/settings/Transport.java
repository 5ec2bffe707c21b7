/*
 * Fetches one object over HTTP into the page store as a DisplayTask. detach records the canvas and
 * calls enter. execute builds the request from param, streams the response into PageStore with
 * download progress, and then either shows the stored page on the canvas or shows an info message.
 * The connection is closed on every path out of execute.
 */
package com.zalvodor.settings;

import javax.microedition.io.HttpConnection;

import com.zalvodor.app.ComponentFactory;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.nav.TaskUtil;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.config.PageStore;
import com.zalvodor.http.CacheLimits;
import com.zalvodor.http.HttpRequest;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;

/**
 * Downloads an object from the server and stores it on the phone under its target as title. param
 * is the request key ("h" for an absolute URL, else "m|server"); a shown object is opened when
 * stored, otherwise the user is told that it was stored.
 */
public class Transport extends DisplayTask implements ResultView {
	public static int typeId = 12;
	public String param;
	public String target;
	public String kind;
	public boolean show;
	public ListCanvas canvas;

	public Transport(String param, String target, String kind, boolean show) {
		this.param = param;
		this.target = target;
		this.kind = kind;
		this.show = show;
	}

	public Transport(byte[][] fields) {
		// Fields are read by position, in the order getBytes writes them; show is stored as the
		// int 1 or 0.
		this(new String(fields[0]), new String(fields[1]), new String(fields[2]), BaseStore.readInt(fields[3]) == 1);
	}

	public byte[] getBytes() {
		return BaseStore.encodeArrays(new byte[][] { param.getBytes(), target.getBytes(), kind.getBytes(), BaseStore.writeInt(show ? 1 : 0) });
	}

	public int getStatus() {
		return typeId;
	}

	public void detach(ListCanvas canvas) {
		// execute reads canvas.page, so the canvas must be stored before enter.
		this.canvas = canvas;
		enter(canvas);
	}

	protected void execute() {
		// A param starting with 'h' builds the request from target as an address; any other param
		// is parsed into an id for the request.
		HttpRequest request = param.charAt(0) == 'h' ? CacheLimits.buildRequest(target, param, this, true, canvas.page) : CacheLimits.openRequestById(target, this, ComponentFactory.parseId(param), canvas.page);
		HttpConnection c = null;
		try {
			c = CacheLimits.openConnection(request, progressView);
			long id = PageStore.download(request.responseStream, (int) request.expectedLength, request.charset, target, param, target, this, progressView, true);
			// When isBusy() is false the method stops without showing anything, while the finally
			// block still closes the connection.
			if (!isBusy())
				return;
			if (show) {
				DisplayState.show(canvas, PageStore.readPage(id), null);
				returnDisplay = canvas;
			} else {
				ResourceHelper.showInfo(ResourceHelper.loadString(ResourceHelper.objectStoredText), ResourceHelper.loadString(ResourceHelper.INFO_TITLE), canvas);
			}
		} catch (Exception e) {
			TaskUtil.handleError(this, ResourceHelper.loadString(ResourceHelper.storeFailedText) + target, e);
		} finally {
			StringUtil.closeQuietly(c);
		}
	}

	public void attach(ListCanvas canvas) {
	}

	public void deliver(ListCanvas canvas, Event event) {
	}

	protected void cleanup() {
	}
}
