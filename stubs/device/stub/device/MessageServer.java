package stub.device;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stands in for the message server that the client's "Send a message" form reports to (its
 * "msgserver" connection): on 127.0.0.1:<port> it prints each line a client sends, the client's
 * name and the report's fields split by '|'. Run: java stub.device.MessageServer <port>.
 */
public class MessageServer {

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 5, InetAddress.getByName("127.0.0.1"));
		System.out.println("Message server on socket://127.0.0.1:" + server.getLocalPort());
		while (true) {
			Socket client = server.accept();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
				for (String line; (line = in.readLine()) != null;) {
					System.out.println(line);
				}
			} catch (Exception e) {
				// the client went away
			}
			client.close();
		}
	}
}
