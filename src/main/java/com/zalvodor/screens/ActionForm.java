/*
 * A form task that a page entry can open. It holds a command id, key, title, description and
 * modal/cancellable flags, and packs exactly these into a byte record that the byte-array
 * constructor reads back. deliver records the target canvas and parent event and enters straight
 * away when the form is modal. detach enters the return display, and execute runs the form through
 * FormNavigator with that target and parent. Submitting calls cleanup, which makes the target the
 * return display and shows the form again.
 */
package com.zalvodor.screens;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.core.forms.FormNavigator;
import com.zalvodor.app.nav.DataBuffer;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.ResultView;
import com.zalvodor.res.BaseStore;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class ActionForm extends DisplayTask implements ResultView,
		CommandListener {
	public int commandId = -1;
	public String key, description, title;
	public ListCanvas target;
	public boolean cancellable = false;
	public boolean modal = false;
	public boolean finished = false;
	public boolean visible = true;
	public DataBuffer options = new DataBuffer();
	public static int typeId = 202;
	public Event parent;

	public ActionForm(int commandId, String key, String title,
			String description, boolean modal, boolean cancellable,Displayable returnScreen) {
		// The key is lowercased on the way in, so it must not be null.
		this.key = key.toLowerCase();
		this.commandId = commandId;
		this.title = title;
		this.description = description;
		this.modal = modal;
		this.cancellable = cancellable;
		this.returnDisplay=returnScreen;
	}

	public ActionForm(DataBuffer options, boolean finished, String key,
			Displayable returnDisplay, String title) {
		this.key = key.toLowerCase();
		// A null buffer keeps the empty buffer created at the field.
		if(options != null)
			this.options=options;
		this.finished=finished;
		this.returnDisplay=returnDisplay;
		this.title=title;
	}

	/**
	 * Reads the fields in the order getBytes writes them. Strings use the platform's default
	 * charset both ways, so bytes and text round-trip on the same device.
	 */
	public ActionForm(byte[][] fields) {
		commandId = BaseStore.readInt(fields[0]);
		key = new String(fields[1]);
		title = new String(fields[2]);
		description = new String(fields[3]);
		modal = BaseStore.readInt(fields[4]) == 1;
		cancellable = BaseStore.readInt(fields[5]) == 1;
	}

	/**
	 * key, title and description must all be non-null here, or getBytes throws.
	 */
	public byte[] getBytes() {
		return BaseStore.encodeArrays(new byte[][] {
				BaseStore.writeInt(commandId), key.getBytes(),
				title.getBytes(), description.getBytes(),
				BaseStore.writeInt(modal ? 1 : 0),
				BaseStore.writeInt(cancellable ? 1 : 0) });
	}

	
	/**
	 * The item handler's serialize stores this value as the screen's type.
	 */
	public int getStatus() {
		return typeId;
	}

	
	public void attach(ListCanvas canvas) {		
		FormNavigator.showForm(this);
	}

	
	public void deliver(ListCanvas target, Event parent) {
		this.target = target;
		this.parent=parent;
		
		// With no return display given, the form returns to the canvas it was delivered to.
		if (this.returnDisplay == null) {
			this.returnDisplay = target; // current screen
		}
		
		if (modal) {
			enter(target);			
		}		
	}

	
	public void detach(ListCanvas canvas) {
		this.target = canvas;
		enter(this.returnDisplay);
	}

	
	protected void cleanup() {
		
		// The target seen last, whether set by deliver or by detach, becomes where the form
		// returns.
		if (this.target != null) {
			this.returnDisplay = target;
		}			
		FormNavigator.showForm(this);
	}

	
	protected void execute() {
		FormNavigator.runForm(this, this.target,this.parent);
	}

	
	public void commandAction(Command c, Displayable d) {
		// Only the submit command has an effect; every other command is ignored.
		if (c.equals(FormNavigator.submitCommand))  {
			cleanup();
		}		
	}
}
