/*
 * Contract for screen controllers: reset, report busy state, switch displayed screen.
 */
package com.zalvodor.app.nav;

import javax.microedition.lcdui.Displayable;

public interface ScreenHandler {
    public void reset();
    public boolean isBusy();
    public void setDisplay(Displayable nextScreen);
}
