package stub.device;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stands in for the GPS receiver (a Bluetooth GPS mouse, the client's "BTGPSM" connection): on
 * 127.0.0.1:<port> it sends each client every second an NMEA $GPGGA fix of the given position at
 * the current UTC time. Run: java stub.device.NmeaSource <port> <latitude> <longitude>.
 */
public class NmeaSource implements Runnable {
	private final ServerSocket server;
	private final double lat;
	private final double lon;

	/** Port 0 takes a free port. */
	public NmeaSource(int port, double lat, double lon) throws Exception {
		server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		this.lat = lat;
		this.lon = lon;
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void run() {
		try {
			while (true) {
				final Socket client = server.accept();
				Thread t = new Thread() {
					public void run() {
						send(client);
					}
				};
				t.setDaemon(true);
				t.start();
			}
		} catch (Exception e) {
			// the source was closed
		}
	}

	private void send(Socket client) {
		try {
			OutputStream out = client.getOutputStream();
			while (true) {
				out.write(fix(new Date()).getBytes("US-ASCII"));
				out.flush();
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			// the client went away
		}
	}

	/** The $GPGGA sentence of the position at the time, with its checksum. */
	private String fix(Date time) {
		SimpleDateFormat utc = new SimpleDateFormat("HHmmss.00", Locale.ROOT);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Fix quality, satellite count, HDOP and altitude are fixed here (1, 08, 0.9, 0.0 m),
		// unlike a real receiver's.
		String body = "GPGGA," + utc.format(time) + "," + coordinate(lat, 2, 'N', 'S') + "," + coordinate(lon, 3, 'E', 'W') + ",1,08,0.9,0.0,M,0.0,M,,";
		int sum = 0;
		for (int i = 0; i < body.length(); i++) {
			sum ^= body.charAt(i);
		}
		return String.format(Locale.ROOT, "$%s*%02X\r\n", body, sum);
	}

	/** Degrees as NMEA's degrees and minutes, e.g. 52.52 as "5231.2000,N". */
	private static String coordinate(double deg, int digits, char pos, char neg) {
		double a = Math.abs(deg);
		int d = (int) a;
		return String.format(Locale.ROOT, "%0" + digits + "d%07.4f,%c", d, (a - d) * 60, deg < 0 ? neg : pos);
	}

	public static void main(String[] args) throws Exception {
		NmeaSource source = new NmeaSource(Integer.parseInt(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]));
		System.out.println("NMEA source on socket://127.0.0.1:" + source.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}
}
