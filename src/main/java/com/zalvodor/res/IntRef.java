package com.zalvodor.res;

/**
 * A mutable int, so a method can hand back a second result through its argument.
 */
public class IntRef {
	/**
	 * The callee stores here; the caller reads it after the call.
	 */
	public int value;

	public IntRef(int value) {
		this.value = value;
	}
}
