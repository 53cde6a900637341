/*
 * Represents one row of the session_data table, keyed by host, and converts between that row and
 * its Cursor or ContentValues form. SessionDataHelper uses the table definition strings here when
 * it creates the table. The extended_values column is held as a String and stored as that String's
 * bytes in the platform default charset.
 */
package com.lannotia.core.session;

import android.content.ContentValues;
import android.database.Cursor;

public class SessionData {
	/**
	 * Also serves as the database version passed to the open helper.
	 */
	public static final int VERSION = 1;
	public static final String TABLE_NAME = "session_data";
	public static final String CREATE_TABLE_COLUMNS = "handle TEXT, host TEXT PRIMARY KEY NOT NULL, extended_values BLOB";
	public static final String CREATE_TABLE_CONSTRAINTS = "";

	private String handle = "";
	private String host = "";
	private String blob;

	private SessionData() {
	};

	public SessionData(String host) {
		this.host = host;
	}

	public SessionData(String host, String handle) {
		this.host = host;
		this.handle = handle;
	}

	public String getHandle() {
		return this.handle;
	}

	public String getHost() {
		return this.host;
	}

	public void putHost(String host) {
		this.host = host;
	}

	public void putHandle(String handle) {
		this.handle = handle;
	}

	public static SessionData getSessionData(Cursor c) {
		SessionData sessionData = new SessionData();

		sessionData.host = c.getString(c.getColumnIndex("host"));
		sessionData.handle = c.getString(c.getColumnIndex("handle"));
		// Rows stored without extended values hold NULL in that column
		byte[] blobBytes = c.getBlob(c.getColumnIndex("extended_values"));
		if (blobBytes != null) {
			sessionData.blob = new String(blobBytes);
		}

		return sessionData;
	}

	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("host", host);
		contentValues.put("handle", handle);
		// Leaving the column out when blob is null leaves it NULL on insert.
		if (blob != null) {
			contentValues.put("extended_values", blob.getBytes());
		}
		return contentValues;
	}

}
