/*
 * Bundles a connection with its streams and an optional cache store, and ties it to the Task that
 * owns it. open registers the handle with the task so Task.reset can close it; release removes it
 * again.
 */
package com.zalvodor.app.nav;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

import com.zalvodor.config.CacheHolder;
import com.zalvodor.res.StringUtil;

public class ConnectionHandle {

	public InputStream input;
	public OutputStream output;
	public Connection connection;
	public CacheHolder store;
	public Task owner;

	private ConnectionHandle() {

	}

	public static ConnectionHandle open(Connection connection, Task task) {
		// Without both a connection and an owning task no handle is made and null is returned.
		if (connection == null || task == null) {
			return null;
		}
		ConnectionHandle handle = new ConnectionHandle();
		handle.connection = connection;
		handle.owner = task;
		handle.owner.registerConnection(handle);
		return handle;
	}

	public synchronized void close() {
		input = StringUtil.closeStream(input);
		output = StringUtil.closeQuietly(output);
		connection = StringUtil.closeQuietly(connection);
		if (store != null) store.flush();
	}

	public void release() {
		if (owner != null) {
			owner.unregisterConnection(this);
		}
	}
}
