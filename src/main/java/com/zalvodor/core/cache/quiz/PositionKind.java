package com.zalvodor.core.cache.quiz;

/**
 * Answer kind of a position question: the answer is one of the marked cells.
 */
public class PositionKind {
	/**
	 * Kind code 3, after TEXT 0, BOOLEAN 1 and CASE_INSENSITIVE 2.
	 */
	public static final int POSITION = 3;
}
