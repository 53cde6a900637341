/*
 * Stores agent records in one SQLite table of the ap_dm_agent database, whose schema and version
 * come from AgentInfo. Callers get the shared helper from getInstance, read rows back as AgentInfo
 * objects by context string or numeric id, save them with putAgent, and delete them singly or by
 * case id. The id held in AgentInfo decides between insert and update, and saveContext combines a
 * lookup with a save.
 */
package com.lannotia.diagnostics.casemgmt;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannotia.core.exceptions.DataBaseException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.DatabaseUtils;
import com.lannotia.core.utils.Utils;

public class AgentHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ap_dm_agent";
    private static AgentHelper ourInstance = null;

    /**
     * The instance is created lazily on the first call and reused afterwards; the context passed
     * on any later call is ignored.
     */
    public static AgentHelper getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new AgentHelper(context);
        }
        return ourInstance;
    }

    private AgentHelper(Context context) {
        super(context, DATABASE_NAME, null, AgentInfo.VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // A failure creating the table is logged and rethrown so that creation is retried on
            // the next open.
            StringBuilder cols = new StringBuilder();
            cols.append(AgentInfo.CREATE_AGENT_TABLE_COLUMNS);
            DatabaseUtils.createTable(
                    sqLiteDatabase,
                    AgentInfo.TABLE_NAME,
                    cols.toString()
            );
        } catch (DataBaseException e) {
            ApLog.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

    }


    /**
     * Get Agent info using context
     */
    public AgentInfo getAgent(final String context) {
        AgentInfo agentInfo = null;
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        // When Utils.isValidSqlInput rejects the input, the query is skipped and the method
        // returns null, the same result as when no row matches.
        if (Utils.isValidSqlInput(context)) {
            Cursor cursor = sqLiteDatabase.query(AgentInfo.TABLE_NAME, null, "context = ?", new String[]{context}, null, null, null, null);
            if (cursor != null) {
                // If several rows share the context, only the first returned row is used.
                if (cursor.moveToFirst()) {
                    agentInfo = new AgentInfo(cursor);
                }
                cursor.close();
            }
        }
        return agentInfo;
    }

    /**
     * Save Agent
     */
    public int putAgent(AgentInfo agentInfo) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        int id = agentInfo.getId();
        try {
            // An id of -1 marks an AgentInfo that has never been stored; the returned row id then
            // becomes the new key, or -1 if the insert fails.
            if (id == -1) {
                long rowId = sqLiteDatabase.insert(AgentInfo.TABLE_NAME, null, agentInfo.get());
                id = (int) rowId;
            } else {
                // The update path returns the existing id whether or not a row was changed; any
                // exception is logged and the id from before the attempt is returned.
                sqLiteDatabase.update(AgentInfo.TABLE_NAME, agentInfo.get(), "id = ?", new String[] {"" + agentInfo.getId()});
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
        return id;
    }
    /**
     * Get Agent info using correlation id
     */
    public AgentInfo getAgent(final int correlationId) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        AgentInfo agentInfo = null;
        Cursor cursor = sqLiteDatabase.query(AgentInfo.TABLE_NAME, null, "id = ?", new String[] {
                String.valueOf(correlationId)
        }, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                agentInfo = new AgentInfo(cursor);
            }
            cursor.close();
        }
        return agentInfo;
    }
    /**
     * Save Context
     */
    public AgentInfo saveContext(final int correlationId, final String context) {
        AgentInfo agentInfo = getAgent(correlationId);
        if (agentInfo != null) {
            agentInfo.setCorrelationContext(context);
            // The method returns null when no row has correlationId or when putAgent yields a
            // non-positive id.
            if (putAgent(agentInfo) <= 0) {
                agentInfo = null;
            }
        }
        return agentInfo;
    }

    /**
     * Delete Agent entry
     */
    public int deleteAgent(final AgentInfo agentInfo) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // Rows are matched by id only; the return value is the number of rows removed, which is 0
        // if the row is already gone.
        return sqLiteDatabase.delete(AgentInfo.TABLE_NAME, "id = ?", new String[] {"" + agentInfo.getId()});
    }

    public int deleteAgents(final String caseId) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // Every agent row of the case is removed, and the count of removed rows is returned.
        return sqLiteDatabase.delete(AgentInfo.TABLE_NAME, "case_id = ?", new String[] {caseId});
    }
}
