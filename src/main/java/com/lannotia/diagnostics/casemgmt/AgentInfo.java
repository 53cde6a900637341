/*
 * Holds one agent row in memory, maps it to and from the agent_table columns, and defines that
 * table's schema and database version for AgentHelper. A row read through a Cursor becomes an
 * object; setters, setExecutionPolicy and setArgs fill it; and get produces the ContentValues used
 * for insert and update. The id stays -1 until the object is built from a stored row or given one
 * with setId, which is how AgentHelper.putAgent tells new objects from stored ones.
 */
package com.lannotia.diagnostics.casemgmt;

import android.content.ContentValues;
import android.database.Cursor;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.ExecutionPolicy;

public class AgentInfo {
    public static final String TABLE_NAME = "agent_table";
    /**
     * AgentHelper passes this to SQLiteOpenHelper as the database version, so raising it makes
     * AgentHelper.onUpgrade run on existing databases.
     */
    public static final int VERSION = 1;
    public static final String CREATE_AGENT_TABLE_COLUMNS = "id INTEGER PRIMARY KEY AUTOINCREMENT, case_id TEXT NOT NULL, context TEXT, dm_object_path TEXT NOT NULL, agent_path TEXT NOT NULL, start_time NUMERIC NOT NULL, end_time NUMERIC NOT NULL, exec_freq INTEGER NOT NULL, purge_freq INTEGER NOT NULL, state INTEGER, exec_state INTEGER,  args BLOB, extended_values BLOB";
    /**
     * A value of -1 means the object is not yet stored; putAgent inserts such objects and updates
     * all others.
     */
    private int id = -1;
    private String caseId;
    private String correlationContext;
    private String dmObjPath;
    private String agentClassPath;
    private long startTime;
    private long endTime;
    private long execFreq;
    private long purgeFreq;
    /**
     * These are stored in INTEGER columns but kept as bytes, so a stored value outside -128..127
     * wraps when read back; for example, 200 becomes -56.
     */
    private byte state;
    private byte execState;
    private byte[] args;

    public AgentInfo() {
    }

