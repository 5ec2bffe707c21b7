package com.zalvodor.res;

/**
 * Receives one message at a time: a numeric argument and the message object.
 */
public interface Handler {
	void onMessage(int arg, Object data);
}
