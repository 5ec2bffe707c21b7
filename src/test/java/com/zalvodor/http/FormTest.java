/*
 * Fills in and sends the Sign-up form from the stub server's course pages, using the emulator and
 * the ServerPagesTest helpers that start the server and wait for titled pages. Text fields are
 * edited in the TextBox that select opens and choices in a List. Commands are delivered by calling
 * a screen's command listener directly. The tests check what the server echoes back, that Cancel
 * keeps old text or stops a pending send without an error, that typed values survive a reload, and
 * how send links and inline links show their pages.
 */
package com.zalvodor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.ServerSocket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvodor.Emulator;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.TextEvent;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.client.element.item.CheckElement;
import com.zalvodor.client.element.item.SelectElement;
import com.zalvodor.client.element.items.Element;
import com.zalvodor.settings.Link;
import com.zalvodor.settings.PageLoadAction;
import com.zalvodor.settings.UrlRequestAction;

/** The form page of the stand-in: typing, ticking, picking, sending, and the editor's Cancel. */
public class FormTest {

	@BeforeClass
	public static void start() throws Exception {
		ServerPagesTest.start();
	}

	static ListCanvas form() {
		// Starts from the Courses tab each time, so every call loads a new Sign-up page, which
		// shown tells apart from the page seen last.
		ServerPagesTest.follow(ServerPagesTest.courses(), "course/form.xml");
		return ServerPagesTest.shown("Sign-up");
	}

	static Event item(ListCanvas c, Class<?> type, String name) {
		for (Event e : c.page.pages) {
			// Text items match by hint and all others by SelectElement name, so a name is only
			// passed for those two kinds; a null name takes the first item of the type.
			if (type.isInstance(e) && (name == null || name.equals(e instanceof TextEvent ? ((TextEvent) e).hint : ((SelectElement) e).name))) {
				return e;
			}
		}
		throw new AssertionError(name);
	}

	/** The user moves to the item and presses select. */
	static void select(ListCanvas c, Event e) {
		for (Event o : c.page.pages) {
			// Only each item's flag is set, not the page's selected index; key code 53 is then
			// sent as the select press.
			o.selected = o == e;
		}
		Emulator.key(c, 53);
	}

	static void command(Displayable d, Command cmd) throws Exception {
		// Reaches the listener through the non-public getCommandListener of Displayable by
		// reflection and calls it as the screen would.
		Method m = Displayable.class.getDeclaredMethod("getCommandListener");
		m.setAccessible(true);
		((CommandListener) m.invoke(d)).commandAction(cmd, d);
	}

	/** The user opens the field's editor, types the text and leaves with OK or Cancel. */
	static void type(ListCanvas c, String field, String text, Command how) throws Exception {
		// Waits for the editor, and after the command waits until the form canvas is shown again,
		// so the next step sees the result.
		select(c, item(c, TextEvent.class, field));
		Emulator.waitFor(() -> ServerPagesTest.m.display.getCurrent() instanceof TextBox);
		TextBox box = (TextBox) ServerPagesTest.m.display.getCurrent();
		box.setString(text);
		command(box, how);
		Emulator.waitFor(() -> ServerPagesTest.m.display.getCurrent() == c);
	}

	@Test
	public void formPostComesBackWithAllValues() throws Exception {
		ListCanvas c = form();
		type(c, "name", "Ann Lee", ServerPagesTest.m.okCommand);
		type(c, "age", "42", ServerPagesTest.m.okCommand);
		// The checkbox is looked up without a name, so the first CheckElement is ticked.
		select(c, item(c, CheckElement.class, null));
		select(c, item(c, SelectElement.class, "level"));
		Emulator.waitFor(() -> ServerPagesTest.m.display.getCurrent() instanceof List);
		List list = (List) ServerPagesTest.m.display.getCurrent();
		// Index 1 of the list is expected to send level=2.
		list.setSelectedIndex(1, true);
		command(list, List.SELECT_COMMAND);
		// Every Element whose action is a PageLoadAction is selected, and the form's send button
		// is among them.
		for (Event e : c.page.pages) {
			if (e instanceof Element && ((Element) e).action instanceof PageLoadAction) {
				select(c, e);
			}
		}
		String answer = ServerPagesTest.shown("Received").page.sources[0];
		// Each field must appear in the echoed page followed by a line break; the test never
		// enters course=c1, so it comes with the form.
		for (String sent : new String[] { "POST", "name=Ann Lee", "age=42", "news=yes", "level=2", "course=c1" }) {
			assertTrue(answer, answer.indexOf(sent + "<br/>") >= 0);
		}
	}

