/*
 * Plays quizzes on the main screen through the emulator and checks scoring, hints, stored results,
 * charts and results sent to the stub server. Pages come either from quiz.xml or from markup built
 * by show, which gives each page a store chosen by number so that tests do not share results.
 * Helpers find items, type into fields by hint, select an item and press keys. check runs a quiz's
 * check button and waits for the result page on nextScreen. Answer matching by kind is also tested
 * directly on QuizSolver.
 */
package com.zalvodor.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zalvodor.Emulator;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.nav.ItemNavigator;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.cache.QuizSolver;
import com.zalvodor.chart.pages.ProgressItem;
import com.zalvodor.chart.pages.ProgressItemType;
import com.zalvodor.chart.pages.RowTable;
import com.zalvodor.core.cache.quiz.PositionKind;
import com.zalvodor.core.cache.quiz.PositionQuestion;
import com.zalvodor.core.cache.quiz.TextKind;
import com.zalvodor.core.page.kind.BoolKinds;
import com.zalvodor.core.page.kind.ListKinds;
import com.zalvodor.cache.CacheStats;
import com.zalvodor.chart.tasks.RestoreTask;
import com.zalvodor.client.element.items.Element;
import com.zalvodor.config.PageStore;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageCache;
import com.zalvodor.settings.Link;

import stub.server.LearningServer;

public class QuizTest {
	static final int SELECT = ItemNavigator.keys[0], DOWN = ItemNavigator.keys[2], RIGHT = ItemNavigator.keys[4];
	static ClientMidlet m;

	@BeforeClass
	public static void start() {
		m = Emulator.start();
	}

	/** Shows a page on the main screen that keeps its quiz results in a store of its own. */
	static CachedPage show(String body, long store) throws Exception {
		// The body is wrapped in a page set titled Q, and the store opened under that number
		// becomes the page's task before the page is shown.
		CachedPage page = ImageCache.buildPage(("<ps t=\"Q\"><pa>" + body + "</pa></ps>").getBytes("UTF-8"), "#", null, m.mainScreen, null, null);
		page.task = PageStore.openStore(store, true, false);
		DisplayState.show(m.mainScreen, page, null);
		return page;
	}

	/** The n-th element of the shown page that is of the class. */
	static Event find(Class<?> c, int n) {
		// Counts n down over matching items, so an n of 0 returns the first match; with too few
		// matches the method ends in an AssertionError.
		for (Event e : m.mainScreen.page.pages) {
			if (c.isInstance(e) && n-- == 0) return e;
		}
		throw new AssertionError("no " + c);
	}

	static void type(String name, String text) {
		// Every entry is taken to be a ParamEntry; each one whose hint equals the name gets the
		// text, so duplicates all receive it.
		for (Event e : m.mainScreen.page.entries) {
			ParamEntry p = (ParamEntry) e;
			if (name.equals(p.getHandler().getHint(true, p))) p.getHandler().setText(p, text);
		}
	}

	static void press(Event e, int... keys) {
		CachedPage page = m.mainScreen.page;
		// Marks only e as selected and moves the index to it, the two places that key handling
		// reads, then sends the keys.
		for (int i = 0; i < page.pages.length; i++) {
			if (page.pages[i] != null) page.pages[i].selected = page.pages[i] == e;
			if (page.pages[i] == e) page.selectedIndex = i;
		}
		for (int k : keys) Emulator.key(m.mainScreen, k);
	}

	/** Runs the check of the n-th quiz of the page and returns the page it shows. */
	static CachedPage check(int n) {
		// Keeps the result page shown before, so that a repeated check waits for a new page and
		// does not return the old one.
		CachedPage before = m.nextScreen.page;
		Element button = null;
		// Walks the Element items and counts those whose action is a RestoreTask; the loop ends
		// just after the n-th one is found, counting from zero.
		for (int i = 0; n >= 0; i++) {
			button = (Element) find(Element.class, i);
			if (button.action instanceof RestoreTask) n--;
		}
		final DisplayTask task = (DisplayTask) button.action;
		press(button, SELECT);
		// The result is ready when the button's task is no longer busy and nextScreen shows a
		// different page.
		Emulator.waitFor(() -> !task.isBusy() && m.nextScreen.page != before);
		return m.nextScreen.page;
	}

