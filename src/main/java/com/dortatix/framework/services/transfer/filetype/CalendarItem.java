package com.dortatix.framework.services.transfer.filetype;

import android.util.Log;

import com.dortatix.framework.services.transfer.ContentItemEvent;
import com.dortatix.framework.services.transfer.Transfer;

import org.json.JSONException;
import org.json.JSONObject;

import logging.LogFormatter;

/** One calendar event offered for transfer, in the keys CalendarHandler reads back. */
public class CalendarItem {

    private final JSONObject details = new JSONObject();

    public CalendarItem(String id, String title, String description, String accountType, String accountName,
                        long dateStart, long dateEnd, int isAllDay, int availability, String duration,
                        String eventLocation, String eventTimezone, String eventEndTimezone,
                        int guestsCanModify, int guestsCanSeeGuests, String organizer,
                        String recurrenceRule, String recurrenceDate) {
        try {
            details.put("id", id);
            details.put("title", title);
            details.put("description", description);
            details.put("accountType", accountType);
            details.put("accountName", accountName);
            details.put("dateStart", dateStart);
            details.put("dateEnd", dateEnd);
            details.put("isAllDay", isAllDay);
            details.put("availability", availability);
            details.put("duration", duration);
            details.put("eventLocation", eventLocation);
            details.put("eventTimezone", eventTimezone);
            details.put("eventEndTimezone", eventEndTimezone);
            details.put("guestsCanModify", guestsCanModify);
            details.put("guestsCanSeeGuests", guestsCanSeeGuests);
            details.put("organizer", organizer);
            details.put("recurrenceRule", recurrenceRule);
            details.put("recurrenceDate", recurrenceDate);
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("[CalendarItem] failed to parse object to json " + e));
        }
    }

    public JSONObject toJSON() {
        return new ContentItemEvent(Transfer.SupportedTypes.Calendar, Transfer.ContentStatus.Success, details).toJSON();
    }
}
