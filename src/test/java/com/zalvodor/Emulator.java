package com.zalvodor;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import com.zalvodor.app.ClientMidlet;

/**
 * Runs the client once per test JVM in MicroEmulator's headless device, with the record stores in
 * memory, and drives it as a user would.
 */
public class Emulator {

	public interface Condition {
		boolean holds();
	}

	/**
	 * Read and set only inside the synchronized start.
	 */
	private static boolean started = false;

	public static synchronized ClientMidlet start() {
		if (started) {
			return ClientMidlet.instance;
		}
		started = true;
		// The record stores live in memory, so each test JVM starts without stored data; the
		// system class loader makes ClientMidlet.instance read here the one the running client
		// set.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--quiet", "--impl", "org.microemu.cldc.file.FileSystem", "com.zalvodor.app.ClientMidlet" });
		waitFor(new Condition() {
			public boolean holds() {
				ClientMidlet m = ClientMidlet.instance;
				// Ready once the main screen has a page and the progress view is no longer shown.
				return m != null && m.mainScreen != null && m.mainScreen.page != null && m.display.getCurrent() != m.progressView;
			}
		});
		return ClientMidlet.instance;
	}

	/** Waits up to 15 seconds for the condition; fails when it does not come true. */
	public static void waitFor(Condition c) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			try {
				// Exceptions while the client is still starting, such as fields not yet set, count
				// as not yet true.
				if (c.holds()) {
					return;
				}
				// Checks every 50 ms.
				Thread.sleep(50);
			} catch (Exception e) {
				// not there yet
			}
		}
		throw new AssertionError("timed out waiting");
	}

	/** Runs an action on the main screen and waits until it shows a page of that title. */
	public static void open(com.zalvodor.app.nav.ResultView action, final String title) {
		final ClientMidlet m = ClientMidlet.instance;
		// Only a new page object counts, so a page already shown with the same title does not end
		// the wait.
		final Object old = m.mainScreen.page;
		action.detach(m.mainScreen);
		waitFor(new Condition() {
			public boolean holds() {
				return m.display.getCurrent() == m.mainScreen && m.mainScreen.page != old && title.equals(m.mainScreen.page.title);
			}
		});
		pause();
	}

	/** Chooses a command of a screen, as the phone's soft key would. */
	public static void command(Displayable d, javax.microedition.lcdui.Command c) {
		try {
			// getCommandListener is not public, so it is reached by reflection; any failure fails
			// the test unchecked.
			Method m = Displayable.class.getDeclaredMethod("getCommandListener", new Class[0]);
			m.setAccessible(true);
			((javax.microedition.lcdui.CommandListener) m.invoke(d, new Object[0])).commandAction(c, d);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The commands a screen offers on its soft keys. */
	public static java.util.Vector commands(Displayable d) {
		try {
			// getCommands is not public either.
			Method m = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
			m.setAccessible(true);
			return (java.util.Vector) m.invoke(d, new Object[0]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Types text into the shown text box, as the phone's keyboard would. */
	public static void type(String text) {
		((org.microemu.device.j2se.J2SEInputMethod) org.microemu.device.DeviceFactory.getDevice().getInputMethod()).clipboardPaste(text);
	}

	/** Gives a screen that was just shown the time a user takes to look at it. */
	public static void pause() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
	}

	/** Presses a key on a canvas, as the phone's keypad would. */
	public static void key(Displayable d, int keyCode) {
		try {
			// keyPressed is protected; d must be a Canvas.
			Method m = Canvas.class.getDeclaredMethod("keyPressed", new Class[] { int.class });
			m.setAccessible(true);
			// The key code is boxed for reflective invoke.
			m.invoke(d, new Object[] { new Integer(keyCode) });
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