	static String text(CachedPage page) {
		// Title plus first source, used as the message of the assertions.
		return page.title + ": " + page.sources[0];
	}

	static void openQuizPage() {
		Link open = new Link('y', "quiz.xml", false, null);
		open.detach(m.mainScreen);
		Emulator.waitFor(() -> !open.isBusy());
	}

	@Test
	public void wrongAnswerShowsHintAndItCostsItsPoint() throws Exception {
		openQuizPage();
		// France gets Lyon, Italy gets rome, and the position question is answered with right and
		// then select; the first check shows a hint, and after Paris the score is 9 of 10, which
		// is also stored under the quiz key.
		type("france", "Lyon");
		type("italy", "rome");
		press(find(PositionQuestion.class, 0), RIGHT, SELECT);
		CachedPage hint = check(0);
		assertTrue(text(hint), hint.sources[0].indexOf("Eiffel Tower") > 0);

		type("france", "Paris");
		CachedPage result = check(0);
		assertTrue(text(result), result.sources[0].indexOf("You have 9 of 10 points.") > 0);
		assertEquals(9, CacheStats.getValue("capitals", -1, "", m.mainScreen.page));
	}

	@Test
	public void rightAnswersShowResultWithAllPoints() throws Exception {
		// The answer is typed as Blue against blue and still earns all 3 points.
		show("<que k=\"right\" t=\"Right\">Sky: <tex i=\"sky\"/><ans v=\"blue\" p=\"3\"/></que>", 901);
		type("sky", "Blue");
		CachedPage result = check(0);
		assertEquals("Result", result.title);
		assertTrue(text(result), result.sources[0].indexOf("All answers are right!") > 0 && result.sources[0].indexOf("You have 3 of 3 points.") > 0);
	}

	@Test
	public void solvedQuizIsNotScoredAgainAfterReopeningItsStore() throws Exception {
		String quiz = "<que k=\"again\" t=\"Again\"><tex i=\"a\"/><ans v=\"yes\" p=\"5\"/><hin p=\"1\" t=\"no hint\"/></que>";
		show(quiz, 902);
		type("a", "yes");
		check(0);
		// Unregistering and then showing the same quiz with store 902 again reads the earlier
		// result, so a wrong answer now reports Solved before and the stored 5 stays.
		PageStore.unregister(m.mainScreen.page.task);

		CachedPage page = show(quiz, 902);
		type("a", "no");
		CachedPage result = check(0);
		assertTrue(text(result), result.sources[0].indexOf("Solved before") > 0);
		assertEquals(5, CacheStats.getValue("again", -1, "", page));
	}

	@Test
	public void chartShowsTheShareOfPoints() throws Exception {
		// Only s1 is answered, worth 1 of the 4 points, so the chart shows 25 percent; 25 is not
		// above the threshold of 50, so the last label, Poor, is chosen.
		show("<que k=\"share\" t=\"Share\"><tex i=\"s1\"/><ans v=\"a\" p=\"1\"/><tex i=\"s2\"/><ans v=\"b\" p=\"3\"/></que><res l=\"Good|Poor\" v=\"50\"/>", 903);
		type("s1", "a");
		check(0);
		DisplayState.openPageSet(m.mainScreen);
		ProgressItem chart = (ProgressItem) find(ProgressItem.class, 0);
		assertEquals(25, chart.percent);
		assertEquals("Poor", chart.label);
	}

	@Test
	public void orderingQuestionIsChecked() throws Exception {
		openQuizPage();
		// The key sequence reorders the rows of the table; this is the page's second quiz, hence
		// check(1).
		press(find(RowTable.class, 0), SELECT, DOWN, SELECT, SELECT, SELECT, DOWN, SELECT, SELECT);
		CachedPage result = check(1);
		assertTrue(text(result), result.sources[0].indexOf("You have 3 of 3 points.") > 0);
	}

