package com.zalvodor.chart.pages;

import com.zalvodor.core.cache.quiz.QuizState;
import com.zalvodor.res.BaseStore;

/**
 * The quiz state of a page, as the check keeps it; it is stored with the check button in its stored
 * form (toBytes). The order and colours of slots and items are reset by the ordering block.
 */
public class PageData extends QuizState {
	/**
	 * These four arrays are not written by toBytes, so they are not stored.
	 */
	public int[] slotOrder = new int[0];
	public int[] slotColors = new int[0];
	public int[] itemOrder = new int[0];
	public int[] itemColors = new int[0];

	public PageData() {
	}

	/**
	 * Reads fields in the order toBytes writes them: 0 is key and name, 1 is total points and hint
	 * cost. Both must change together, and stored data follows the old order.
	 */
	public PageData(byte[][] fields) {
		String[] names = BaseStore.decodeStrings(fields[0]);
		key = names[0];
		name = names[1];
		int[] points = BaseStore.decodeInts(fields[1]);
		totalPoints = points[0];
		hintCost = points[1];
		questionIndexes = BaseStore.decodeInts(fields[2]);
		variants = BaseStore.decodeInts(fields[3]);
		penalties = BaseStore.decodeInts(fields[4]);
		hintTypes = BaseStore.decodeInts(fields[5]);
		hintIds = BaseStore.decodeInts(fields[6]);
		hintUsed = BaseStore.decodeInts(fields[7]);
		hintPoints = BaseStore.decodeInts(fields[8]);
		answers = BaseStore.decodeStrings(fields[9]);
		texts = BaseStore.decodeStrings(fields[10]);
		hintTexts = BaseStore.decodeStrings(fields[11]);
	}

	/**
	 * Twelve arrays, in the order the byte[][] constructor reads them.
	 */
	public byte[] toBytes() {
		return BaseStore.encodeArrays(new byte[][] {
				BaseStore.encodeStrings(new String[] { key, name }),
				BaseStore.encodeInts(new int[] { totalPoints, hintCost }),
				BaseStore.encodeInts(questionIndexes),
				BaseStore.encodeInts(variants),
				BaseStore.encodeInts(penalties),
				BaseStore.encodeInts(hintTypes),
				BaseStore.encodeInts(hintIds),
				BaseStore.encodeInts(hintUsed),
				BaseStore.encodeInts(hintPoints),
				BaseStore.encodeStrings(answers),
				BaseStore.encodeStrings(texts),
				BaseStore.encodeStrings(hintTexts)
		});
	}
}
