/*
 * Creates SQLite tables with CREATE TABLE IF NOT EXISTS, each inside its own transaction, and
 * turns any failure into a logged DataBaseException.
 */
package com.lannotia.core.utils;

import android.database.sqlite.SQLiteDatabase;

import com.lannotia.core.exceptions.DataBaseException;
import com.lannotia.core.logger.ApLog;

public class DatabaseUtils {
	private static final String CREATE_TABLE = "create table if not exists %s (%s);";
	private static final String CREATE_TABLE_WITH_CONSTRAINTS = "create table if not exists %s (%s, %s);";

	public static void createTable(SQLiteDatabase database, String tableName, String elements, String constraints)
			throws DataBaseException {
		try {
			database.beginTransaction();
			// Constraints are added after the columns only when StringUtils.isValid accepts them.
			// For example, table t, elements "id INTEGER" and constraints "PRIMARY KEY(id)" give
			// create table if not exists t (id INTEGER, PRIMARY KEY(id));.
			if (StringUtils.isValid(constraints))
				database.execSQL(String.format(CREATE_TABLE_WITH_CONSTRAINTS, tableName, elements, constraints));
			else
				database.execSQL(String.format(CREATE_TABLE, tableName, elements));
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
			throw new DataBaseException(ex.getMessage());
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached; otherwise it
			// rolls back.
			database.endTransaction();
		}
	}

	public static void createTable(SQLiteDatabase database, String tableName, String elements) throws DataBaseException {
		try {
			database.beginTransaction();
			database.execSQL(String.format(CREATE_TABLE, tableName, elements));
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
			throw new DataBaseException(ex.getMessage());
		} finally {
			database.endTransaction();
		}
	}

}