    /**
     * Columns are looked up by name, so the cursor must include every column read here, as the
     * null projections in AgentHelper do, and it must already be positioned on a row.
     */
    public AgentInfo(final Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("id"));
        state = (byte) cursor.getInt(cursor.getColumnIndex("state"));
        execState = (byte) cursor.getInt(cursor.getColumnIndex("exec_state"));
        execFreq = cursor.getLong(cursor.getColumnIndex("exec_freq"));
        purgeFreq = cursor.getLong(cursor.getColumnIndex("purge_freq"));
        startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
        caseId = cursor.getString(cursor.getColumnIndex("case_id"));
        correlationContext = cursor.getString(cursor.getColumnIndex("context"));
        dmObjPath = cursor.getString(cursor.getColumnIndex("dm_object_path"));
        agentClassPath = cursor.getString(cursor.getColumnIndex("agent_path"));
        args = cursor.getBlob(cursor.getColumnIndex("args"));
    }
    /*
     *create entry for table columns
     */
    public ContentValues get() {
        // The id is left out so that an insert lets AUTOINCREMENT assign it and an update never
        // changes the key.
        ContentValues contentValues = new ContentValues();
        contentValues.put("case_id", caseId);
        contentValues.put("context", correlationContext);
        contentValues.put("dm_object_path", dmObjPath);
        contentValues.put("agent_path", agentClassPath);
        contentValues.put("start_time", startTime);
        contentValues.put("end_time", endTime);
        contentValues.put("exec_freq", execFreq);
        contentValues.put("purge_freq", purgeFreq);
        contentValues.put("state", state);
        contentValues.put("exec_state",execState);
        // A null args array is stored as SQL NULL.
        contentValues.put("args",args);
        return contentValues;
    }

    /*
     * Get Id of Agent
     */
    public int getId() {
        return id;
    }
    /*
     * Set Id of Agent
     */
    public void setId(int id) {
        this.id = id;
    }

    /*
     * Get Id of Case
     */
    public String getCaseId() {
        return caseId;
    }
    /*
     * Set Id of Case
     */
    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }
    /*
     * Get Correlation Application Context
     */
    public String getCorrelationContext() {
        return correlationContext;
    }

    /**
     * Set Correlation Application Context
     */
    public void setCorrelationContext(String correlationContext) {
        this.correlationContext = correlationContext;
    }
    /*
     * Get DataModel Object path
     */
    public String getDmObjPath() {
        return dmObjPath;
    }
    /*
     * Set DM Object path
     */
    public void setDmObjPath(String dmObjPath) {
        this.dmObjPath = dmObjPath;
    }
    /*
     * Get Agent Class path
     */
    public String getAgentClassPath() {
        return agentClassPath;
    }
    /*
    * Set Agent Class path
    */
    public void setAgentClassPath(String agentClassPath) {
        this.agentClassPath = agentClassPath;
    }
    /*
     * Get Start Time
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Set Start Time
     */
    public void setStartTime(long start) {
        startTime = start;
    }

    /*
     * End Time
     */
    public long getEndTime() {
        return endTime;
    }

    /*
     * Set End Time
     */
    public void setEndTime(long end) {
        endTime = end;
    }

    /*
    * Execution Frequency
    */
    public long getExecFreq() {
        return execFreq;
    }

    /**
     * Set Execution Frequency
     */
    public void setExecFreq(long exec_freq) {
        execFreq = exec_freq;
    }
    /*
    * Purge Frequency
    */
    public long getPurgeFreq() {
        return purgeFreq;
    }

    /**
     * Set Purge Frequency
     */
    public void setPurgeFreq(long purgeFreq) {
        this.purgeFreq = purgeFreq;
    }

    /**
     * get State of the Agent
     */
    public byte getState() {
        return state;
    }

    /**
     * Set State of the Agent
     */
    public void setState(byte newState) {
        state = newState;
    }
    /**
     * get ExecutionState of the Agent
     */
    public byte getExecState() {
        return execState;
    }
    /**
     * Set Execution State of the 	Agent
     */
    public void setExecState(byte newExeState) {
        execState = newExeState;
    }
    /**
     * Set Execution Policy
     */
    public void setExecutionPolicy(ExecutionPolicy policy) {
        // The four policy values are copied into the row fields, which is how a schedule is
        // persisted; the policy object itself is not kept.
        setExecFreq(policy.getExecFrequency());
        setPurgeFreq(policy.getPurgeFrequency());
        setStartTime(policy.getStartTime());
        setEndTime(policy.getEndTime());
    }
    /**
     * get Execution Policy
     * @return ExecutionPolicy
     */
    public ExecutionPolicy getExecutionPolicy() {
        // A new policy is built on every call, so changing the returned object has no effect here
        // until it is passed back to setExecutionPolicy.
        ExecutionPolicy policy = new ExecutionPolicy();
        policy.setExecFrequency(getExecFreq());
        policy.setStartTime(getStartTime());
        policy.setPurgeFrequency(getPurgeFreq());
        policy.setEndTime(getEndTime());
        return policy;
    }

    public void setArgs(DataRecord record) {
        // A null record is stored as an empty array rather than null, and getArgs later reads that
        // back as null.
        if (record != null) {
            args = record.serialize();
        } else {
            args = new byte[0];
        }
    }

    public DataRecord getArgs() throws Exception {
        DataRecord record = null;
        // Blobs shorter than nine bytes, including the empty array from setArgs(null) and a null
        // column, yield null instead of being deserialized; deserialization starts at offset 0 and
        // its exceptions reach the caller.
        if (args != null && args.length >= 9) {
            record = new DataRecord();
            record.deserialize(args, 0);
        }
        return record;
    }
}
