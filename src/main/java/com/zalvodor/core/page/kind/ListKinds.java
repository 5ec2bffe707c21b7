package com.zalvodor.core.page.kind;

/**
 * Answer kind of an entry that matches one of several '|'-separated answers, ignoring case.
 */
public class ListKinds {
	/**
	 * Kind code 2, between BOOLEAN 1 and POSITION 3.
	 */
	public static final int CASE_INSENSITIVE = 2;
}
