package com.zalvodor.element;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import javax.microedition.rms.RecordStoreFullException;

import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.app.element.model.PageElement;
import com.zalvodor.app.nav.DataBuffer;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.chart.pages.RowTableType;
import com.zalvodor.chart.pages.SlotItemType;
import com.zalvodor.client.element.attribute.TargetAttribute;
import com.zalvodor.client.element.attribute.TextAttribute;
import com.zalvodor.client.element.style.ButtonStyle;
import com.zalvodor.client.element.style.FrameStyle;
import com.zalvodor.client.element.style.ItemStyle;
import com.zalvodor.config.PageStore;
import com.zalvodor.res.Handler;
import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;

/**
 * The page engine. It parses a document (<ps> with one or more <pa>) into a CachedPage, and lays
 * the page at the cursor out into elements. Tags become ViewStates (title = tag name, text = its
 * first three letters, lines/items = attribute names/values) that ElementFactory turns into
 * elements; plain text is wrapped into text elements. It also keeps the registry of element types.
 */
public class ImageCache {

	public static final int FLAG_TOGGLE = 1;
	public static final int FLAG_HINT = 2;
	public static final int FLAG_GRID = 4;

	/** Style of the shared text layout; a text of another style gets its own. */
	public static String styleKey = null;
	/** Gap between elements placed side by side. */
	public static int spacing = 2;
	public static DisplaySettings metrics = new DisplaySettings();
	public static TargetAttribute layoutManager;

	/** The note being written. */
	public static class Note {
		public int index = -1;
		public boolean modified = false;
	}

	public static class NoteState {
		public Note current = new Note();
	}

	public static NoteState state = new NoteState();

	/** The element whose delayed action may still run. */
	public static class Pending {
		public Event pending;
	}

	public static Pending cache = new Pending();

	private static Hashtable registry = new Hashtable();
	private static DisplayTask builder;

	public static void init() {
		// A fresh table drops every type that earlier getStyle calls created, so init can be run
		// again.
		registry = new Hashtable();
		register(new TextAttribute());
		register(new ButtonStyle());
		register(new FrameStyle());
		register(new ItemStyle());
		register(new SlotItemType());
		register(new RowTableType());
		// This runs after the registrations, so getStyle finds a registered type before asking
		// ElementFactory.
		layoutManager = (TargetAttribute) getStyle(7);
		TextWrapper.renderer = (TextAttribute) getStyle(TextAttribute.TYPE);
		// The gap is one line of the display font plus 4 pixels; a 16-pixel font gives 20.
		metrics.gap = DisplayState.font.getHeight() + 4;
	}

	private static void register(PageElement type) {
		// A later type with the same id replaces the earlier one.
		registry.put(new Integer(type.getTypeId()), type);
	}

	/** The element type with this id, created on first use. */
	public static PageElement getStyle(int id) {
		Integer key = new Integer(id);
		PageElement type = (PageElement) registry.get(key);
		// An unregistered type is created once and then kept. A null from the factory is not
		// stored, so the factory is asked again next time.
		if (type == null) {
			type = ElementFactory.createAttributeByType(id);
			if (type != null) {
				registry.put(key, type);
			}
		}
		return type;
	}

	/** Leaving for the index page ends the note in progress. */
	public static void reset() {
		// The state is replaced rather than cleared, so code still holding the old state keeps the
		// old note.
		state = new NoteState();
		cache.pending = null;
	}

	public static void clear() {
		cache.pending = null;
	}

	public static Listener createListener(boolean nested, CachedPage page, DisplayTask task) {
		Listener l = new Listener();
		l.init(page, task);
		// The width is the screen less both margins and 4 pixels; a 240-pixel screen with margin 4
		// gives 228.
		l.width = DisplayState.screenWidth - DisplayState.margin * 2 - 4;
		l.mode = nested ? 1 : 0;
		return l;
	}

	public static CachedPage buildPage(InputStreamReader reader, String command, String url, ListCanvas screen, DisplayTask task) {
		return buildPage(reader, command, url, screen, task, null, null);
	}

	public static CachedPage buildPage(InputStreamReader reader, String command, String url, ListCanvas screen, DisplayTask task, CachedPage page, Listener listener) {
		return parse(readAll(reader), command, url, task, page);
	}

	/** The data is decoded with the given charset, UTF-8 by default. */
	public static CachedPage buildPage(DataBuffer data, String command, String url, ListCanvas screen, DisplayTask task, CachedPage page, Listener listener, String charset) {
		return parse(decode(data.getData(), charset), command, url, task, page);
	}

