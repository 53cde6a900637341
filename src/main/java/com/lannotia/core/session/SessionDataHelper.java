/*
 * Opens the session_data database and keeps at most one SessionData row per host. getSessionData
 * returns the first row that matches a host, or null if none does. putSessionData replaces any
 * existing row for the host by deleting it and then inserting the new one, and deleteSessionData
 * removes the row. The table has the same name as the database, and its schema comes from
 * SessionData.
 */
package com.lannotia.core.session;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannotia.core.exceptions.DataBaseException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.DatabaseUtils;

public class SessionDataHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "session_data";

	private static SessionDataHelper ourInstance = null;

	/**
	 * Creates the helper on the first call and returns the same one after that; the context passed
	 * on later calls is ignored.
	 */
	public static SessionDataHelper getInstance(Context context) {
		if (ourInstance == null) {
			ourInstance = new SessionDataHelper(context);
		}
		return ourInstance;
	}

	private SessionDataHelper(Context context) {
		super(context, DATABASE_NAME, null, SessionData.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		try {
			// A failure is logged and rethrown so that creation is retried on the next open.
			DatabaseUtils.createTable(sqLiteDatabase, DATABASE_NAME, SessionData.CREATE_TABLE_COLUMNS,
					SessionData.CREATE_TABLE_CONSTRAINTS);
		} catch (DataBaseException e) {
			ApLog.printStackTrace(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * The body is empty, so a version change keeps the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
	}

	public SessionData getSessionData(String uri) {
		SessionData sessionData = null;
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor c = database.query(DATABASE_NAME, null, "host = ?", new String[] { uri }, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				sessionData = SessionData.getSessionData(c);
			}
			c.close();
		}
		return sessionData;
	}

	public void putSessionData(SessionData sessionData) {
		SQLiteDatabase database = this.getWritableDatabase();
		// The query result is only closed; the delete runs whenever the cursor is non-null, and
		// deleting zero rows has no effect.
		Cursor c = database.query(DATABASE_NAME, null, "host = ?", new String[] { sessionData.getHost() }, null, null, null, null);
		if (c != null) {
			c.close();
			database.delete(DATABASE_NAME, "host = ?", new String[] { sessionData.getHost() });
		}
		// insert returns -1 instead of throwing when a row fails, for example when a null host
		// breaks the NOT NULL constraint.
		database.insert(DATABASE_NAME, null, sessionData.getContentValues());
	}

	public void deleteSessionData(String uri) {
		SQLiteDatabase database = this.getWritableDatabase();
		database.delete(DATABASE_NAME, "host = ?", new String[] { uri });
	}
}
