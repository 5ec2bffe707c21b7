package com.zalvodor.core.forms;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import com.zalvodor.app.nav.Exportable;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.ui.ProgressListener;
import com.zalvodor.screens.ItemScreen;

public class ScreenNavigator {
	public static Displayable nextScreen;
	public static Command backCommand;
	public static Command refreshCommand;

	public static void showScreen(Displayable d) {
		throw new RuntimeException("unfinished");
	}

	public static void openItems(ItemScreen screen, Displayable back, Exportable item, boolean confirm, String heading, String subtitle, boolean editable, boolean ask) {
		throw new RuntimeException("unfinished");
	}

	public static void openMessage(ItemScreen screen, Displayable back, String heading, boolean editable) {
		throw new RuntimeException("unfinished");
	}

	public static boolean checkItems(ProgressListener progress, ListCanvas canvas, Exportable item, ProgressListener view) {
		throw new RuntimeException("unfinished");
	}

	public static void refreshItems(Exportable item, ItemScreen screen, ListCanvas canvas, int mode) {
		throw new RuntimeException("unfinished");
	}

	public static boolean loadItems(Displayable back, Displayable fallback, Exportable item, String heading, String subtitle, boolean editable, String label, String data, boolean fileCache, boolean confirm) {
		throw new RuntimeException("unfinished");
	}

	public static void openSelected(Displayable back, boolean video, Exportable item, ItemScreen screen, String label, String data, boolean fileCache) {
		throw new RuntimeException("unfinished");
	}
}
