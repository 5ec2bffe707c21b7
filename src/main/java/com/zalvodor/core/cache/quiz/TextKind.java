package com.zalvodor.core.cache.quiz;

/**
 * Answer kind of an entry whose text must equal the answer.
 */
public class TextKind {
	/**
	 * Kind code 0; BOOLEAN 1, CASE_INSENSITIVE 2 and POSITION 3 follow.
	 */
	public static final int TEXT = 0;
}
