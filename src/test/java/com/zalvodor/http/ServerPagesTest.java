package com.zalvodor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvodor.Emulator;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.ui.ImageCanvas;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.client.element.items.Element;
import com.zalvodor.element.CachedPage;
import com.zalvodor.settings.Command;
import com.zalvodor.settings.Link;

import stub.server.LearningServer;

/** Pages, images and errors from the learning-server stand-in. */
public class ServerPagesTest {
	static ClientMidlet m;

	@BeforeClass
	public static synchronized void start() throws Exception {
		// FormTest and UploadTest call this too. The program and server are started once for all
		// of them.
		if (m == null) {
			m = Emulator.start();
			// Port 0 lets the server pick a free port.
			m.urls[0] = "http://127.0.0.1:" + LearningServer.start(0).getAddress().getPort() + "/index.php";
		}
	}

	/**
	 * The page that shown last returned. A later page with the same title must be a different
	 * object.
	 */
	static CachedPage last;

	/** Waits for a page with that title, other than the last one seen, and returns its canvas. */
	static ListCanvas shown(final String title) {
		Emulator.waitFor(() -> m.display.getCurrent() instanceof ListCanvas && ((ListCanvas) m.display.getCurrent()).page != last
				&& title.equals(((ListCanvas) m.display.getCurrent()).page.title));
		last = ((ListCanvas) m.display.getCurrent()).page;
		return (ListCanvas) m.display.getCurrent();
	}

	/** The user opens the menu's Courses tab. */
	static ListCanvas courses() {
		for (Command c : m.menu.commands) {
			// Empty command slots are skipped. The Courses tab is found by its link's target.
			if (c != null && c.link instanceof Link && "course/courses.php".equals(((Link) c.link).target)) {
				c.run(m.menu);
			}
		}
		return shown("Courses");
	}

	/** The user moves to the link with that target and presses select. */
	static void follow(ListCanvas c, String target) {
		Event[] items = c.page.pages;
		for (int i = 0; i < items.length; i++) {
			// Only the Element whose link has that target is selected. Every Element's action is
			// cast to Link.
			items[i].selected = items[i] instanceof Element && ((Link) ((Element) items[i]).action).target.equals(target);
			if (items[i].selected) {
				c.page.selectedIndex = i;
			}
		}
		Emulator.key(c, 53);
	}

	@Test
	public void menuTabShowsServerPage() {
		// The Courses page shows seven items.
		assertEquals(7, courses().page.visibleIndices.length);
	}

	/** A lesson of the list and, from the lesson's link back to the list, the lesson again. */
	@Test
	public void relativeLinkLoads() {
		follow(courses(), "course/lesson.xml");
		ListCanvas lesson = shown("Lesson 1");
		assertEquals("http://127.0.0.1", lesson.page.url.substring(0, 16));
		follow(lesson, "course/courses.php");
		follow(shown("Courses"), "course/lesson.xml");
		shown("Lesson 1");
	}

	@Test
	public void compressedPageShows() {
		// The server sends the lesson compressed, and it must show like the plain one.
		follow(courses(), "course/packed.php?f=course/lesson.xml");
		shown("Lesson 1");
	}

	@Test
	public void imageAnswerShowsImage() {
		follow(courses(), "course/logo.png");
		Emulator.waitFor(() -> m.display.getCurrent() instanceof ImageCanvas);
		// The image answer is shown as an image 32 pixels wide.
		assertEquals(32, ((ImageCanvas) m.display.getCurrent()).image.getWidth());
	}

	@Test
	public void errorStatusShowsErrorAlert() {
		follow(courses(), "course/old.xml");
		Emulator.waitFor(() -> m.display.getCurrent() instanceof Alert);
		Displayable d = m.display.getCurrent();
		// Errors use the program's shared alert.
		assertTrue(d == m.alerts.alert);
	}
}
