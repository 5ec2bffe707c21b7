package com.zalvodor.core.compress;

/**
 * One entry of a zip archive.
 */
public class ZipEntry {
	private String name;

	public ZipEntry(String name) {
		// The name is kept as given, so a null name is returned as null.
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
