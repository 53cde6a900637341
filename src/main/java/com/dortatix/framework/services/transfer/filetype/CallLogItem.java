package com.dortatix.framework.services.transfer.filetype;

import android.util.Log;

import com.dortatix.framework.services.transfer.ContentItemEvent;
import com.dortatix.framework.services.transfer.Transfer;

import org.json.JSONException;
import org.json.JSONObject;

import logging.LogFormatter;

/** One call log entry offered for transfer, in the keys CallLogHandler reads back. */
public class CallLogItem {

    /** CallLog.Calls.TYPE values; values()[type - 1] gives the constant of a type. */
    public enum CallLogType {
        INCOMING(1),
        OUTGOING(2),
        MISSED(3),
        VOICEMAIL(4),
        REJECTED(5),
        BLOCKED(6),
        ANSWERED_EXTERNALLY(7);

        public final int value;

        CallLogType(int value) {
            this.value = value;
        }
    }

    private final String id;
    private final String number;
    private final int duration;
    private final long date;
    private final int type;
    private final int presentation;
    private final String name;
    private final String numberLabel;
    private final int numberType;

    public CallLogItem(String id, String number, int duration, long date, int type, int presentation,
                       String name, String numberLabel, int numberType) {
        this.id = id;
        this.number = number;
        this.duration = duration;
        this.date = date;
        this.type = type;
        this.presentation = presentation;
        this.name = name;
        this.numberLabel = numberLabel;
        this.numberType = numberType;
    }

    public JSONObject toJSON() {
        JSONObject details = new JSONObject();
        try {
            details.put("id", id);
            details.put("number", number);
            details.put("duration", duration);
            details.put("date", date);
            details.put("type", type);
            details.put("cachedName", name);
            details.put("numberPresentation", presentation);
            details.put("cachedNumberType", numberType);
            details.put("cachedNumberLabel", numberLabel);
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("[CallLogItem] (toJSON) failed to parse object to json " + e));
        }
        return new ContentItemEvent(Transfer.SupportedTypes.CallLog, Transfer.ContentStatus.Success, details).toJSON();
    }
}