	/** Cancelling a send that the server has not answered yet goes back to the form, with no error. */
	@Test
	public void cancelledSendShowsNoError() throws Exception {
		ListCanvas c = form();
		String url = ServerPagesTest.m.urls[0];
		// A server socket that never accepts keeps the send waiting without an answer until it is
		// cancelled.
		ServerSocket silent = new ServerSocket(0);
		ServerPagesTest.m.urls[0] = "http://127.0.0.1:" + silent.getLocalPort() + "/index.php";
		PageLoadAction send = null;
		try {
			for (Event e : c.page.pages) {
				if (e instanceof Element && ((Element) e).action instanceof PageLoadAction) {
					send = (PageLoadAction) ((Element) e).action;
					select(c, e);
				}
			}
			// Cancel is given once the progress view is up, while the request is still waiting.
			Emulator.waitFor(() -> ServerPagesTest.m.display.getCurrent() == ServerPagesTest.m.progressView);
			command(ServerPagesTest.m.progressView, ServerPagesTest.m.cancelCommand);
		} finally {
			silent.close();
			ServerPagesTest.m.urls[0] = url;
		}
		// Waits at most 15 seconds for the send thread before checking that the form is shown
		// again.
		send.thread.join(15000);
		Emulator.pause();
		assertTrue(ServerPagesTest.m.display.getCurrent() == c);
	}

	/** A send link that names an anchor shows the page it loads at that anchor. */
	@Test
	public void sendLinkShowsThePageAtItsAnchor() {
		new Link('m', "course/steps.xml", false, "m").detach(ServerPagesTest.m.mainScreen);
		ListCanvas c = ServerPagesTest.shown("Steps");
		for (Event e : c.page.pages) {
			if (e instanceof Element && ((Element) e).action instanceof PageLoadAction) {
				select(c, e);
			}
		}
		// The loaded page is also titled Steps, and shown waits for one other than the last, so
		// this is the new one; its anchor puts the cursor at 1.
		ListCanvas s = ServerPagesTest.shown("Steps");
		Emulator.waitFor(() -> s.page.anchorIndex >= 0);
		assertEquals(1, s.page.cursor);
	}

	@Test
	public void inlineLinkShowsPageSet() {
		ListCanvas c = form();
		for (Event e : c.page.pages) {
			// Elements whose action is a UrlRequestAction are the inline links; the page set they
			// open appears on nextScreen.
			if (e instanceof Element && ((Element) e).action instanceof UrlRequestAction) {
				select(c, e);
			}
		}
		Emulator.waitFor(() -> ServerPagesTest.m.display.getCurrent() == ServerPagesTest.m.nextScreen
				&& ServerPagesTest.m.nextScreen.page.sources[0].indexOf("Give your name") >= 0);
	}

	@Test
	public void cancelKeepsOldText() throws Exception {
		ListCanvas c = form();
		type(c, "name", "Ann", ServerPagesTest.m.okCommand);
		// Cancel leaves Ann in the field even though Bob was typed.
		type(c, "name", "Bob", ServerPagesTest.m.cancelCommand);
		assertEquals("Ann", ((TextEvent) item(c, TextEvent.class, "name")).text);
	}

	@Test
	public void typedValuesComeBack() throws Exception {
		ListCanvas c = form();
		type(c, "age", "7", ServerPagesTest.m.okCommand);
		// Reloading the form must keep the age of 7 typed before.
		c = form();
		assertEquals("7", ((TextEvent) item(c, TextEvent.class, "age")).text);
	}
}
