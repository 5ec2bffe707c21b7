package com.zalvodor.chart.pages;

import com.zalvodor.chart.tasks.ApplyTask;
import com.zalvodor.chart.tasks.MoveItemTask;

public class SlotView {
	public static void apply(int box, boolean set, int card, String name, String path, ApplyTask task) {
		throw new RuntimeException("unfinished");
	}

	public static void show(int box, boolean set, int card, String name, String path, MoveItemTask task) {
		throw new RuntimeException("unfinished");
	}
}
