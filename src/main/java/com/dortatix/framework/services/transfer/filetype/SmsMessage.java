package com.dortatix.framework.services.transfer.filetype;

import android.util.Log;

import com.dortatix.framework.services.transfer.ContentItemEvent;
import com.dortatix.framework.services.transfer.Transfer;

import org.json.JSONException;
import org.json.JSONObject;

import logging.LogFormatter;

/** One SMS offered for transfer, in the keys SmsHandler reads back. */
public class SmsMessage {

    private final JSONObject details = new JSONObject();

    public SmsMessage(String id, String address, String body, String date, int messageType, boolean isRead,
                      long dateSent, String subject, int personId, int status) {
        try {
            details.put("id", id);
            details.put("address", address);
            details.put("body", body);
            details.put("date", date);
            details.put("isRead", isRead);
            details.put("messageType", messageType);
            details.put("dateSent", dateSent);
            details.put("subject", subject);
            details.put("personId", personId);
            details.put("status", status);
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("[SmsMessage] failed to parse object to json " + e));
        }
    }

    public JSONObject toJSON() {
        return new ContentItemEvent(Transfer.SupportedTypes.Sms, Transfer.ContentStatus.Success, details).toJSON();
    }
}
