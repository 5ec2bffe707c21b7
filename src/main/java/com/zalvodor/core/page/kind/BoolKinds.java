package com.zalvodor.core.page.kind;

/**
 * Answer kind of a check box: ticked or not.
 */
public class BoolKinds {
	/**
	 * Kind code 1, between TEXT 0 and CASE_INSENSITIVE 2.
	 */
	public static final int BOOLEAN = 1;
}
