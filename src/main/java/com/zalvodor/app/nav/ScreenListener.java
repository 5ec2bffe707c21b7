/*
 * Receives CommandTask's OK and select outcomes; the select form also passes the task itself.
 */
package com.zalvodor.app.nav;

import javax.microedition.lcdui.Displayable;

import com.zalvodor.app.ui.ListCanvas;

public interface ScreenListener {

	void showScreen(Displayable d, ListCanvas answers, boolean inScreenSelect);

	void showScreenFrom(Displayable d, ListCanvas answers, boolean inScreenSelect, CommandTask task);

}
