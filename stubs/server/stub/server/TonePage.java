/*
 * Stand-in for the learning server (not part of the client): answers with audio, as the server
 * sends a recording: a WAV file of a 440 Hz tone of 300 ms (8 kHz, 8-bit PCM).
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class TonePage implements Page {
	public void handle(Request r) throws Exception {
		int rate = 8000;
		int n = rate * 3 / 10;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + n));
		out.writeBytes("WAVEfmt ");
		for (int v : new int[] { 16, 1 | 1 << 16, rate, rate, 1 | 8 << 16 }) {
			out.writeInt(Integer.reverseBytes(v));
		}
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(n));
		for (int i = 0; i < n; i++) {
			out.write((int) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / rate)));
		}
		r.reply("audio/x-wav", bytes.toByteArray());
	}
}