	@Test
	public void sentResultsComeBackListed() throws Exception {
		// Sending needs a server, so the first URL points at the stub server on the port it got.
		m.urls[0] = "http://127.0.0.1:" + LearningServer.start(0).getAddress().getPort() + "/index.php";
		show("<que k=\"sent\" t=\"Sent\"><tex i=\"s\"/><ans v=\"ok\" p=\"2\"/></que><but t=\"q\" a=\"quiz/quizresult.php\" d=\"1\" m=\"Send\"/>", 906);
		type("s", "ok");
		CachedPage before = check(0);
		// After check(0), the send button is the second Element on the page; the echoed text lists
		// the quiz with its points and free hints, then the total.
		final DisplayTask send = (DisplayTask) ((Element) find(Element.class, 1)).action;
		press(find(Element.class, 1), SELECT);
		Emulator.waitFor(() -> !send.isBusy() && m.nextScreen.page != before);
		Emulator.pause();
		assertEquals(m.nextScreen, m.display.getCurrent());
		assertEquals("Results received: Sent: 2 points, 0 free hints<br/>Total: 2 of 2 points", text(m.nextScreen.page));
	}

	@Test
	public void answersMatchByKind() {
		// A boolean answer of 1 matches true, and a null answer matches nothing.
		assertTrue(QuizSolver.matchesAnswer(BoolKinds.BOOLEAN, "1", "true", null, null));
		assertFalse(QuizSolver.matchesAnswer(BoolKinds.BOOLEAN, null, "1", null, null));
		// For positions, 2,0 matches when it is one of the bar-separated alternatives 0,1|2,0; 0,1
		// alone does not match.
		assertTrue(QuizSolver.matchesAnswer(PositionKind.POSITION, "0,1|2,0", "2,0", null, null));
		assertFalse(QuizSolver.matchesAnswer(PositionKind.POSITION, "0,1", "2,0", null, null));
		// A case-insensitive kind accepts ROMA against the alternatives Rome|Roma, while the plain
		// text kind rejects rome for Rome.
		assertTrue(QuizSolver.matchesAnswer(ListKinds.CASE_INSENSITIVE, "ROMA", "Rome|Roma", null, null));
		assertFalse(QuizSolver.matchesAnswer(TextKind.TEXT, "rome", "Rome", null, null));
	}

	/** A wrong answer first gets the hints of its question, then the free hint; both cost. */
	@Test
	public void questionHintComesBeforeTheFreeHint() throws Exception {
		// The question's own hint costs 1 and the free hint 2, even though the free one comes
		// first in the markup; after both, the right answer scores 4 - 1 - 2 = 1 of 4.
		show("<que k=\"hints\" t=\"Hints\"><tex i=\"h\"/><ans v=\"x\" p=\"4\"/><hin f=\"1\" p=\"2\" t=\"free\"/><hin p=\"1\" t=\"own\"/></que>", 904);
		type("h", "y");
		assertTrue(check(0).sources[0].indexOf("own") > 0);
		assertTrue(check(0).sources[0].indexOf("free") > 0);
		type("h", "x");
		assertTrue(check(0).sources[0].indexOf("You have 1 of 4 points.") > 0);
	}

	/** The first label whose threshold the share exceeds; the last one at or below the last threshold. */
	@Test
	public void chartLabelFollowsThresholds() {
		ListCanvas canvas = new ListCanvas(true);
		// The canvas gets a page with store 905, so the chart reads the claims made below.
		canvas.page = new CachedPage();
		canvas.page.task = PageStore.openStore(905, true, false);
		ProgressItemType type = (ProgressItemType) ImageCache.getStyle(ProgressItemType.typeId);
		ProgressItem chart = new ProgressItem(new int[4], null, new String[] { "A", "B", "C" }, new int[] { 80, 50 }, type);
		String[] keys = { "k1", "k2", "k3" };
		String labels = "";
		// The claims give 5 of 10, then 15 of 20, then 25 of 30 points, that is 50, 75 and about
		// 83 percent; against thresholds 80 and 50 these pick C (not above 50), B (above 50) and A
		// (above 80), giving CBA.
		for (int i = 0; i < keys.length; i++) {
			CacheStats.claimSlot(i == 0 ? 5 : 10, 10, keys[i], "", canvas.page);
			type.commitInput(chart, canvas);
			labels += chart.label;
		}
		assertEquals("CBA", labels);
	}
}
