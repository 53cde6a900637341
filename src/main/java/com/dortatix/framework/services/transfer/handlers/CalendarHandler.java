/*
 * Writes calendar events received as JSON into the device's calendar provider. A handler built
 * from a batch string first parses it through JSONArrayHandler.writeContentItem. It then records
 * each item's uuid in the caller's list, checks the calendar write permission and bulk-inserts one
 * row per item. A handler built from a single JSON item keeps that item's fields and inserts one
 * row. Both paths build rows with createSingleCalendar and put every event in the calendar chosen
 * by getCalendarId, and neither sends data over the socket: socket and file hooks return null or
 * false, and getFilePath and getItemJsonObject throw.
 */
package com.dortatix.framework.services.transfer.handlers;

import logging.LogFormatter;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.util.Log;

import com.dortatix.framework.services.transfer.Transfer;
import com.dortatix.framework.services.transfer.TransferableContentItemStatus;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import transport.SocketChannel;

public class CalendarHandler extends JSONArrayHandler {

    /**
     * Event fields for the single-item path. Only the JSONObject constructor fills them; a batch
     * handler leaves them null or zero.
     */
    private String title;
    private String description;
    private String accountName;
    private String accountType;
    private long dateStart = 0;
    private long dateEnd = 0;
    private int isAllDay = 0;
    private int availability = 0;
    private String duration;
    private String organizer;
    private String eventLocation;
    private String eventTimezone;
    private String eventEndTimezone;
    private int guestsCanModify = 0;
    private int guestsCanSeeGuests = 0;
    private String recurrenceRule;
    private String recurrenceDate;

    public CalendarHandler(String batch) {
        super(batch);
    }

    /**
     * Only details is required, since getJSONObject throws when it is absent. Each other field
     * falls back to an empty string or zero when missing, and the event title also becomes the
     * handler's name.
     */
    public CalendarHandler(JSONObject itemJsonObject) throws JSONException {
        super(null);

        JSONObject detailsJsonObject = itemJsonObject.getJSONObject("details");
        this.title = detailsJsonObject.optString("title","");
        this.description = detailsJsonObject.optString("description","");
        this.accountType = detailsJsonObject.optString("accountType","");
        this.accountName = detailsJsonObject.optString("accountName","");
        this.dateStart = detailsJsonObject.optLong("dateStart",0);
        this.dateEnd = detailsJsonObject.optLong("dateEnd",0);
        this.isAllDay = detailsJsonObject.optInt("isAllDay",0);
        this.availability = detailsJsonObject.optInt("availability",0);
        this.duration = detailsJsonObject.optString("duration","");
        this.organizer = detailsJsonObject.optString("organizer","");
        this.eventLocation = detailsJsonObject.optString("eventLocation","");
        this.eventTimezone = detailsJsonObject.optString("eventTimezone","");
        this.eventEndTimezone = detailsJsonObject.optString("eventEndTimezone","");
        this.guestsCanModify = detailsJsonObject.optInt("guestsCanModify",0);
        this.guestsCanSeeGuests = detailsJsonObject.optInt("guestsCanSeeGuests",0);
        this.recurrenceRule = detailsJsonObject.optString("recurrenceRule","");
        this.recurrenceDate = detailsJsonObject.optString("recurrenceDate","");
        this.setId(detailsJsonObject.optString("id",""));
        this.setName(title);
    }

