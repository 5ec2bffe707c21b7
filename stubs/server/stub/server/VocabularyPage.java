/*
 * Stand-in for the learning server (not part of the client): the vocabulary sync, target
 * "<dir>/vocabulary.php". It keeps a card set. A request todo=sync with time=<last sync> and the
 * client's moves v<set><id>=<box>:<time> (set 1 the first direction, 0 the second) moves its cards
 * and is answered with a zip: "a" = "<now>|v<id>|b<id>..." for the cards (and their payloads)
 * deleted since time, then for each card added or changed since time its payload "b<id>" (if
 * any) and "v<id>" = "<box1>:<box2>\r<front>\r<back>"; a bad request gets only "e" with the error
 * text. The moves received are kept in moves, as "v<set><id>=<box>".
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VocabularyPage implements Page {

	/** A card: its two sides, its box in each direction, its payload and when it changed. */
	public static class Card {
		public String front;
		public String back;
		public int[] boxes = { 1, 1 };
		public byte[] payload;
		public long changed = System.currentTimeMillis();
	}

	public static Map<Long, Card> cards = new TreeMap<>();
	public static Map<Long, Card> deleted = new TreeMap<>();
	public static List<String> moves = new ArrayList<>();

	/** Starts again with cards 1, 2, ... of the given "front=back" texts. */
	public static void reset(String... texts) {
		cards.clear();
		deleted.clear();
		moves.clear();
		for (String t : texts) {
			change(cards.size() + 1, t.split("=")[0], t.split("=")[1]);
		}
	}

	/** Adds or changes a card. */
	public static void change(long id, String front, String back) {
		Card c = cards.computeIfAbsent(id, k -> new Card());
		c.front = front;
		c.back = back;
		c.changed = System.currentTimeMillis();
	}

	public static void delete(long id) {
		Card c = cards.remove(id);
		c.changed = System.currentTimeMillis();
		deleted.put(id, c);
	}

	public void handle(Request r) throws Exception {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		try {
			if (!"sync".equals(r.params.get("todo"))) {
				throw new Exception("unknown todo " + r.params.get("todo"));
			}
			long time = Long.parseLong(r.params.get("time"));
			for (Map.Entry<String, String> f : r.params.entrySet()) {
				if (f.getKey().startsWith("v")) {
					int box = Integer.parseInt(f.getValue().split(":")[0]);
					moves.add(f.getKey() + "=" + box);
					Card c = cards.get(Long.parseLong(f.getKey().substring(2)));
					if (c != null) {
						c.boxes[f.getKey().charAt(1) == '1' ? 0 : 1] = box;
					}
				}
			}
			StringBuilder a = new StringBuilder().append(System.currentTimeMillis());
			deleted.forEach((id, c) -> {
				if (c.changed >= time) {
					a.append("|v").append(id).append(c.payload != null ? "|b" + id : "");
				}
			});
			entries.put("a", a.toString().getBytes("UTF-8"));
			cards.forEach((id, c) -> {
				if (c.changed >= time) {
					if (c.payload != null) {
						entries.put("b" + id, c.payload);
					}
					entries.put("v" + id, (c.boxes[0] + ":" + c.boxes[1] + "\r" + c.front + "\r" + c.back).getBytes());
				}
			});
		} catch (Exception e) {
			entries.clear();
			entries.put("e", e.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			zip.putNextEntry(new ZipEntry(e.getKey()));
			zip.write(e.getValue());
			zip.closeEntry();
		}
		zip.close();
		r.reply("application/zip", out.toByteArray());
	}
}
