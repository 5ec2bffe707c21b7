package com.zalvodor.core.loader;

/**
 * Told when a load has finished; the result is read from the receiver's own response.
 */
public interface LoadCallback {
	void onComplete(int type, Object object);
}
