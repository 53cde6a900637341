package com.dortatix.framework.services.logging.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The logging service's queue of stored (encrypted) events: table logs(_id, data). */
public class LoggingDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mce_logging.db";
    private static final int DATABASE_VERSION = 1;

    public LoggingDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS logs");
        onCreate(db);
    }
}