    /**
     * Builds the row for one event. Callers pass the receiving device's calendar id from
     * getCalendarId.
     */
    private ContentValues createSingleCalendar(String title, String description, String accountName,
                                               String accountType, long dateStart, long dateEnd,
                                               String account_id, int isAllDay,
                                               int availability, String duration,
                                               String eventLocation, String eventTimeZone,
                                               String eventEndTimezone, int guestsCanModify,
                                               int guestsCanSeeGuests, String organizer,
                                               String recurrenceRule, String recurrenceDate) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, dateStart);
        // An event with both an empty rule and an empty date is one-off and gets DTEND. Either
        // field being non-empty switches the row to the recurring layout below.
        boolean isRecurring = !recurrenceRule.isEmpty() || !recurrenceDate.isEmpty();
        if (!isRecurring) {
            values.put(CalendarContract.Events.DTEND, dateEnd);
        }
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.CALENDAR_ID, account_id);
        // The event time zone is the zone the item carries, or the receiving device's default
        // zone when the item carries none.
        values.put(CalendarContract.Events.EVENT_TIMEZONE,
                eventTimeZone.isEmpty() ? TimeZone.getDefault().getID() : eventTimeZone);
        values.put(CalendarContract.Events.ALL_DAY, isAllDay);
        values.put(CalendarContract.Events.AVAILABILITY, availability);
        // Recurring events carry DURATION instead of DTEND; an empty duration is derived from the
        // start and end times.
        if (isRecurring) {
            // For example, dateStart 1000 and dateEnd 3601000 give (3601000 - 1000) / 1000 = 3600,
            // so DURATION is "P3600S". The integer division drops any leftover milliseconds.
            values.put(CalendarContract.Events.DURATION, duration.isEmpty()
                    ? "P" + ((dateEnd - dateStart) / 1000) + "S" : duration);
        }
        values.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
        values.put(CalendarContract.Events.GUESTS_CAN_MODIFY, guestsCanModify);
        values.put(CalendarContract.Events.GUESTS_CAN_SEE_GUESTS, guestsCanSeeGuests);
        values.put(CalendarContract.Events.ORGANIZER, organizer);
        // RRULE and RDATE are put unconditionally, so a one-off event stores them as empty
        // strings.
        values.put(CalendarContract.Events.RRULE, recurrenceRule);
        values.put(CalendarContract.Events.RDATE, recurrenceDate);

        return values;
    }

    /**
     * The receiving device's calendar that events are written to: its primary calendar among
     * those the user may add events to, else the first of them; null when it has none.
     */
    private static String getCalendarId(Context context) {
        // The access-level filter and the IS_PRIMARY DESC order carry out the choice described
        // above. A null cursor or an empty result gives null, and try-with-resources closes the
        // cursor on every return.
        try (Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)},
                CalendarContract.Calendars.IS_PRIMARY + " DESC")) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }


    @Override
    public TransferableContentItemStatus writeContentItem(Context context, ArrayList<String> uuids) {

        try {
            // Text that cannot be parsed reports its parse status, with nothing written.
            TransferableContentItemStatus parseStatus = super.writeContentItem(context);
            if (parseStatus != TransferableContentItemStatus.Ok) {
                return parseStatus;
            }

            // Uuids are added before the permission check, so the caller's list is filled even
            // when MissingPermission is returned. A parse failure returns earlier and adds none.
            JSONArrayHandler.getUUIDsFromArray(batch, uuids);

            if (!hasWritePermission(context)) {
                Log.w("mce", LogFormatter.format("[CalendarHandler] (writeContentItem) cannot write Calendar due to lack of permission"));
                return TransferableContentItemStatus.MissingPermission;
            }

            if (isHandlingArray) {
                ArrayList<ContentValues> events = new ArrayList<>();
                String accountName = "accountName";
                String accountType = "accountType";
                // The id is looked up once for the whole batch, so every event in it goes to the
                // same calendar. A null id is put into every row as it is.
                String calendarId = getCalendarId(context);
                for (int i = 0; batch != null && i < batch.length(); i++) {
                    // An item without details throws JSONException, which jumps straight to the
                    // outer catch. bulkInsert is never reached, nothing from the batch is written,
                    // and GeneralError is returned.
                    JSONObject itemJsonObject = batch.getJSONObject(i).getJSONObject("details");
                    // Missing fields default to an empty string or zero, so an item with no dates
                    // gets a start and an end of 0.
                    String title = itemJsonObject.optString("title","");
                    String description = itemJsonObject.optString("description","");
                    long dateStart = itemJsonObject.optLong("dateStart",0);
                    long dateEnd = itemJsonObject.optLong("dateEnd",0);
                    int isAllDay = itemJsonObject.optInt("isAllDay",0);
                    int availability = itemJsonObject.optInt("availability",0);
                    String duration = itemJsonObject.optString("duration","");
                    String organizer = itemJsonObject.optString("organizer","");
                    String eventLocation = itemJsonObject.optString("eventLocation","");
                    String eventTimezone = itemJsonObject.optString("eventTimezone","");
                    String eventEndTimezone = itemJsonObject.optString("eventEndTimezone","");
                    int guestsCanModify = itemJsonObject.optInt("guestsCanModify",0);
                    int guestsCanSeeGuests = itemJsonObject.optInt("guestsCanSeeGuests",0);
                    String recurrenceRule = itemJsonObject.optString("recurrenceRule","");
                    String recurrenceDate = itemJsonObject.optString("recurrenceDate","");
                    String calID = itemJsonObject.optString("id","1");

                    events.add(createSingleCalendar(title ,description, accountName, accountType,
                            dateStart ,dateEnd, calendarId, isAllDay, availability, duration,
                            eventLocation, eventTimezone, eventEndTimezone, guestsCanModify,
                            guestsCanSeeGuests, organizer, recurrenceRule, recurrenceDate));
                }


                // bulkInsert reports how many rows it inserted. Any count short of one per item
                // turns the result into GeneralError.
                int numInserted = context.getContentResolver().bulkInsert(CalendarContract.Events.CONTENT_URI,
                        events.toArray(new ContentValues[0]));
                return numInserted == events.size() ? TransferableContentItemStatus.Ok : TransferableContentItemStatus.GeneralError;
            } else {

                // Single-item path: it uses the fields filled by the JSONObject constructor and
                // the same calendar lookup as the batch path.
                String accountName = "accountName";
                String accountType = "accountType";
                String calendarId = getCalendarId(context);

                ContentValues event = createSingleCalendar(title,description, accountName, accountType,
                        dateStart ,dateEnd, calendarId, isAllDay, availability, duration,
                        eventLocation, eventTimezone, eventEndTimezone, guestsCanModify,
                        guestsCanSeeGuests, organizer, recurrenceRule, recurrenceDate);

                context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            }

        } catch (Exception e) {
            // Any exception from parsing, the calendar lookup or an insert is logged here and
            // reported as GeneralError.
            Log.e("mce", LogFormatter.format("[CalendarHandler] (writeContentItem) failed to write Calendar: " + e));
            return TransferableContentItemStatus.GeneralError;
        }

        // The single-item path reaches this return once insert comes back. On that path, only an
        // exception caught above makes it report GeneralError.
        return TransferableContentItemStatus.Ok;
    }

    @Override
    public TransferableContentItemStatus writeChunksFromSocket(Context context, byte[] buffer) {
        return null;
    }

    @Override
    public FileInputStream getReadStream(String uuid) {
        return null;
    }

    @Override
    public boolean shouldReadFromSocket() {
        return false;
    }

    @Override
    public boolean shouldWriteToSocket() {
        return false;
    }

    @Override
    public String getFilePath() throws Exception {
        throw new Exception(this.getClass().getSimpleName() + " should not use getFilePath method");
    }

    @Override
    public Transfer.SupportedTypes getHandlerContentType() {
        return Transfer.SupportedTypes.Calendar;
    }

    @Override
    public int getNumberOfChunks() {
        return 1;
    }

    @Override
    public JSONObject getItemJsonObject() throws Exception {
        throw new Exception(this.getClass().getSimpleName() + " should not use getItemJsonObject method");
    }

    @Override
    public TransferableContentItemStatus writeStreamToSocket(FileInputStream fileStream, long length, int numChunks, String fileToRead, SocketChannel socketChannel, EventCallback callback) {
        return null;
    }

    @Override
    public boolean hasWritePermission(Context context) {
        // This check runs in writeContentItem before any row is built or written.
        return context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean prepareFileOutputStream(String folderPath) {
        return false;
    }

    @Override
    public TransferableContentItemStatus closeOutputStream(Context context, long position, String path) {
        return null;
    }

    /**
     * Always true: calendar items can be handed over together as one batch string for the String
     * constructor.
     */
    public static boolean canTransferBatches() {
        return true;
    }
}
