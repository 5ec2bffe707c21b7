/*
 * A screen task opened from a PageItem that shows the item's content in one of three modes. Modes
 * 0 and 2 open an item list, with mode 2 passing false and no confirmation, and mode 1 opens a
 * message. deliver copies the title, subtitle and selectability from the item, and detach opens
 * the view for the current mode. execute either reloads and refreshes the items or loads them and
 * chooses the next screen. The home, back and reload commands steer the screen, and busy blocks
 * back and reload while work is pending.
 */
package com.zalvodor.screens;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.core.forms.ScreenNavigator;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.Exportable;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.app.nav.TaskUtil;
import com.zalvodor.pages.PageItem;
import com.zalvodor.res.BaseStore;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class ItemScreen extends DisplayTask implements ResultView,
		CommandListener {
	public ListCanvas canvas;
	public Displayable pendingScreen;
	public PageItem pageItem;
	/**
	 * Set by the back command in mode 0 and by reload, and cleared in execute; while it is true,
	 * back and reload are ignored.
	 */
	public boolean busy = false;
	public boolean refresh = true;
	public String subtitle = null;
	public String heading = null;
	public boolean editable = true;
	public Exportable item;
	/**
	 * Set only by the reload command; it makes the next execute take the reload branch.
	 */
	public boolean reloading = false;
	public boolean confirm = false;
	public int mode;
	public static int typeId = 205;
	public Displayable fallbackScreen;

	public ItemScreen(Displayable returnScreen, boolean refresh, int mode) {
		this.returnDisplay = returnScreen;
		this.refresh = refresh;
		this.mode = mode;
	}

	/**
	 * Only mode is restored. The return display stays null until deliver or detach sets it.
	 */
	public ItemScreen(byte[][] fields) {
		this.mode = BaseStore.readInt(fields[0]);
	}

	public byte[] getBytes() {
		return BaseStore
				.encodeArrays(new byte[][] { BaseStore.writeInt(mode) });
	}

	public int getStatus() {
		return typeId;
	}

	public void attach(ListCanvas canvas) {

		ScreenNavigator.showScreen(returnDisplay);
		canvas.repaint();
	}

	public void deliver(ListCanvas target, Event event) {
		PageItem item = (PageItem) event;
		this.item = item;
		this.pageItem = item;
		// Empty strings become null, so navigators get either real text or null.
		this.heading = StringUtil.isEmpty(item.title) ? null : item.title;
		this.subtitle = StringUtil.isEmpty(item.subtitle) ? null
				: item.subtitle;
		this.editable = item.selectable;
		this.canvas = target;

		if (this.returnDisplay == null) {
			this.returnDisplay = target; // current screen
		}

	}

	public void detach(ListCanvas canvas) {
		this.canvas = canvas;

		if (this.returnDisplay == null) {
			this.returnDisplay = canvas;
		}

		// A mode outside 0 to 2 opens nothing.
		if (mode == 0) {
			ScreenNavigator.openItems(this, returnDisplay, item, true, heading,
					subtitle, editable, confirm);
		} else if (mode == 1) {
			ScreenNavigator.openMessage(this, returnDisplay, heading, editable);
		} else if (mode == 2) {
			ScreenNavigator.openItems(this, returnDisplay, item, false, heading,
					subtitle, editable, false);
		}

	}

	protected void cleanup() {
		ScreenNavigator.showScreen(returnDisplay);

		// The canvas is repainted only when the task is returning to it.
		if (this.returnDisplay.equals(canvas)) {
			canvas.repaint();
		}

	}

	protected void execute() {

		if (reloading) {
			this.progressEnabled = false;
			TaskUtil.showProgress(this, ResourceHelper
					.getCachedString(ResourceHelper.progressTitleKey),
					ResourceHelper
							.loadString(ResourceHelper.progressMessageKey),
					4);

			// The flag is cleared before the check, so a failed check does not repeat the reload
			// on the next run.
			reloading = false;

			if (ScreenNavigator.checkItems(this.progressView, canvas, item,
					progressView)) {

				if (fallbackScreen != null) {
					returnDisplay = fallbackScreen;
				}
				// The cast needs the return display, or the fallback that replaced it, to be a
				// ListCanvas.
				if (refresh) {
					progressView.reset();
					progressView.repaint();
					ScreenNavigator.refreshItems(item, this,
							(ListCanvas) returnDisplay, mode);
				}
			}
			busy = false;
		} else {
			// Saves the display before openSelected can replace returnDisplay with nextScreen;
			// commandAction puts it back.
			pendingScreen = returnDisplay;
			if (mode == 0) {
				if (ScreenNavigator.loadItems(returnDisplay,
						fallbackScreen == null ? progressView : fallbackScreen,
						item, heading, subtitle, editable,
						pageItem != null ? pageItem.label : null,
						pageItem != null ? pageItem.data : null,
						pageItem != null ? pageItem.fileCache : false, confirm)) {
					if (fallbackScreen != null) {
						returnDisplay = fallbackScreen;
					}
					if (refresh) {
						ScreenNavigator.refreshItems(item, this,
								(ListCanvas) returnDisplay, mode);
					}
				}
				busy = false;
			} else {
				// Cleared before openSelected, so back and reload work once the selected screen is
				// up.
				busy = false;
				ScreenNavigator.openSelected(returnDisplay,
						mode != 1, item, this,
						pageItem != null ? pageItem.label : null, pageItem != null ? pageItem.data
								: null, pageItem != null ? pageItem.fileCache
								: false);
				returnDisplay = ScreenNavigator.nextScreen;
			}
		}
	}

	public void commandAction(Command c, Displayable d) {
		// Restores the display saved in execute, so every command below uses the screen the task
		// started from.
		if (pendingScreen != null) {
			returnDisplay = pendingScreen;
		}

		if (c.equals(ClientMidlet.instance.homeCommand)) { // home
			ScreenNavigator.showScreen(returnDisplay);
			ClientMidlet.instance.setScreen(returnDisplay);
			if (returnDisplay.equals(canvas)) {
				canvas.repaint();
			}

		} else if (c.equals(ScreenNavigator.backCommand) && !busy) { // return
			// Only mode 0 blocks further back and reload until execute clears busy.
			if (mode == 0) {
				busy = true;
			}
			enter(returnDisplay);
		} else if (c.equals(ScreenNavigator.refreshCommand) && !busy) { // reload
			// Reload enters with the list canvas, and execute then takes the reload branch.
			busy = true;
			reloading = true;
			enter(canvas);
		}
	}
}
