package com.zalvodor.app.io;

public class StoreManager {
	public static void flush(boolean close) {
		throw new RuntimeException("unfinished");
	}
}