	public static CachedPage buildPage(byte[] data, String command, String url, ListCanvas screen, DisplayTask task, CachedPage page) throws RecordStoreFullException {
		return buildPage(data, command, url, screen, task, page, null, null);
	}

	public static CachedPage buildPage(byte[] data, String command, String url, ListCanvas screen, DisplayTask task, CachedPage page, Listener listener, String charset) throws RecordStoreFullException {
		return parse(decode(data, charset), command, url, task, page);
	}

	private static String decode(byte[] data, String charset) {
		if (data == null) {
			// Without data the document is empty, and parse turns it into one empty page.
			return "";
		}
		try {
			return new String(data, charset == null ? "UTF-8" : charset);
		} catch (Exception e) {
			// If the charset is not supported, the platform's default encoding is used.
			return new String(data);
		}
	}

	private static String readAll(Reader reader) {
		StringBuffer sb = new StringBuffer();
		if (reader == null) {
			return "";
		}
		char[] buffer = new char[1024];
		try {
			int n;
			// Reads until the end of the stream; on an error the text read so far is kept and the
			// error is logged.
			while ((n = reader.read(buffer)) > 0) {
				sb.append(buffer, 0, n);
			}
			reader.close();
		} catch (Exception e) {
			StringUtil.logError(e, "read page");
		}
		return sb.toString();
	}

	/**
	 * Splits a document into its pages and lays out the first. The attributes of <ps> give the
	 * title (t), the icon (ico) and the back link (an attribute starting with "ba"); text before
	 * the first <pa> is a header shown above every page. A document without <pa> is one page.
	 */
	private static CachedPage parse(String doc, String command, String url, DisplayTask task, CachedPage page) {
		if (page == null) {
			page = new CachedPage();
		}
		if (url != null) {
			page.url = url;
		}
		if (command != null) {
			page.cacheKey = command;
		}
		// Kept for layoutPage, which later lays out other pages without being given a task.
		builder = task;
		String body = doc;
		int ps = doc.indexOf("<ps");
		if (ps >= 0) {
			Listener l = new Listener();
			l.source = doc.toCharArray();
			l.pos = ps;
			// nextToken reads the whole <ps ...> tag and leaves l.pos just after its '>'.
			ViewState vs = (ViewState) nextToken(l);
			for (int i = 0; i < vs.lines.length; i++) {
				String name = vs.lines[i];
				if (name.compareTo("t") == 0) {
					page.title = vs.items[i];
				} else if (name.compareTo("ico") == 0) {
					page.icon = StringUtil.parseInt(vs.items[i], -1);
				} else if (name.indexOf("ba") == 0) {
					page.actions = vs.items[i];
				}
			}
			// The trailing </ps> is cut off only when it is the document's last tag and lies after
			// the opening tag; otherwise the body runs to the end.
			int end = doc.lastIndexOf('<');
			body = doc.substring(l.pos, end > l.pos && doc.startsWith("</ps", end) ? end : doc.length());
		}
		// The sources are rebuilt on every parse, so a reused page object loses its old pages.
		page.sources = new String[0];
		int pa = body.indexOf("<pa");
		if (pa < 0) {
			page.sources = StringUtil.appendString(page.sources, body);
			page.pages = layoutPage(page, null);
			return page;
		}
		// Whitespace alone before the first <pa> is not a header.
		if (body.substring(0, pa).trim().length() > 0) {
			page.header = body.substring(0, pa);
		}
		while (pa >= 0) {
			// Content starts after the '>' of the <pa tag, so the attributes of <pa are dropped.
			int start = body.indexOf('>', pa) + 1;
			int close = body.indexOf("</pa>", start);
			// An unclosed <pa runs to the end of the body.
			if (close < 0) {
				close = body.length();
			}
			page.sources = StringUtil.appendString(page.sources, body.substring(start, close));
			// The search resumes at the closing tag, so text between </pa> and the next <pa is
			// ignored.
			pa = body.indexOf("<pa", close);
		}
		page.pages = layoutPage(page, null);
		return page;
	}

