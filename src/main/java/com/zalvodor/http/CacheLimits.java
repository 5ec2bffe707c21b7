package com.zalvodor.http;

import javax.microedition.io.HttpConnection;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.ui.ProgressListener;
import com.zalvodor.element.CachedPage;

/**
 * The HTTP requests of the client, and the cache sizes.
 */
public class CacheLimits {
	public static ClientMidlet app;
	public static String language;
	public static String cachePrefix = "cp";
	public static int imageCacheSize;
	public static int stringCacheSize;

	public static HttpRequest buildRequest(String url, String key, DisplayTask task, boolean keep, CachedPage page) {
		throw new RuntimeException("unfinished");
	}

	public static HttpRequest openRequestById(String target, DisplayTask task, int server, CachedPage page) {
		throw new RuntimeException("unfinished");
	}

	public static HttpRequest buildPost(String target, DisplayTask task, int server, CachedPage page) {
		throw new RuntimeException("unfinished");
	}

	public static HttpRequest buildMultipart(String target, DisplayTask task, int server, CachedPage page) {
		throw new RuntimeException("unfinished");
	}

	public static void prepareRequest(HttpRequest request, CachedPage page) {
		throw new RuntimeException("unfinished");
	}

	public static HttpRequest finish(HttpRequest request) {
		throw new RuntimeException("unfinished");
	}

	public static HttpConnection openConnection(HttpRequest request, ProgressListener progress) {
		throw new RuntimeException("unfinished");
	}
}
