/*
 * Stand-in for a phone's microphone (MMAPI locator capture://audio), which MicroEmulator 2.0.4
 * does not have. It hears a 440 Hz tone and records it as PCM in a WAV file, at the rate, sample
 * size and channels of the locator, for the real time it recorded.
 */
package stub.device;

import java.io.ByteArrayOutputStream;

import javax.microedition.media.MediaException;

public class Microphone extends Device {

	Microphone(String locator) throws MediaException {
		super(locator);
		if (!"pcm".equals(param(locator, "encoding", "pcm"))) {
			throw new MediaException("the microphone records pcm only: " + locator);
		}
	}

	public String getContentType() {
		return "audio/x-wav";
	}

	byte[] record(long millis) {
		int rate = param("rate", 8000);
		int bytes = param("bits", 16) / 8;
		int channels = param("channels", 1);
		int frames = (int) (rate * millis / 1000);
		int size = frames * bytes * channels;
		ByteArrayOutputStream out = new ByteArrayOutputStream(44 + size);
		Camera.tag(out, "RIFF");
		Camera.le(out, 36 + size);
		Camera.tag(out, "WAVEfmt ");
		Camera.le(out, 16);
		Camera.le(out, 1 | channels << 16);
		Camera.le(out, rate);
		Camera.le(out, rate * bytes * channels);
		Camera.le(out, bytes * channels | bytes * 8 << 16);
		Camera.tag(out, "data");
		Camera.le(out, size);
		for (int i = 0; i < frames; i++) {
			double v = 0.3 * Math.sin(2 * Math.PI * 440 * i / rate);
			for (int c = 0; c < channels; c++) {
				if (bytes == 1) {
					out.write((int) (128 + 127 * v));
				} else {
					int s = (int) (32767 * v);
					out.write(s);
					out.write(s >> 8);
				}
			}
		}
		return out.toByteArray();
	}
}
