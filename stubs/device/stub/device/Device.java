/*
 * Stand-in for the capture devices of a phone (camera and microphone), which MicroEmulator 2.0.4
 * does not have: its Manager opens no "capture://" locator. A device is an MMAPI Player that
 * records while it is started, between startRecord and stopRecord, for as long as real time runs.
 */
package stub.device;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

public abstract class Device implements Player, RecordControl {
	String locator;
	int state = UNREALIZED;
	Vector listeners = new Vector();
	OutputStream stream;
	boolean recording;
	long since = -1;
	long recorded;

	Device(String locator) {
		this.locator = locator;
	}

	/** The device of a capture locator: capture://audio is the microphone, capture://video or capture://image the camera. */
	public static Player open(String locator) throws MediaException {
		if (locator.startsWith("capture://audio")) {
			return new Microphone(locator);
		}
		if (locator.startsWith("capture://video") || locator.startsWith("capture://image")) {
			return new Camera(locator);
		}
		throw new MediaException("no device: " + locator);
	}

	/** A parameter of a locator or type string such as "encoding=pcm&rate=8000", or def. */
	static String param(String s, String name, String def) {
		int i = s.indexOf(name + "=");
		if (i < 0) {
			return def;
		}
		int end = s.indexOf('&', i);
		return s.substring(i + name.length() + 1, end < 0 ? s.length() : end);
	}

	int param(String name, int def) {
		return Integer.parseInt(param(locator, name, "" + def));
	}

	/** The recording of the given length in the device's format. */
	abstract byte[] record(long millis) throws IOException;

	void tell(String event) {
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, null);
		}
	}

	public void realize() {
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() {
		prefetch();
		if (state == PREFETCHED) {
			state = STARTED;
			if (recording) {
				since = System.currentTimeMillis();
			}
			tell(PlayerListener.STARTED);
		}
	}

	public void stop() {
		if (state == STARTED) {
			pause();
			state = PREFETCHED;
			tell(PlayerListener.STOPPED);
		}
	}

	private void pause() {
		if (since >= 0) {
			recorded += System.currentTimeMillis() - since;
			since = -1;
		}
	}

	public void deallocate() {
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public void close() {
		stop();
		// After close, realize, prefetch and start silently do nothing here, whereas MMAPI's
		// Player throws IllegalStateException on a closed player.
		state = CLOSED;
		tell(PlayerListener.CLOSED);
	}

	public long setMediaTime(long now) throws MediaException {
		throw new MediaException("a capture device cannot seek");
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	/**
	 * The count is ignored, whereas MMAPI throws IllegalArgumentException for 0 and
	 * IllegalStateException while started.
	 */
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener l) {
		listeners.addElement(l);
	}

	public void removePlayerListener(PlayerListener l) {
		listeners.removeElement(l);
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Control getControl(String type) {
		return type.endsWith("RecordControl") ? this : null;
	}

	public void setRecordStream(OutputStream stream) {
		this.stream = stream;
		recorded = 0;
	}

	public void startRecord() {
		recording = true;
		if (state == STARTED && since < 0) {
			since = System.currentTimeMillis();
		}
	}

	public void stopRecord() {
		pause();
		recording = false;
	}

	/** Writes what was recorded to the record stream. */
	public void commit() throws IOException {
		stopRecord();
		stream.write(record(recorded));
		stream = null;
	}
}
