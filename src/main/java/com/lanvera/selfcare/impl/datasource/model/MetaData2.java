/*
 * Holds version, timestamp and source strings; every accessor is private, so only code inside this
 * class can read or set them.
 */
package com.lanvera.selfcare.impl.datasource.model;

public final class MetaData2 {

	private String version;
	private String timestamp;
	private String source;

	 
	private String getVersion() {
		return version;
	}

	private void setVersion(String version) {
		this.version = version;
	}

	private String getTimestamp() {
		return timestamp;
	}

	private void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	private String getSource() {
		return source;
	}

	private void setSource(String source) {
		this.source = source;
	}
	
}
