/*
 * Background thread that starts itself on construction, sleeps half a second, then asks the
 * controller to detach the canvas.
 */
package com.zalvodor.app.nav;

import com.zalvodor.app.ui.ListCanvas;

public class DelayedCall extends Thread {

    ResultView controller;
    ListCanvas canvas;
    int delay;

    public DelayedCall(final ResultView controller, final ListCanvas canvas, final int delay) {
        this.controller = controller;
        this.canvas = canvas;
        this.delay = delay;
        start();
    }

    public void run() {
        try {
            // Fixed 500 ms wait.
            Thread.sleep(500);
        }catch (Exception e2){}
        controller.detach(canvas);
    }
}
