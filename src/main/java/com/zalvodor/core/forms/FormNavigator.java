package com.zalvodor.core.forms;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.screens.ActionForm;

public class FormNavigator {
	public static Form form;
	public static Command submitCommand;

	public static void showForm(ActionForm action) {
		throw new RuntimeException("unfinished");
	}

	public static void runForm(ActionForm action, ListCanvas canvas, Event parent) {
		throw new RuntimeException("unfinished");
	}
}
