package com.zalvodor.chart.pages;

import java.util.Random;

import javax.microedition.lcdui.Image;

import com.zalvodor.app.element.event.BlankEvent;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.chart.tasks.RestoreTask;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageCache;
import com.zalvodor.element.ImageLoader;
import com.zalvodor.element.Listener;
import com.zalvodor.element.MenuBuilder;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.res.ViewState;

/**
 * Builds a quiz from its tags:
 * <que k="key" t="title" m="button label">...</que> holds the questions and ends in the check
 * button; inside it <ans v="answer" p="points" t="explanation"/> answers the entry just above it
 * (several for a position question, one per right cell) and <hin p="cost" t="text"/> is a hint to
 * that entry, or with f="1" a free hint of the quiz; <rnd>variant<rnd/>variant...</rnd> shows one
 * variant, chosen at random. <res l="label|label..." v="threshold|..."/> is the result chart.
 */
public class QuestionFactory {
	private static final String VARIANT = "<rnd/>";
	private static Random random = new Random();

	public static Event createQueue(ViewState vs, Listener l, CachedPage p) {
		PageData data = new PageData();
		String label = ResourceHelper.getCachedString(ResourceHelper.QUIZ_CHECK);
		for (int i = 0; i < vs.lines.length; i++) {
			char c = vs.lines[i].charAt(0);
			if (c == 'k') data.key = vs.items[i];
			else if (c == 't') data.name = vs.items[i];
			else if (c == 'm') label = vs.items[i];
		}
		// The quiz is set while its content is rendered, so <ans> and <hin> inside can join it. It
		// is cleared afterwards so tags outside find none.
		ChartHelper.quiz = data;
		ImageCache.render(ImageCache.createPage("que", l, true, true), new LayoutHandler(p, l, l), l);
		ChartHelper.quiz = null;
		// The button starts a line of its own if the current line holds anything.
		if (l.x > l.left) l.newLine(l.lineAdvance());
		// menuItem adds the check button itself
		Event button = MenuBuilder.menuItem(null, "c", "", null, label, "302", "l", -1, -1, l, p, new RestoreTask(data), 2);
		l.newLine(l.lineAdvance());
		return button;
	}

	/** A quiz that could not be built leaves an empty block, and its tags no quiz to join. */
	public static Event createQuestion(ViewState vs, Listener l, CachedPage p) {
		ChartHelper.quiz = null;
		return new BlankEvent();
	}

	public static Event createRandom(ViewState vs, Listener l, CachedPage p) {
		String content = ImageCache.createPage("rnd", l, true, true);
		int count = 1;
		// Count is separators plus one: "a<rnd/>b<rnd/>c" has 3 variants.
		for (int i = content.indexOf(VARIANT); i >= 0; i = content.indexOf(VARIANT, i + 1)) count++;
		int start = 0;
		// Skips v separators to reach the start of variant v. The variant ends at the next
		// separator or at the end of the content.
		for (int v = random.nextInt(count); v > 0; v--) start = content.indexOf(VARIANT, start) + VARIANT.length();
		int end = content.indexOf(VARIANT, start);
		ImageCache.render(content.substring(start, end < 0 ? content.length() : end), new LayoutHandler(p, l, l), l);
		return null;
	}

	public static Event createAnswer(ViewState vs, Listener l, CachedPage p) {
		// Must run inside a <que>'s content, where the quiz is set.
		PageData data = ChartHelper.getPageData(l);
		String answer = "";
		String text = "";
		int points = 0;
		for (int i = 0; i < vs.lines.length; i++) {
			char c = vs.lines[i].charAt(0);
			if (c == 'v') answer = vs.items[i];
			else if (c == 'p') points = StringUtil.parseInt(vs.items[i], 0);
			else if (c == 't') text = vs.items[i];
		}
		// The answer belongs to the page's last entry, the question just above it. Its variant
		// starts at -1.
		data.questionIndexes = StringUtil.append(data.questionIndexes, p.entries.length - 1);
		data.variants = StringUtil.append(data.variants, -1);
		data.answers = StringUtil.append(data.answers, answer);
		data.penalties = StringUtil.append(data.penalties, points);
		data.texts = StringUtil.append(data.texts, text);
		// Total points is the sum of all answer points.
		data.totalPoints += points;
		return null;
	}

	public static Event createHint(ViewState vs, Listener l, CachedPage p) {
		PageData data = ChartHelper.getPageData(l);
		boolean free = false;
		String text = "";
		int points = 0;
		for (int i = 0; i < vs.lines.length; i++) {
			char c = vs.lines[i].charAt(0);
			if (c == 'f') free = StringUtil.parseBoolean(vs.items[i]);
			else if (c == 'p') points = StringUtil.parseInt(vs.items[i], 0);
			else if (c == 't') text = vs.items[i];
		}
		// A free hint gets -1 instead of an entry index. Every hint starts with id -1 and used 0.
		data.hintTypes = StringUtil.append(data.hintTypes, free ? -1 : p.entries.length - 1);
		data.hintIds = StringUtil.append(data.hintIds, -1);
		data.hintUsed = StringUtil.append(data.hintUsed, 0);
		data.hintPoints = StringUtil.append(data.hintPoints, points);
		data.hintTexts = StringUtil.append(data.hintTexts, text);
		return null;
	}

	/** The chart of the points won of all quizzes in the page's store, with the label they earn. */
	public static Event createResult(ViewState vs, Listener l, CachedPage p) {
		String[] labels = new String[0];
		int[] thresholds = new int[0];
		for (int i = 0; i < vs.lines.length; i++) {
			char c = vs.lines[i].charAt(0);
			// Labels and thresholds are split at '|' and paired by position.
			if (c == 'l') labels = StringUtil.split(vs.items[i], '|');
			else if (c == 'v') thresholds = StringUtil.splitInts(vs.items[i], '|');
		}
		Image icon = ResourceHelper.getCachedIcon(ProgressItemType.typeId);
		// The height is the icon, then the label line, then the gap.
		int height = icon.getHeight() + ChartHelper.labelFont.getHeight() + ProgressItemType.labelGap;
		return new ProgressItem(ImageLoader.layoutRect(l.width, height, l), icon, labels, thresholds, (ProgressItemType) ImageCache.getStyle(ProgressItemType.typeId));
	}
}