	/**
	 * Lays out the page at the cursor into elements: those stored for a stored object, otherwise
	 * the header and the source of that page. The form entries of the page are collected too.
	 */
	public static Event[] layoutPage(CachedPage page, ListCanvas canvas) {
		// These are cleared first because the entries and ids are gathered again while the
		// elements are built.
		page.entries = new Event[0];
		page.itemNames = new String[0];
		page.itemIndexes = new int[0];
		// A stored object's elements come from PageStore, and only its ParamEntry items count as
		// form entries.
		if (page.info != null) {
			Event[] items = PageStore.loadPage(page.cursor, page.task, page.info, true);
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof ParamEntry) {
					page.entries = append(page.entries, items[i]);
				}
			}
			return items;
		}
		if (page.sources.length == 0) {
			return new Event[0];
		}
		// A cursor past the last page shows the last page.
		int idx = Math.min(page.cursor, page.sources.length - 1);
		// The header is put before every page's source, so its tags build elements on each page.
		String source = (page.header != null ? page.header : "") + page.sources[idx];
		Listener l = createListener(false, page, builder);
		render(source, new PageBuilder(page, l), l);
		return l.elements;
	}

	/** Builds the elements of a page from its tags and text. */
	public static class PageBuilder implements Handler {
		private CachedPage page;
		private Listener l;

		public PageBuilder(CachedPage page, Listener l) {
			this.page = page;
			this.l = l;
		}

		public void onMessage(int arg, Object data) {
			ViewState vs = (ViewState) data;
			// Text tokens have no title.
			if (vs.title == null) {
				addText(l, new String(vs.chars));
				return;
			}
			// Closing tags never make an element; only </fo> has an effect, which is to restore
			// the page's plain format.
			if (vs.title.charAt(0) == '/') {
				if (vs.title.startsWith("/fo")) {
					FormElementBuilder.endForm(l);
				}
				return;
			}
			// The index recorded is the element count before this tag, which is the position the
			// element takes if one is added.
			int id = StringUtil.indexOf(vs.lines, "id");
			if (id >= 0) {
				page.itemNames = StringUtil.appendString(page.itemNames, vs.items[id]);
				page.itemIndexes = StringUtil.appendInt(page.itemIndexes, l.elements.length);
			}
			Event e = null;
			// A tag that fails to build is logged and replaced by the fallback element, and the
			// rest of the page is still built.
			try {
				e = ElementFactory.createElement(vs, l, page);
			} catch (Exception ex) {
				StringUtil.logError(ex, "element " + vs.title);
				e = ElementFactory.createFallbackElement(vs.title, vs, l, page);
			}
			if (e != null) {
				addElement(l, e);
			}
		}
	}

	public static void addText(Listener l, String text) {
		StringBuffer sb = new StringBuffer();
		// Leading whitespace at the line start is dropped, and each run of whitespace becomes one
		// space: "a \n  b" gives "a b".
		boolean space = l.x == l.left;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
				if (!space) {
					sb.append(' ');
				}
				space = true;
			} else {
				sb.append(c);
				space = false;
			}
		}
		// A text that is only a single space adds nothing.
		if (sb.length() > 0 && !(sb.length() == 1 && sb.charAt(0) == ' ')) {
			addElement(l, TextWrapper.wrap(sb.toString(), l));
		}
	}

	/**
	 * Adds an element at the cursor. An element on the current line moves the cursor past its
	 * right edge; form entries are collected for the page.
	 */
	public static void addElement(Listener l, Event e) {
		l.elements = append(l.elements, e);
		// Only an element that starts on the cursor's line and reaches past x moves the cursor.
		// With spacing 2, an element ending at 50 puts x at 52.
		if (e.bounds[1] == l.y && e.bounds[2] > l.x) {
			l.x = e.bounds[2] + spacing;
			l.lineHeightFor(l.y, e.bounds[3] - e.bounds[1]);
		}
		if (e.bounds[3] > l.contentHeight) {
			l.contentHeight = e.bounds[3];
		}
		if (e instanceof ParamEntry && l.page != null) {
			l.page.entries = append(l.page.entries, e);
		}
	}

	/**
	 * Null counts as empty. A new array one longer is returned every time, and the input array is
	 * left unchanged.
	 */
	public static Event[] append(Event[] ar, Event e) {
		if (ar == null) {
			ar = new Event[0];
		}
		Event[] out = new Event[ar.length + 1];
		System.arraycopy(ar, 0, out, 0, ar.length);
		out[ar.length] = e;
		return out;
	}

	/** Starts the listener's elements afresh at its line start. */
	public static void resetState(Listener l) {
		l.elements = new Event[0];
		l.x = l.left;
		l.y = 0;
		l.lineHeight = 0;
		l.contentHeight = 0;
	}

	/**
	 * Reads the raw content of the container tag just read, up to its closing tag, and moves the
	 * listener's read position past it. A closing tag matches when it starts with the given name.
	 */
	public static String createPage(String tag, Listener l, boolean skip, boolean nested) {
		String src = new String(l.source);
		int start = l.pos;
		int close = src.indexOf("</" + tag, start);
		// Without a closing tag the content runs to the end of the source, and reading stops
		// there.
		if (close < 0) {
			l.pos = src.length();
			return src.substring(start);
		}
		int end = src.indexOf('>', close);
		// Reading resumes after the '>' of the closing tag, or at the end if that tag has no '>'.
		l.pos = end < 0 ? src.length() : end + 1;
		return src.substring(start, close);
	}

	/**
	 * Hands each tag and text of the content to the handler as a ViewState, text without a title;
	 * the listener reads from the content meanwhile.
	 */
	public static void render(String content, Handler handler, Listener l) {
		// The outer source and position are restored in finally, so render can run while the
		// listener is reading another source, even if a handler throws.
		char[] oldSource = l.source;
		int oldPos = l.pos;
		l.source = content.toCharArray();
		l.pos = 0;
		try {
			Object token;
			while ((token = nextToken(l)) != null) {
				handler.onMessage(0, token);
			}
		} finally {
			l.source = oldSource;
			l.pos = oldPos;
		}
	}

	/** The next tag or text of the listener's source, or null at its end. */
	private static Object nextToken(Listener l) {
		char[] s = l.source;
		int p = l.pos;
		if (p >= s.length) {
			return null;
		}
		ViewState vs = new ViewState();
		// Text runs to the next '<' or to the end of the source, with its entities replaced.
		if (s[p] != '<') {
			int end = p;
			while (end < s.length && s[end] != '<') {
				end++;
			}
			l.pos = end;
			vs.chars = entities(new String(s, p, end - p)).toCharArray();
			return vs;
		}
		// A tag starting "<!-" is skipped up to "-->", or to the end if it is never closed, and
		// the token after it is returned instead.
		if (p + 3 < s.length && s[p + 1] == '!' && s[p + 2] == '-') {
			String rest = new String(s, p, s.length - p);
			int end = rest.indexOf("-->");
			l.pos = end < 0 ? s.length : p + end + 3;
			return nextToken(l);
		}
		p++;
		int nameStart = p;
		// The name ends at '>', '/', a space or a line break. A '/' as the first character is
		// kept, so closing tags get titles such as "/fo".
		while (p < s.length && s[p] != '>' && s[p] != ' ' && s[p] != '/' && s[p] != '\n' && s[p] != '\r' && s[p] != '\t' || (p == nameStart && p < s.length && s[p] == '/')) {
			p++;
		}
		vs.title = new String(s, nameStart, p - nameStart);
		// Names shorter than three letters stay whole; "sele" gives "sel".
		vs.text = vs.title.substring(0, Math.min(3, vs.title.length()));
		while (p < s.length && s[p] != '>') {
			char c = s[p];
			// Slashes and whitespace between attributes are skipped, so "<br/>" has no attributes.
			if (c == ' ' || c == '/' || c == '\n' || c == '\r' || c == '\t') {
				p++;
				continue;
			}
			int ns = p;
			while (p < s.length && s[p] != '=' && s[p] != ' ' && s[p] != '>' && s[p] != '/') {
				p++;
			}
			String name = new String(s, ns, p - ns);
			String value = "";
			// An attribute without '=' gets an empty value.
			if (p < s.length && s[p] == '=') {
				p++;
				// A quoted value may hold spaces and '>', while an unquoted value ends at a space
				// or '>'.
				if (p < s.length && (s[p] == '"' || s[p] == '\'')) {
					char q = s[p++];
					int vsStart = p;
					while (p < s.length && s[p] != q) {
						p++;
					}
					value = new String(s, vsStart, p - vsStart);
					p++;
				} else {
					int vsStart = p;
					while (p < s.length && s[p] != ' ' && s[p] != '>') {
						p++;
					}
					value = new String(s, vsStart, p - vsStart);
				}
			}
			vs.lines = StringUtil.appendString(vs.lines, name);
			vs.items = StringUtil.appendString(vs.items, entities(value));
		}
		// The position is capped at the end of the source for a tag that has no '>'.
		l.pos = Math.min(p + 1, s.length);
		return vs;
	}

	private static String entities(String text) {
		if (text.indexOf('&') < 0) {
			return text;
		}
		// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		String[] names = { "&lt;", "&gt;", "&quot;", "&apos;", "&nbsp;", "&amp;" };
		String[] chars = { "<", ">", "\"", "'", " ", "&" };
		for (int i = 0; i < names.length; i++) {
			int idx;
			while ((idx = text.indexOf(names[i])) >= 0) {
				text = text.substring(0, idx) + chars[i] + text.substring(idx + names[i].length());
			}
		}
		return text;
	}
}
