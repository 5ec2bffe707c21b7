package com.zalvodor.chart.pages;

import com.zalvodor.core.cache.quiz.QuizState;

public class PageData extends QuizState {
	public int[] slotOrder = new int[0];
	public int[] slotColors = new int[0];
	public int[] itemOrder = new int[0];
	public int[] itemColors = new int[0];

	public PageData() {
	}

	public PageData(byte[][] fields) {
		throw new RuntimeException("unfinished");
	}

	public byte[] toBytes() {
		throw new RuntimeException("unfinished");
	}
}
