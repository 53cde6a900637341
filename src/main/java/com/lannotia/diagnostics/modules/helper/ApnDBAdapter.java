package com.lannotia.diagnostics.modules.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The APNs the app itself provides, in its own database with the columns of the telephony
 * carriers table that ApnHelper.newApn reads (_id first).
 */
public class ApnDBAdapter {

    private static final String DATABASE_NAME = "apns.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "carriers";

    private final Context mContext;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ApnHelper.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ApnHelper.NAME + " TEXT, " + ApnHelper.NUMERIC + " TEXT, " + ApnHelper.MCC + " TEXT, "
                    + ApnHelper.MNC + " TEXT, " + ApnHelper.APN + " TEXT, " + ApnHelper.USER + " TEXT, "
                    + ApnHelper.SERVER + " TEXT, " + ApnHelper.PASSWORD + " TEXT, " + ApnHelper.PROXY + " TEXT, "
                    + ApnHelper.PORT + " TEXT, " + ApnHelper.MMSPROXY + " TEXT, " + ApnHelper.MMSPORT + " TEXT, "
                    + ApnHelper.MMSC + " TEXT, " + ApnHelper.AUTH_TYPE + " INTEGER DEFAULT -1, "
                    + ApnHelper.TYPE + " TEXT, " + ApnHelper.PROTOCOL + " TEXT, "
                    + ApnHelper.ROAMING_PROTOCOL + " TEXT, " + ApnHelper.CARRIER_ENABLED + " INTEGER DEFAULT 1, "
                    + ApnHelper.BEARER + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public ApnDBAdapter(Context context) {
        mContext = context;
    }

    /**
     * Creates the database with its table when it does not exist yet.
     */
    public void createOpenDatabase() throws SQLException {
        mDbHelper = new DatabaseHelper(mContext);
        mDbHelper.getWritableDatabase();
    }

    public ApnDBAdapter open() throws SQLException {
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(mContext);
        }
        mDb = mDbHelper.getReadableDatabase();
        return this;
    }

    /**
     * The APNs for one operator, by mobile country and network code.
     */
    public Cursor getSpecificApns(String mcc, String mnc) {
        return mDb.query(TABLE_NAME, null, ApnHelper.MCC + " = ? AND " + ApnHelper.MNC + " = ?",
                new String[] {mcc, mnc}, null, null, null);
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }
}
