/*
 * Stand-in for the loudspeaker of the computer that runs MicroEmulator when it has none (such as a
 * headless test machine): a Java Sound mixer, registered in META-INF/services, whose clips play
 * their frames in real time without sound, so MicroEmulator's audio player plays, reports its
 * position and ends its media. Java Sound lists a real sound device before it.
 */
package stub.device;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class Speaker extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("Speaker stand-in", "stub.device", "plays clips without sound", "1") {
	};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO) {
			throw new IllegalArgumentException();
		}
		return new Output();
	}

	/** The mixer, and each clip it gives out. */
	static class Output implements Mixer, Clip {
		static final Line.Info CLIP = new Line.Info(Clip.class);
		AudioFormat format;
		int frames;
		long from;
		int start;
		boolean open;
		volatile boolean running;
		java.util.Vector listeners = new java.util.Vector();

		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { CLIP };
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo();
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return getTargetLineInfo();
		}

		public boolean isLineSupported(Line.Info info) {
			return info.getLineClass() == Clip.class;
		}

		public Line getLine(Line.Info info) {
			if (!isLineSupported(info)) {
				throw new IllegalArgumentException(info.toString());
			}
			return new Output();
		}

		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException();
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}

		public Line.Info getLineInfo() {
			return CLIP;
		}

		public void open() {
			open = true;
		}

		/**
		 * Listeners get only a STOP event here, whereas a Java Sound line also sends a CLOSE event
		 * when it closes.
		 */
		public void close() {
			stop();
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type type) {
			return false;
		}

		public Control getControl(Control.Type type) {
			throw new IllegalArgumentException(type.toString());
		}

		public void addLineListener(LineListener l) {
			listeners.addElement(l);
		}

		public void removeLineListener(LineListener l) {
			listeners.removeElement(l);
		}

		void tell(LineEvent.Type type) {
			for (int i = 0; i < listeners.size(); i++) {
				((LineListener) listeners.elementAt(i)).update(new LineEvent(this, type, getLongFramePosition()));
			}
		}

		/**
		 * Nothing checks whether the line is already open or whether length is a whole number of
		 * frames, where Java Sound's Clip throws IllegalStateException or
		 * IllegalArgumentException; here a partial frame is simply dropped by the division.
		 */
		public void open(AudioFormat format, byte[] data, int offset, int length) {
			this.format = format;
			frames = length / format.getFrameSize();
			start = 0;
			open = true;
			tell(LineEvent.Type.OPEN);
		}

		public void open(AudioInputStream stream) throws java.io.IOException {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = stream.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			open(stream.getFormat(), out.toByteArray(), 0, out.size());
		}

		public int getFrameLength() {
			return frames;
		}

		public long getMicrosecondLength() {
			return (long) (frames * 1000000L / format.getFrameRate());
		}

		public void setFramePosition(int frame) {
			start = frame;
			from = System.currentTimeMillis();
		}

		public void setMicrosecondPosition(long microseconds) {
			setFramePosition((int) (microseconds * format.getFrameRate() / 1000000));
		}

		/**
		 * Loop points are ignored here, whereas a Java Sound Clip keeps them and loops between
		 * them.
		 */
		public void setLoopPoints(int first, int last) {
		}

		/**
		 * The count is ignored and the clip plays once from its position, whereas a Java Sound
		 * Clip repeats its loop range count more times, or endlessly for LOOP_CONTINUOUSLY.
		 */
		public void loop(int count) {
			start();
		}

		public void drain() {
			while (running) {
				Thread.yield();
			}
		}

		public void flush() {
		}

		/** Plays from the position in real time until the end or stop. */
		public synchronized void start() {
			if (running || !open) {
				return;
			}
			running = true;
			from = System.currentTimeMillis();
			tell(LineEvent.Type.START);
			new Thread() {
				public void run() {
					while (running && getLongFramePosition() < frames) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							return;
						}
					}
					Output.this.stop();
				}
			}.start();
		}

		public synchronized void stop() {
			if (running) {
				start = (int) getLongFramePosition();
				running = false;
				tell(LineEvent.Type.STOP);
			}
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isActive() {
			return running;
		}

		public AudioFormat getFormat() {
			return format;
		}

		public int getBufferSize() {
			return frames * format.getFrameSize();
		}

		public int available() {
			return 0;
		}

		public int getFramePosition() {
			return (int) getLongFramePosition();
		}

		public long getLongFramePosition() {
			if (!running) {
				return start;
			}
			return Math.min(frames, start + (long) ((System.currentTimeMillis() - from) * format.getFrameRate() / 1000));
		}

		public long getMicrosecondPosition() {
			return (long) (getLongFramePosition() * 1000000L / format.getFrameRate());
		}

		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}
	}
}
