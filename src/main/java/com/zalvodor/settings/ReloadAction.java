/*
 * Display task whose execute only passes itself to CommandHandler.confirmDelete, with detach
 * showing an untitled progress display and entering the task. Its single reload flag persists as
 * one int field.
 */
package com.zalvodor.settings;

import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.nav.CommandHandler;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.nav.TaskUtil;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.res.BaseStore;

public class ReloadAction extends DisplayTask implements ResultView {
    public boolean reload;

    public ReloadAction(boolean reload) {
        this.reload = reload;
    }

    public ReloadAction(byte[][] fields) {
        // Only the first field is read; a stored 1 means true and anything else false.
        this.reload = BaseStore.readInt(fields[0]) == 1;
    }

    public byte[] getBytes() {
        return BaseStore.encodeArrays(new byte[][]{BaseStore.writeInt(this.reload ? 1 : 0)});
    }

    public int getStatus() {
        return 10;
    }

    public void detach(ListCanvas canvas) {
        TaskUtil.showProgress(this, null, null, 0);
        enter(canvas);
    }

    public void attach(ListCanvas canvas) {
    }

    public void deliver(ListCanvas canvas, Event event) {
    }

    protected void cleanup() {
    }

    protected void execute() {
        CommandHandler.confirmDelete(this);
    }
}
