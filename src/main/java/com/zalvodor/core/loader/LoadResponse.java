package com.zalvodor.core.loader;

/**
 * Result of a load: the content text and, when the load failed, the error text.
 */
public class LoadResponse {
	public String content;
	public String error;
}
