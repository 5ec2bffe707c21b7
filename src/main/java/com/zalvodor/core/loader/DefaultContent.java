package com.zalvodor.core.loader;

/**
 * Content used for a remote item that has not loaded anything yet: an empty page set.
 */
public class DefaultContent {
	public static String create() {
		// One empty page, so count() of such a set is 1.
		return "<ps><pa></pa></ps>";
	}
}
