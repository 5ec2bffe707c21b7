/*
 * Stand-in for the learning server (not part of the client): exports the times tables 1 to 60 as
 * a stored object, in the export stream that the client's PageStore.download reads. Each table is
 * one page of text lines laid out on a fixed grid; the pages are packed into chunk records of
 * about 15 KB, so the set needs several of them.
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import com.zalvodor.res.BaseStore;
import com.zalvodor.res.StringUtil;

public class TablesPage implements Page {
	static final int PAGES = 60, CHUNK = 15 * 1024, LINE = 16, CHAR = 6;

	public void handle(Request r) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.writeInt(1);
		block(out, "tables".getBytes());
		block(out, "Tables".getBytes());
		out.writeInt(0);
		block(out, BaseStore.encodeStrings(new String[0]));
		String[] names = new String[PAGES];
		int[] numbers = new int[PAGES];
		for (int n = 1; n <= PAGES; n++) {
			names[n - 1] = "Table of " + n;
			numbers[n - 1] = n - 1;
		}
		block(out, BaseStore.encodeStrings(names));
		block(out, BaseStore.encodeInts(numbers));
		out.writeInt(PAGES);
		out.writeInt(0);
		// chunk records: header length, entry offsets, 4 placeholder bytes, then per page its
		// elements and their type ids; offsets count from the placeholder
		byte[][] chunks = new byte[0][];
		int[] ends = new int[0];
		ByteArrayOutputStream data = null;
		int[] offsets = null;
		for (int n = 1; n <= PAGES; n++) {
			if (data == null) {
				data = new ByteArrayOutputStream();
				data.write(new byte[4]);
				offsets = new int[0];
			}
			String[] lines = new String[11];
			lines[0] = names[n - 1];
			for (int i = 1; i <= 10; i++) {
				lines[i] = n + " x " + i + " = " + n * i;
			}
			byte[][] elements = new byte[lines.length][];
			int[] types = new int[lines.length];
			for (int i = 0; i < lines.length; i++) {
				elements[i] = text(lines[i], i * LINE);
				types[i] = 4;
			}
			offsets = StringUtil.append(offsets, data.size());
			data.write(BaseStore.encodeArrays(elements));
			offsets = StringUtil.append(offsets, data.size());
			data.write(BaseStore.encodeInts(types));
			if (data.size() > CHUNK || n == PAGES) {
				byte[] header = BaseStore.encodeInts(offsets);
				ByteArrayOutputStream chunk = new ByteArrayOutputStream();
				chunk.write(BaseStore.writeInt(header.length));
				chunk.write(header);
				chunk.write(data.toByteArray());
				chunks = StringUtil.append(chunks, chunk.toByteArray());
				ends = StringUtil.append(ends, n);
				data = null;
			}
		}
		out.writeInt(chunks.length);
		block(out, BaseStore.encodeInts(ends));
		for (int i = 0; i < chunks.length; i++) {
			block(out, chunks[i]);
		}
		r.reply("application/octet-stream", bos.toByteArray());
	}

	/** A text element of one line at y, in the client's font: system, plain, small. */
	static byte[] text(String line, int y) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		BaseStore.writeInt(1, out);
		BaseStore.writeIntArray(new int[] { 0, y, line.length() * CHAR, y + LINE }, out);
		BaseStore.writeIntArray(new int[] { line.length() }, out);
		BaseStore.writeString(line, out);
		BaseStore.writeIntArray(new int[] { 0, 0, 8, -1, 0 }, out);
		return bos.toByteArray();
	}

	static void block(DataOutputStream out, byte[] b) throws Exception {
		out.writeInt(b.length);
		out.write(b);
	}
}
