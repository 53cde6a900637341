/*
 * Provides a device-to-device transfer service that lists on-device content, opens link servers
 * and clients, and drives WiFi Direct. Listing runs from listItems through queryContentByEnum,
 * which builds a column projection and a blacklist filter and asks the storage service for a
 * cursor, into a per-type fetcher. Each fetcher checks permissions for its type, reads rows, and
 * streams them in batches as contentAvailable events on the caller's promise. The instance keeps
 * state across calls: one link server, a reused link client, the scan blacklist, and the
 * flow-event listener promises that control stores and later dispatches to.
 */
package com.dortatix.framework.services.transfer;

import logging.LogFormatter;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.dortatix.framework.kernel.ServiceManager;
import com.dortatix.framework.services.Service;
import com.dortatix.framework.services.device.helpers.PermissionManager;
import com.dortatix.framework.services.storage.Storage;
import com.dortatix.framework.services.transfer.P2PWiFiDirect.WiFiDirect;
import com.dortatix.framework.services.transfer.connection.TestConnectionHandler;
import com.dortatix.framework.services.transfer.filetype.ApplicationData;
import com.dortatix.framework.services.transfer.filetype.AudioFile;
import com.dortatix.framework.services.transfer.filetype.CalendarItem;
import com.dortatix.framework.services.transfer.filetype.CallLogItem;
import com.dortatix.framework.services.transfer.filetype.DocumentFile;
import com.dortatix.framework.services.transfer.filetype.MultimediaItem;
import com.dortatix.framework.services.transfer.filetype.SmsMessage;
import com.dortatix.framework.services.transfer.filetype.WallpaperItem;
import com.dortatix.framework.services.transfer.handlers.ContactHandler;
import com.dortatix.framework.services.transfer.handlers.TransferHandler;
import com.dortatix.framework.services.transfer.handlers.TransferHandlerUtils;
import com.dortatix.framework.services.transfer.sms.SmsOwnerHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import promise.Promise;
import promise.TriggerListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.zeromq.ZMQ;

import com.neilalexander.jnacl.crypto.curve25519;

/**
 * setServiceName and setServiceMethodsMap fill the inherited name and method tables. Every public
 * method that takes part in IPC returns a Promise, which is settled here, settled later by a
 * listener, or handed to a helper.
 */
public class Transfer extends Service {

    /**
     * Only one link server may be open at a time. openTransferLinkServer rejects while this is
     * set, and it is cleared again when the server's main promise resolves.
     */
    private TransferLink linkServer = null;
    /**
     * The first linkDevice creates this client and later calls reuse it. transferStart calls
     * initLink on it and drops it, so the next linkDevice builds a new one with whatever server
     * key it receives.
     */
    private TransferLink linkClient = null;
    /**
     * Holds objects with an integer type (a SupportedTypes ordinal) and a blackList array of SQL
     * LIKE patterns. The scanBlackList control command sets it, and media queries read it. While
     * it is null, no filtering is applied.
     */
    private JSONArray scanBlackList;

    /**
     * setSourceFlowEventListener and setTargetFlowEventListener store a promise here and leave it
     * unsettled. Later sourceFlowEvent and targetFlowEvent commands dispatch named events through
     * it. A new registration replaces the stored one.
     */
    private Promise sourceFlowEventListener = null;
    private Promise targetFlowEventListener = null;

    /**
     * Holds the promise of the open link server. When a WiFi Direct address arrives through
     * preparePromiseForDetails, this promise is passed on to startLinkServerOverWifiDirect.
     */
    private Promise transferLinkServerMainEmitter = null;

    /**
     * Builds a WHERE clause that excludes files whose _data path matches any blacklisted pattern
     * for the given type. For example, patterns "%/Cache/%" and "%.tmp" give "_data NOT LIKE
     * '%/Cache/%' AND _data NOT LIKE '%.tmp'". A pattern containing a quote, such as it's, becomes
     * it''s. It returns null when no blacklist is set or no entry matches the type.
     */
    private String buildSelectionForBlacklist(int contentMediaType) {
        StringBuilder selection = new StringBuilder();
        JSONObject blackListFileObject;
        JSONArray blackList;
        String fileName;

        if (this.scanBlackList == null) {
            return null;
        }

        // Only the first entry whose type matches is used, because the method returns once it has
        // processed one. A second entry for the same type is ignored. A malformed entry is logged
        // and the scan moves on to the next one.
        for (int i = 0; i < this.scanBlackList.length(); i++) {
            try {
                blackListFileObject = this.scanBlackList.getJSONObject(i);
                if (blackListFileObject.getInt("type") == contentMediaType) {
                    blackList = blackListFileObject.getJSONArray("blackList");
                    for (int j = 0; j < blackList.length(); j++) {
                        // escape quotes so the pattern stays inside the SQL string literal
                        fileName = blackList.getString(j).replace("'", "''");
                        // The first pattern starts the clause and each later one is joined with
                        // AND, so a row is kept only if its path matches none of the patterns.
                        if (selection.length() == 0) {
                            selection.append("_data NOT LIKE '").append(fileName).append("'");
                        } else {
                            selection.append(" AND _data NOT LIKE '").append(fileName).append("'");
                        }
                    }
                    // An empty blackList array yields null, which means no selection at all rather
                    // than an empty string.
                    return selection.length() > 0 ? selection.toString() : null;
                }
            } catch (JSONException e) {
                Log.e("mce", LogFormatter.format("[Transfer] (buildSelectionForBlacklist) Exception: " + e));
            }
        }
        return selection.length() > 0 ? selection.toString() : null;
    }

    /**
     * These static accessors let anonymous listeners, and helpers that hold only a Transfer
     * reference, read or clear one instance's server state.
     */
    public static TransferLink getLinkServer(Transfer transfer) {

        return transfer.linkServer;
    }

    public static Promise getTransferLinkServerMainEmitter(Transfer transfer) {

        return transfer.transferLinkServerMainEmitter;
    }

    /**
     * Runs when the server's main promise resolves. It lets a later openTransferLinkServer create
     * a new server instead of rejecting.
     */
    public static void clearLinkServer(Transfer transfer) {

        transfer.linkServer = null;
    }

    /**
     * Lists installed user apps from the package manager; no cursor is involved. Each app is
     * serialized as ApplicationData and streamed in batches. Without the usage-stats permission, a
     * single MissingPermission event is sent instead.
     */
    private JSONObject getAppObjects(Context ctx, Promise promise, int sizeForSendEvent) {

        if (!hasPermissionsForContentType(ctx, SupportedTypes.Apps)) {
            Log.w("mce", LogFormatter.
                    format("[Transfer] (getAppObjects) Package Usage Stats permission not granted"));
            sendPromiseEvent(promise, "contentAvailable", new ContentItemEvent(SupportedTypes.Apps, ContentStatus.MissingPermission, new JSONObject()).toJSONArray());
            return new JSONObject();
        }

        JSONArray contentArray = new JSONArray();

        try {
            PackageManager packageManager = ctx.getPackageManager();
            List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            int totalSize = 0;
            String packageName;
            String label;
            boolean isSystem;
            boolean sentEvent = false;
            for (ApplicationInfo app : installedApplications) {
                if (app == null) {
                    continue;
                }

                // Either flag counts as system. A preinstalled app that was later updated carries
                // FLAG_UPDATED_SYSTEM_APP and is also excluded, so only apps installed by the user
                // are listed and counted.
                isSystem = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                if (!isSystem) {
                    totalSize++;
                    packageName = app.packageName;
                    label = packageManager.getApplicationLabel(app).toString();
                    contentArray.put(new ApplicationData(ctx, packageName, label, null, isSystem).toJSON());
                    // Suppose sizeForSendEvent is 50 and there are 120 user apps. Batches go out
                    // after the 50th and 100th apps, each send returns an empty array for the next
                    // batch, and the last 20 are sent after the loop. A sizeForSendEvent of zero
                    // makes this modulo throw ArithmeticException. The catch logs it, and no final
                    // batch is sent.
                    if (totalSize % sizeForSendEvent == 0) {
                        contentArray = sendPromiseEvent(promise, "contentAvailable", contentArray);
                        sentEvent = true;
                    }

                }
            }

            // An empty array is also sent when nothing was found, so the caller still gets one
            // event for the type. The final send is skipped only when a batch already went out and
            // nothing is left, for example exactly 100 items with a batch size of 50.
            if (!sentEvent || contentArray.length() > 0) {
                sendPromiseEvent(promise, "contentAvailable", contentArray);
            }


        } catch (Exception e) {
            Log.e("mce", LogFormatter.
                    format("[Transfer] (getAppObjects) Exception: " + e));
        }

        // The returned object is empty in every case; results reach the caller only through the
        // promise events.
        return new JSONObject();
    }

    /**
     * Reads an audio media cursor and streams AudioFile items in batches. Past the permission
     * check, the finally block closes the cursor whether listing succeeds or fails.
     */
    private JSONObject getAudioObjects(Context ctx, Cursor c, Promise promise, int sizeForSendEvent) {

        if (!(hasPermissionsForContentType(ctx, SupportedTypes.Audio))) {
            Log.w("mce", LogFormatter.
                    format("[Transfer] (getAudioObjects) Storage permission not granted"));
            sendPromiseEvent(promise, "contentAvailable", new ContentItemEvent(SupportedTypes.Audio, ContentStatus.MissingPermission, new JSONObject()).toJSONArray());
            return new JSONObject();
        }

        JSONArray contentArray = new JSONArray();

        try {

            int absPathID;
            int sizeID;
            int titleID;
            int fileID;
            boolean sentEvent = false;

            if (c != null) {
                sizeID = c.getColumnIndex("_size");
                absPathID = c.getColumnIndex("_data");
                titleID = c.getColumnIndex("title");
                fileID = c.getColumnIndex("_id");
                // Row values live in variables declared outside the loop. A column index is fixed
                // for the whole cursor, so a present column is read on every row, while an absent
                // one (index -1) leaves the initial default in every item.
                int totalSize = 0;

                String absPath = "";
                long size = 0;
                String title = "";
                String id = "";
                while (c.moveToNext()) {
                    totalSize++;
                    if (absPathID > -1) {
                        absPath = c.getString(absPathID);
                    }
                    if (sizeID > -1) {
                        size = c.getLong(sizeID);
                    }
                    if (titleID > -1) {
                        // Audio items take their name from the title column, whereas images, video
                        // and documents use _display_name.
                        title = c.getString(titleID);
                    }
                    if (fileID > -1) {
                        id = c.getString(fileID);
                    }
                    contentArray.put(new AudioFile(
                            id,
                            title,
                            absPath,
                            size).toJSON());
                    if (totalSize % sizeForSendEvent == 0) {
                        contentArray = sendPromiseEvent(promise, "contentAvailable", contentArray);
                        sentEvent = true;
                    }

                }
            }

            // send promise event with content array
            if (!sentEvent || contentArray.length() > 0) {
                sendPromiseEvent(promise, "contentAvailable", contentArray);
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.
                    format("[Transfer] (getAudioObjects) Exception: " + e));
        } finally {
            // Each fetcher that receives a cursor closes it, so the caller must not read the
            // cursor after fetchContentObjects returns.
            if (c != null) {
                c.close();
            }
        }

        return new JSONObject();

    }

    /**
     * Reads a calendar events cursor and streams one CalendarItem per event row in batches. Start
     * and end are read as longs, and availability and the guest flags as ints.
     */
    private JSONObject getCalendarObjects(Context ctx, Cursor c, Promise promise, int sizeForSendEvent) {

        if (!hasPermissionsForContentType(ctx, SupportedTypes.Calendar)) {
            Log.w("mce", LogFormatter.
                    format("[Transfer] (getCalendarObjects) Calendar permission not granted"));
            sendPromiseEvent(promise, "contentAvailable", new ContentItemEvent(SupportedTypes.Calendar, ContentStatus.MissingPermission, new JSONObject()).toJSONArray());
            return new JSONObject();
        }

        int idId;
        int accountNameId;
        int allDayId;
        int availabilityId;
        int calendarId;
        int descriptionId;
        int dtstartId;
        int dtendId;
        int eventEndTimezoneId;
        int durationId;
        int eventLocationId;
        int eventTimezoneId;
        int guestsCanModifyId;
        int guestsCanSeeGuestsId;
        int organizerId;
        int rruleId;
        int rdateId;
        int titleId;
        int accountTypeId;

        String description = "";
        int allDay = 0;
        int availability = 0;
        String id = "";
        String title = "";
        String organizer = "";
        long dtend = 0;
        String duration = "";
        String eventLocation = "";
        String eventTimezone = "";
        String eventEndTimeZone = "";
        String rrule = "";
        String rdate = "";
        int guestsCanModify = 0;
        int guestsCanSeeGuests = 0;
        String accountType = "";
        String accountName = "";
        long dtstart = 0;
        JSONArray contentArray = new JSONArray();
        boolean sentEvent = false;

        try {
            if (c != null) {
                // get column index to avoid get wrong data from cursor
                accountNameId = c.getColumnIndex("account_name");
                allDayId = c.getColumnIndex("allDay");
                availabilityId = c.getColumnIndex("availability");
                calendarId = c.getColumnIndex("calendar_id");
                descriptionId = c.getColumnIndex("description");
                dtstartId = c.getColumnIndex("dtstart");
                dtendId = c.getColumnIndex("dtend");
                durationId = c.getColumnIndex("duration");
                eventLocationId = c.getColumnIndex("eventLocation");
                eventTimezoneId = c.getColumnIndex("eventTimezone");
                eventEndTimezoneId = c.getColumnIndex("eventEndTimezone");
                guestsCanModifyId = c.getColumnIndex("guestsCanModify");
                guestsCanSeeGuestsId = c.getColumnIndex("guestsCanSeeGuests");
                idId = c.getColumnIndex("_id");
                organizerId = c.getColumnIndex("organizer");
                rruleId = c.getColumnIndex("rrule");
                rdateId = c.getColumnIndex("rdate");
                titleId = c.getColumnIndex("title");
                accountTypeId = c.getColumnIndex("account_type");
                // This counter counts every row, so a batch goes out after each sizeForSendEvent
                // events.
                int totalSize = 0;


                while (c.moveToNext()) {
                    totalSize++;

                    if (idId > -1) {
                        id = c.getString(idId);
                    }
                    if (calendarId > -1) {
                        c.getString(calendarId);
                    }
                    if (titleId > -1) {
                        title = c.getString(titleId);
                    }
                    if (descriptionId > -1) {
                        description = c.getString(descriptionId);
                    }
                    if (accountTypeId > -1) {
                        accountType = c.getString(accountTypeId);
                    }
                    if (accountNameId > -1) {
                        accountName = c.getString(accountNameId);
                    }

                    if (dtstartId > -1) {
                        dtstart = c.getLong(dtstartId);
                    }

                    if (dtendId > -1) {
                        dtend = c.getLong(dtendId);
                    }

                    if (allDayId > -1) {
                        allDay = c.getInt(allDayId);
                    }
                    if (availabilityId > -1) {
                        availability = c.getInt(availabilityId);
                    }
                    if (durationId > -1) {
                        duration = c.getString(durationId);
                    }
                    if (eventLocationId > -1) {
                        eventLocation = c.getString(eventLocationId);
                    }
                    if (eventTimezoneId > -1) {
                        eventTimezone = c.getString(eventTimezoneId);
                    }
                    if (eventEndTimezoneId > -1) {
                        eventEndTimeZone = c.getString(eventEndTimezoneId);
                    }
                    if (guestsCanModifyId > -1) {
                        guestsCanModify = c.getInt(guestsCanModifyId);
                    }
                    if (guestsCanSeeGuestsId > -1) {
                        guestsCanSeeGuests = c.getInt(guestsCanSeeGuestsId);
                    }
                    if (organizerId > -1) {
                        organizer = c.getString(organizerId);
                    }
                    if (rruleId > -1) {
                        rrule = c.getString(rruleId);
                    }
                    if (rdateId > -1) {
                        rdate = c.getString(rdateId);
                    }

                    // The recurrence fields rrule and rdate and the duration are passed through as
                    // stored text, without interpretation.
                    contentArray.put(new CalendarItem(id, title, description, accountType, accountName, dtstart, dtend, allDay,
                            availability, duration, eventLocation, eventTimezone, eventEndTimeZone,
                            guestsCanModify, guestsCanSeeGuests, organizer, rrule, rdate).toJSON());
                    if (totalSize % sizeForSendEvent == 0) {
                        contentArray = sendPromiseEvent(promise, "contentAvailable", contentArray);
                        sentEvent = true;
                    }
                }
            }
            // send promise event with content type array
            if (!sentEvent || contentArray.length() > 0) {
                sendPromiseEvent(promise, "contentAvailable", contentArray);
            }

        } catch (Exception e) {
            Log.e("mce", LogFormatter.
                    format("[Transfer] (getCalendarObjects) Exception: " + e));
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return new JSONObject();
    }

    /**
     * Reads a call log cursor and streams CallLogItem objects in batches. Name, number label and
     * number type come from the cached columns chosen in the projection.
     */
    private JSONObject getCallLogObjects(Context ctx, Cursor c, Promise promise, int sizeForSendEvent) {
        if (!hasPermissionsForContentType(ctx, SupportedTypes.CallLog)) {
            Log.w("mce", LogFormatter.
                    format("[Transfer] (getCallLogObjects) CallLog permission not granted"));
            sendPromiseEvent(promise, "contentAvailable", new ContentItemEvent(SupportedTypes.CallLog, ContentStatus.MissingPermission, new JSONObject()).toJSONArray());
            return new JSONObject();
        }

        int idId;
        int numberId;
        int durationId;
        int dateId;
        int typeId;
        int presentationId;
        int nameId;
        int numberlabelId;
        int numbertypeId;

        String id = "";
        String number = "";
        int duration = 0;
        long date = 0;
        int type = 0;
        int presentation = 0;
        String name = "";
        String numberlabel = "";
        int numbertype = 0;
        JSONArray contentArray = new JSONArray();

        boolean sentEvent = false;
        try {
            if (c != null) {
                // get column index to avoid get wrong data from cursor
                idId = c.getColumnIndex("_id");
                numberId = c.getColumnIndex("number");
                durationId = c.getColumnIndex("duration");
                dateId = c.getColumnIndex("date");
                typeId = c.getColumnIndex("type");
                presentationId = c.getColumnIndex("presentation");
                nameId = c.getColumnIndex("name");
                numberlabelId = c.getColumnIndex("numberlabel");
                numbertypeId = c.getColumnIndex("numbertype");
                int totalSize = 0;

                while (c.moveToNext()) {
                    totalSize++;
                    if (idId > -1) {
                        id = c.getString(idId);
                    }
                    if (durationId > -1) {
                        duration = c.getInt(durationId);
                    }
                    if (dateId > -1) {
                        date = c.getLong(dateId);

                    }
                    if (typeId > -1) {
                        // The call type is read as text and parsed. If parsing fails, including
                        // for a null string, the failure is logged and the item keeps the previous
                        // row's type, or 0 on the first row.
                        String t = c.getString(typeId);
                        try {
                            type = Integer.parseInt(t);
                        } catch (Exception e) {
                            Log.e("mce", LogFormatter.
                                    format("[Transfer] (getCallLogObjects) Failed to parse int: " + e));
                        }

                    }
                    if (numberId > -1) {
                        number = c.getString(numberId);
                    }
                    if (presentationId > -1) {
                        presentation = c.getInt(presentationId);
                    }
                    if (nameId > -1) {
                        name = c.getString(nameId);
                    }
                    if (numberlabelId > -1) {
                        numberlabel = c.getString(numberlabelId);
                    }
                    if (numbertypeId > -1) {
                        numbertype = c.getInt(numbertypeId);
                    }

                    contentArray.put(new CallLogItem(
                            id,
                            number,
                            duration,
                            date,
                            type,
                            presentation,
                            name,
                            numberlabel,
                            numbertype).toJSON());

                    if (totalSize % sizeForSendEvent == 0) {
                        contentArray = sendPromiseEvent(promise, "contentAvailable", contentArray);
                        sentEvent = true;
                    }
                }
            }
            // send promise event with call log array
            if (!sentEvent || contentArray.length() > 0) {
                sendPromiseEvent(promise, "contentAvailable", contentArray);
            }

        } catch (Exception e) {
            Log.e("mce", LogFormatter.
                    format("[Transfer] (getCallLogObjects) Exception: " + e));
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return new JSONObject();
    }

    /**
     * Lists contacts by aggregated contact id only; the contact details themselves are not read
     * here. The cursor holds raw contacts sorted by contact id.
     */
    private JSONObject getContactObjects(Context ctx, Cursor c, Promise promise, int sizeForSendEvent) {
        if (!hasPermissionsForContentType(ctx, SupportedTypes.Contacts)) {
            Log.w("mce", LogFormatter.
                    format("[Transfer] (getContactObjects) Contacts permission not granted"));
            sendPromiseEvent(promise, "contentAvailable", new ContentItemEvent(SupportedTypes.Contacts, ContentStatus.MissingPermission, new JSONObject()).toJSONArray());
            return new JSONObject();
        }

        int idID = -1;
        String id = "";
        ArrayList<String> idList = new ArrayList<>();
        JSONArray contentArray = new JSONArray();
        boolean sentEvent = false;
        try {
            if (c != null) {
                // get column index to avoid get wrong data from cursor
                idID = c.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);

                int totalSize = 0;
                while (c.moveToNext()) {
                    // If the CONTACT_ID column is missing, id stays "" for every row, and all rows
                    // collapse into a single item with an empty id.
                    if (idID > -1) {
                        id = c.getString(idID);
                    }

                    // One contact can own several raw contacts, so each id is emitted once.
                    // Duplicates are skipped and do not count toward batching. idList.contains
                    // scans the whole list, so each check grows with the number of distinct
                    // contacts.
                    if (!idList.contains(id)) {
                        idList.add(id);
                        JSONObject cItem = new JSONObject();
                        // Items are built inline rather than through a filetype class. For
                        // example, a contact with id 42 becomes
                        // {"status":0,"type":0,"details":{"id":"42"}}, where 0 is the ordinal of
                        // both Success and Contacts.
                        cItem.put("status", ContentStatus.Success.ordinal());
                        cItem.put("type", SupportedTypes.Contacts.ordinal());
                        JSONObject details = new JSONObject();
                        details.put("id", id);
                        cItem.put("details", details);
                        contentArray.put(cItem);
                        totalSize++;
                        if (totalSize % sizeForSendEvent == 0) {
                            contentArray = sendPromiseEvent(promise, "contentAvailable", contentArray);
                            sentEvent = true;
                        }
                    }
                }
            }

            // send promise event with contacts array
            if (!sentEvent || contentArray.length() > 0) {
                sendPromiseEvent(promise, "contentAvailable", contentArray);
            }

        } catch (Exception e) {
            Log.e("mce", LogFormatter.
                    format("[Transfer] (getContactObjects) Exception: " + e));
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return new JSONObject();

    }

    /**
     * Dispatches to the fetcher for each type. Wallpaper and Apps ignore the cursor and read from
     * system managers, and Images and Video share one fetcher that tags items with the type.
     * Control has no fetcher, so it is logged and yields an empty object.
     */
    private JSONObject getContentTypeAsObject(Context ctx, Cursor c, SupportedTypes contentType, Promise promise, int sizeForSendEvent) {

        switch (contentType) {
            case Contacts:
                return getContactObjects(ctx, c, promise, sizeForSendEvent);
            case Sms:
                return getSmsObjects(ctx, c, promise, sizeForSendEvent);
            case Images:
            case Video:
                return getImageVideoObjects(ctx, c, contentType, promise, sizeForSendEvent);

            case Audio:
                return getAudioObjects(ctx, c, promise, sizeForSendEvent);

            case CallLog:
                return getCallLogObjects(ctx, c, promise, sizeForSendEvent);

            case Calendar:
                return getCalendarObjects(ctx, c, promise, sizeForSendEvent);

            case Wallpaper:
                return getWallpaperObject(ctx, promise);

            case Documents:
                return getDocumentObjects(ctx, c, promise, sizeForSendEvent);

            case Apps:
                return getAppObjects(ctx, promise, sizeForSendEvent);

            default:
                Log.w("mce", LogFormatter.
                        format("[Transfer] (getContentTypeAsObject) got unmapped contentType: " + contentType.name()));
                return new JSONObject();
        }
    }

    /**
     * Reads a files cursor already filtered to document extensions and streams DocumentFile items,
     * which include the MIME type, in batches.
     */
    private JSONObject getDocumentObjects(Context ctx, Cursor c, Promise promise, int sizeForSendEvent) {

        if (!hasPermissionsForContentType(ctx, SupportedTypes.Documents)) {
            Log.w("mce", LogFormatter.
                    format("[Transfer] (getDocumentObjects) Storage permission not granted"));
            sendPromiseEvent(promise, "contentAvailable", new ContentItemEvent(SupportedTypes.Documents, ContentStatus.MissingPermission, new JSONObject()).toJSONArray());
            return new JSONObject();
        }

        JSONArray contentArray = new JSONArray();

        try {
            int pathID;
            int sizeID;
            int titleID;
            int fileID;
            int mimeTypeID;
            boolean sentEvent = false;

            if (c != null) {
                sizeID = c.getColumnIndex("_size");
                pathID = c.getColumnIndex("_data");
                mimeTypeID = c.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                titleID = c.getColumnIndex("_display_name");
                fileID = c.getColumnIndex("_id");
                String filePath = "";
                int totalSize = 0;
                String mimeType = "";

                long size = 0;
                String title = "";
                String id = "";
                while (c.moveToNext()) {
                    totalSize++;

                    if (pathID > -1) {
                        filePath = c.getString(pathID);
                    }
                    if (sizeID > -1) {
                        size = c.getLong(sizeID);
                    }
                    if (mimeTypeID > -1) {
                        mimeType = c.getString(mimeTypeID);
                    }

                    if (titleID > -1) {
                        title = c.getString(titleID);

                        // When the display name is empty, the title falls back to the last path
                        // segment. For example, "/storage/emulated/0/Download/report.pdf" gives
                        // "report.pdf", and a path with no slash is used whole, because
                        // lastIndexOf returns -1 and the substring starts at 0.
                        if (TextUtils.isEmpty(title)) {
                            title = filePath.substring(filePath.lastIndexOf("/") + 1);
                        }
                    }
                    if (fileID > -1) {
                        id = c.getString(fileID);
                    }


                    contentArray.put(new DocumentFile(
                            id,
                            title,
                            filePath,
                            size,
                            mimeType).toJSON());

                    if (totalSize % sizeForSendEvent == 0) {
                        contentArray = sendPromiseEvent(promise, "contentAvailable", contentArray);
                        sentEvent = true;
                    }
                }

            }
            // send promise event with content array

            if (!sentEvent || contentArray.length() > 0) {
                sendPromiseEvent(promise, "contentAvailable", contentArray);
            }

        } catch (Exception e) {
            Log.e("mce", LogFormatter.
                    format("[Transfer] (getDocumentObjects) Exception: " + e));
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return new JSONObject();
    }

    /**
     * Serves both Images and Video. contentType goes to the permission check, the
     * missing-permission event and every MultimediaItem, so each item reports the type that was
     * requested.
     */
    private JSONObject getImageVideoObjects(Context ctx, Cursor c, SupportedTypes contentType, Promise promise, int sizeForSendEvent) {
        if (!hasPermissionsForContentType(ctx, contentType)) {
            Log.w("mce", LogFormatter.
                    format("[Transfer] (getImageVideoObjects) Storage permission not granted"));
            sendPromiseEvent(promise, "contentAvailable", new ContentItemEvent(contentType, ContentStatus.MissingPermission, new JSONObject()).toJSONArray());
            return new JSONObject();
        }

        JSONArray contentArray = new JSONArray();

        try {
            int absPathID;
            int sizeID;
            int titleID;
            int fileID;
            boolean sentEvent = false;

            if (c != null) {

                sizeID = c.getColumnIndex("_size");
                absPathID = c.getColumnIndex("_data");
                titleID = c.getColumnIndex("_display_name");

                fileID = c.getColumnIndex("_id");
                String absPath = "";
                int totalSize = 0;
                long size = 0;
                String title = "";
                String id = "";
                while (c.moveToNext()) {
                    totalSize++;
                    if (absPathID > -1) {
                        absPath = c.getString(absPathID);
                    }

                    if (sizeID > -1) {
                        size = c.getLong(sizeID);
                    }

                    if (titleID > -1) {
                        title = c.getString(titleID);
                    }

                    if (fileID > -1) {
                        id = c.getString(fileID);
                    }
                    contentArray.put(new MultimediaItem(
                            id,
                            title,
                            absPath,
                            size, contentType).toJSON());
                    if (totalSize % sizeForSendEvent == 0) {
                        contentArray = sendPromiseEvent(promise, "contentAvailable", contentArray);
                        sentEvent = true;
                    }

                }

            }

            // send promise event with content type array

            if (!sentEvent || contentArray.length() > 0) {
                sendPromiseEvent(promise, "contentAvailable", contentArray);
            }


        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[Transfer] (getImageVideoObjects) Exception: " + e));
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return new JSONObject();
    }

    /**
     * Returns the columns each type's fetcher reads. volume_name is added only on Android 10 (API
     * 29) and later. Wallpaper, Apps and Control have no case and yield an empty array, which
     * queryContentByEnum does not use because it returns null for them.
     */
    private String[] getProjectionForEnum(SupportedTypes contentType) {
        ArrayList<String> projection = new ArrayList<>();
        try {

            switch (contentType) {
                case Contacts:
                    // Contacts are read from RawContacts. CONTACT_ID is the only column
                    // getContactObjects reads.
                    projection.add(ContactsContract.RawContacts.CONTACT_ID);
                    projection.add(ContactsContract.RawContacts.DISPLAY_NAME_SOURCE);
                    projection.add(ContactsContract.RawContacts.ACCOUNT_TYPE);
                    break;
                case Sms:
                    projection.add("_id");
                    projection.add(Telephony.Sms.BODY);
                    projection.add(Telephony.Sms.ADDRESS);
                    projection.add(Telephony.Sms.READ);
                    projection.add(Telephony.Sms.DATE);
                    projection.add(Telephony.Sms.TYPE);
                    projection.add(Telephony.Sms.DATE_SENT);
                    projection.add(Telephony.Sms.SUBJECT);
                    projection.add(Telephony.Sms.PERSON);
                    projection.add(Telephony.Sms.STATUS);
                    break;

                case Images:
                case Video:
                    projection.add("_data");
                    projection.add("_size");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // android 10
                        projection.add("volume_name");
                    }
                    projection.add("_display_name");
                    projection.add("_id");
                    break;

                case Audio:
                    projection.add("_data");
                    projection.add("_size");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // android 10
                        projection.add("volume_name");
                    }
                    projection.add("_display_name");
                    projection.add("title");
                    projection.add("_id");
                    break;

                case CallLog:
                    projection.add("_id");
                    projection.add(CallLog.Calls.NUMBER);

                    projection.add(CallLog.Calls.DURATION);

                    projection.add(CallLog.Calls.DATE);
                    projection.add(CallLog.Calls.TYPE);
                    projection.add(CallLog.Calls.NUMBER_PRESENTATION);
                    projection.add(CallLog.Calls.CACHED_NAME);
                    projection.add(CallLog.Calls.CACHED_NUMBER_LABEL);
                    projection.add(CallLog.Calls.CACHED_NUMBER_TYPE);
                    break;

                case Calendar:
                    projection.add(CalendarContract.Events._ID);
                    projection.add(CalendarContract.Events.ACCOUNT_TYPE);
                    projection.add(CalendarContract.Events.ACCOUNT_NAME);
                    projection.add(CalendarContract.Events.ALL_DAY);
                    projection.add(CalendarContract.Events.AVAILABILITY);
                    projection.add(CalendarContract.Events.CALENDAR_ID);
                    projection.add(CalendarContract.Events.DESCRIPTION);
                    projection.add(CalendarContract.Events.DTSTART);
                    projection.add(CalendarContract.Events.DTEND);
                    projection.add(CalendarContract.Events.DURATION);
                    projection.add(CalendarContract.Events.EVENT_LOCATION);
                    projection.add(CalendarContract.Events.EVENT_TIMEZONE);
                    projection.add(CalendarContract.Events.EVENT_END_TIMEZONE);
                    projection.add(CalendarContract.Events.GUESTS_CAN_MODIFY);
                    projection.add(CalendarContract.Events.GUESTS_CAN_SEE_GUESTS);
                    projection.add(CalendarContract.Events.ORGANIZER);
                    projection.add(CalendarContract.Events.RRULE);
                    projection.add(CalendarContract.Events.RDATE);
                    projection.add(CalendarContract.Events.TITLE);
                    break;

                case Documents:
                    projection.add("_id");
                    projection.add("_data");
                    projection.add("_size");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // android 10
                        projection.add("volume_name");
                    }
                    projection.add("_display_name");
                    projection.add(MediaStore.Files.FileColumns.MIME_TYPE);
                    break;

            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.
                    format("[Transfer] (queryContentByEnum) Exception: " + e));
        }
        return projection.toArray(new String[0]);
    }

    /**
     * Reads an SMS provider cursor and streams SmsMessage items in batches, logging the size of
     * each batch before it is sent.
     */
    private JSONObject getSmsObjects(Context ctx, Cursor c, Promise promise, int sizeForSendEvent) {

        if (!hasPermissionsForContentType(ctx, SupportedTypes.Sms)) {
            Log.w("mce", LogFormatter.
                    format("[Transfer] (getSmsObjects) SMS permission not granted"));
            sendPromiseEvent(promise, "contentAvailable", new ContentItemEvent(SupportedTypes.Sms, ContentStatus.MissingPermission, new JSONObject()).toJSONArray());
            return new JSONObject();
        }

        int idId;
        int addressId;
        int bodyId;
        int readId;
        int dateId;
        int typeId;
        int dateSentId;
        int subjectId;
        int personId;
        int statusId;

        String body = "";
        String address = "";
        String id = "";
        String date = "";
        String subject = "";
        int messageType = 0;
        long dateSent = 0;
        int person = 0;
        int status = 0;
        boolean read = false;
        JSONArray contentArray = new JSONArray();

        boolean sentEvent = false;

        try {

            if (c != null) {

                // get column index to avoid get wrong data from cursor
                idId = c.getColumnIndex("_id");
                addressId = c.getColumnIndex(Telephony.Sms.ADDRESS);
                bodyId = c.getColumnIndex(Telephony.Sms.BODY);
                readId = c.getColumnIndex(Telephony.Sms.READ);
                dateId = c.getColumnIndex(Telephony.Sms.DATE);
                typeId = c.getColumnIndex(Telephony.Sms.TYPE);
                dateSentId = c.getColumnIndex(Telephony.Sms.DATE_SENT);
                subjectId = c.getColumnIndex(Telephony.Sms.SUBJECT);
                personId = c.getColumnIndex(Telephony.Sms.PERSON);
                statusId = c.getColumnIndex(Telephony.Sms.STATUS);
                int totalSize = 0;


                while (c.moveToNext()) {
                    totalSize++;
                    if (idId > -1) {
                        id = c.getString(idId);
                    }
                    if (bodyId > -1) {
                        body = c.getString(bodyId);
                    }
                    if (addressId > -1) {
                        address = c.getString(addressId);
                    }


                    if (readId > -1) {
                        String readV = c.getString(readId);
                        // read is true only for the exact string "1". The value "0", a null value
                        // or any other text gives false.
                        read = "1".equals(readV) ? true : false;
                    }
                    if (dateId > -1) {
                        // date is kept as the raw column string, while dateSent is read as a long.
                        date = c.getString(dateId);
                    }
                    if (typeId > -1) {
                        // As in the call log fetcher, an unparsable type is logged and the
                        // previous row's value, or 0 on the first row, is carried into the item.
                        String t = c.getString(typeId);
                        try {
                            messageType = Integer.parseInt(t);
                        } catch (Exception e) {
                            Log.e("mce", LogFormatter.
                                    format("[Transfer] (getSmsObjects) Failed to parse messageType: " + e));
                        }

                    }

                    if (dateSentId > -1) {
                        dateSent = c.getLong(dateSentId);
                    }
                    if (subjectId > -1) {
                        subject = c.getString(subjectId);
                    }

                    if (personId > -1) {
                        person = c.getInt(personId);
                    }
                    if (statusId > -1) {
                        status = c.getInt(statusId);
                    }


                    contentArray.put(new SmsMessage(id, address, body, date, messageType, read, dateSent, subject, person, status).toJSON());
                    if (totalSize % sizeForSendEvent == 0) {
                        Log.d("mce", LogFormatter.
                                format("[Transfer] (getSmsObjects) sending  " + contentArray.length() + "sms  items..."));
                        contentArray = sendPromiseEvent(promise, "contentAvailable", contentArray);
                        sentEvent = true;
                    }
                }
            }

            // send promise event with sms array
            if (!sentEvent || contentArray.length() > 0) {
                Log.d("mce", LogFormatter.
                        format("[Transfer] (getSmsObjects) sending  " + contentArray.length() + "sms  items"));
                sendPromiseEvent(promise, "contentAvailable", contentArray);

            }

        } catch (Exception e) {
            Log.e("mce", LogFormatter.
                    format("[Transfer] (getSmsObjects) Exception: " + e));
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return new JSONObject();

    }

    /**
     * After the permission check, this normally sends one event. It holds a single WallpaperItem
     * when either route below yields a bitmap, and an empty array otherwise. No cursor or batching
     * is involved.
     */
    private JSONObject getWallpaperObject(Context ctx, Promise promise) {
        if (!hasPermissionsForContentType(ctx, SupportedTypes.Wallpaper)) {
            Log.w("mce", LogFormatter.
                    format("[Transfer] (getWallpaperObject) Storage permission not granted"));
            sendPromiseEvent(promise, "contentAvailable", new ContentItemEvent(SupportedTypes.Wallpaper, ContentStatus.MissingPermission, new JSONObject()).toJSONArray());
            return new JSONObject();
        }

        JSONArray contentArray = new JSONArray();

        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(ctx);


            ParcelFileDescriptor fd = null;
            Bitmap bitmap = null;

            // The first route decodes the system wallpaper file. Any exception here is only
            // logged, so the drawable fallback below still runs.
            try {
                fd = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM);

                if (fd == null) {
                    Log.w("mce", LogFormatter.
                            format("[Transfer] (getWallpaperObject) failed to get Wallpaper - attempting in old way"));
                } else {
                    bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
                }

            } catch (Exception e) {
                Log.e("mce", LogFormatter.
                        format("[Transfer] (getWallpaperObject) Exception: " + e));
            } finally {
                // The descriptor is closed after a successful decode and after a failure alike. A
                // close error is logged and does not stop the fallback.
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException e) {
                        Log.e("mce", LogFormatter.
                                format("[Transfer] (getWallpaperObject) failed to close file descriptor: " + e));
                    }
                }
            }

            // This fallback covers a null descriptor or a failed decode: the current wallpaper
            // drawable is converted to a bitmap through TransferHandlerUtils.
            if (bitmap == null) {
                Drawable drawable = wallpaperManager.getDrawable();
                if (drawable != null) {
                    Log.w("mce", LogFormatter.
                            format("[Transfer] (getWallpaperObject) Succeeded to get Wallpaper in old way"));
                    bitmap = TransferHandlerUtils.drawableToBitmap(drawable);
                }
            }

            if (bitmap != null) {
                contentArray.put(new WallpaperItem(bitmap, false).toJSON());
            }
            sendPromiseEvent(promise, "contentAvailable", contentArray);


        } catch (Exception e) {
            Log.e("mce", LogFormatter.
                    format("[Transfer] (getWallpaperObject) Exception: " + e));
        }

        return new JSONObject();
    }

    /***
     * fetch content objects of the requested type
     *
     * @param c                - cursor
     * @param contentType      - SupportedTypes
     * @param sizeForSendEvent - how many items to iterate before sending event
     * @return json object
     */
    public static JSONObject fetchContentObjects(Transfer transferService, Context ctx, Cursor c, SupportedTypes contentType, Promise promise, int sizeForSendEvent) {
        // This static entry point is called from the listing thread and forwards to the instance
        // dispatcher. Ownership of the cursor passes with it.
        return transferService.getContentTypeAsObject(ctx, c, contentType, promise, sizeForSendEvent);

    }

    /***
     * Checks if capability has permissions
     * as the capability mapping to permissions is not always 1:1
     *
     * @param contentType see {@link SupportedTypes}
     * @return true if has permissions
     */
    private boolean hasPermissionsForContentType(Context ctx, SupportedTypes contentType) {

        // Maps each content type to the permission checks that must pass before it may be read.
        // listItems and getQuantityAndSize call this before opening a cursor, and each fetcher
        // checks again.
        switch (contentType) {

            case Contacts:
                return PermissionManager.hasPermission(ctx, Manifest.permission.READ_CONTACTS);
            case Sms:
                return PermissionManager.hasPermission(ctx, Manifest.permission.READ_SMS);
            case Audio:
                // Audio, Video and Images accept either the per-media read permission or all-files
                // access, on every Android version.
                return PermissionManager.hasReadAudiosPermission(mContext) || PermissionManager.hasManageExternalStoragePermission();
            case Video:
                return PermissionManager.hasReadVideosPermission(mContext) || PermissionManager.hasManageExternalStoragePermission();
            case Images:
                return PermissionManager.hasReadImagesPermission(mContext) || PermissionManager.hasManageExternalStoragePermission();
            case CallLog:
                return PermissionManager.hasPermission(ctx, Manifest.permission.READ_CALL_LOG);
            case Calendar:
                return PermissionManager.hasPermission(ctx, Manifest.permission.READ_CALENDAR);
            case Wallpaper:
                // On Android 11 (API 30) and later, wallpaper needs image read or all-files
                // access. On earlier versions, read or write external storage is enough.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    return PermissionManager.hasReadImagesPermission(mContext) || PermissionManager.hasManageExternalStoragePermission();
                } else {
                    return PermissionManager.hasReadExternalStorage(ctx) || PermissionManager.hasPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            case Documents:
                // On Android 11 and later, documents require all-files access. On earlier
                // versions, read external storage is enough.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    return PermissionManager.hasManageExternalStoragePermission();
                } else {
                    return PermissionManager.hasReadExternalStorage(mContext);
                }
            case Apps:
                return PermissionManager.hasPermission(ctx, Manifest.permission.PACKAGE_USAGE_STATS);
            default:
                // Control is the only type left for this branch, and it is reported as permitted.
                return true;
        }
    }

    public static boolean hasContentTypePermission(Transfer transferService, Context ctx, SupportedTypes contentType) {
        return transferService.hasPermissionsForContentType(ctx, contentType);
    }

    /***
     * generates encryption keys - for internal usage
     *
     * @return generated {@link ZMQ.Curve.KeyPair}
     */
    public static ZMQ.Curve.KeyPair internalGenerateEncKeys() {
        // Fills key2 with 32 random bytes and derives key1 from it with curve25519's
        // crypto_scalarmult_base. Both are returned Z85-encoded as KeyPair(key1, key2). key2 must be
        // filled before the multiplication, because key1 is computed from it.
        String[] keys = new String[2];
        byte[] key1 = new byte[32]; //32byte = 256 bit key len
        byte[] key2 = new byte[32]; //32byte = 256 bit key len
        SecureRandom random = new SecureRandom();
        // key2 is filled with secure random bytes before the multiplication, as the existing
        // comment requires.
        random.nextBytes(key2);
        curve25519.crypto_scalarmult_base(key1, key2);

        // Z85 turns each 4 bytes into 5 characters, so each 32-byte key becomes a 40-character
        // string.
        keys[0] = ZMQ.Curve.z85Encode(key1);
        keys[1] = ZMQ.Curve.z85Encode(key2);

        // ZMQ.Curve.KeyPair takes the public key first. key1, derived by the scalar
        // multiplication, is therefore the public key and key2 the secret key.
        return new ZMQ.Curve.KeyPair(keys[0], keys[1]);


    }

    /**
     * Only the file-backed types are listed for External storage. listItems and getQuantityAndSize
     * skip every other type when the requested storage is External.
     */
    private boolean isContentTypeSupportsExternalStorage(SupportedTypes contentType) {
        switch (contentType) {

            case Images:
            case Video:
            case Audio:
            case Documents:
                return true;
            default:
                return false;
        }
    }

    public static boolean supportsExternalStorage(Transfer transferService, SupportedTypes contentType) {
        return transferService.isContentTypeSupportsExternalStorage(contentType);
    }

    public static void sendContentAvailable(Promise promise, JSONArray items) {
        sendPromiseEvent(promise, "contentAvailable", items);
    }

    /**
     * Wraps the items as {"name": eventName, "data": items} and sends them on the promise. Being
     * static synchronized, it serializes sends across all instances and threads. A fresh array is
     * returned even when building the event fails, so the caller starts a new batch instead of
     * resending the old one.
     */
    private static synchronized JSONArray sendPromiseEvent(Promise promise, String eventName, JSONArray items) {
        JSONObject contentAvailableEvent = new JSONObject();
        try {
            contentAvailableEvent.put("name", eventName);
            contentAvailableEvent.put("data", items);
            promise.send(contentAvailableEvent);
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.
                    format("[Transfer] (sendPromiseEvent) failed to send event: " + e));
        }

        // return a new json array for a new batch of items
        return new JSONArray();
    }

    private void startCaptureLog(Promise promise) {
        promise.resolve(null);
    }

    /**
     * Runs the command named by params.name. Most commands resolve at once, the two listener
     * registrations keep their promise open, and an unknown name rejects with null.
     */
    public Promise control(JSONObject params) {
        Promise promise = new Promise();
        String commandStr = params.optString("name", "");
        // The logging listeners are attached before any case runs, so a command that settles
        // synchronously is still logged.
        logResolved(promise, "control");

        Log.d("mce", LogFormatter.
                format("[control] Promise name: " + (commandStr.isEmpty() ? "" : commandStr)));

        switch (commandStr) {
            case "wifiDirectSetNetworkStateListener":
                // The promise is handed to WiFiDirect and is not settled in this method.
                WiFiDirect.getInstance(mContext).setNetworkStateListener(promise);
                break;

            case "getExtractorStatus":
                promise.resolve(ContactHandler.getExtractorStatus());
                break;

            case "transferStart":
                Log.d("mce", LogFormatter.
                        format("[Transfer] (control) transferStart"));
                // Clears the shared cancel flag before a new transfer starts. Any existing link
                // client is then re-initialised and dropped, so the next linkDevice creates a new
                // client with the key it receives.
                TransferHandler.transferCanceled = false;
                if (linkClient != null) {
                    linkClient.initLink();
                    linkClient = null;
                }
                promise.resolve(null);
                break;

            case "transferEnd":
                Log.d("mce", LogFormatter.
                        format("[Transfer] (control) transferEnd"));
                promise.resolve(null);
                break;

            case "refreshGalleryBehavior":
                Log.d("mce", LogFormatter.
                        format("[Transfer] (control) RefreshGalleryBehavior"));
                JSONObject dataObj = params.optJSONObject("data");
                if (dataObj != null) {
                    String behavior = dataObj.optString("behavior");
                    // Only "Each", compared case-insensitively, turns the flag on. Any other
                    // string turns it off, including the empty string optString returns for a
                    // missing key. Without a data object, the setting is left as it was.
                    TransferLink.setRefreshGalleryBehavior(behavior.compareToIgnoreCase("Each") == 0);
                }
                promise.resolve(null);
                break;

            case "gotWifiDirectPermission":
                Log.d("mce", LogFormatter.
                        format("[Transfer] (control) gotWifiDirectPermission"));
                boolean res = PermissionManager.hasWifiDirectPermission(mContext);
                Log.e("mce", LogFormatter.
                        format("[Transfer] (control) gotWifiDirectPermission: " + res));
                promise.resolve(res);
                break;

            case "print":
                Log.d("mce", LogFormatter.
                        format("[Transfer] (control) control print"));
                String dataStr = params.optString("data", "");
                if (!dataStr.isEmpty()) {
                    Log.d("mce", LogFormatter.
                            format("[Transfer] (control) flowLog: " + dataStr));
                }
                promise.resolve(null);
                break;

            case "testJarvis":
                promise.resolve(null);
                break;

            case "scanBlackList":
                Log.d("mce", LogFormatter.
                        format("[Transfer] (control) scanBlackList"));
                JSONArray data = params.optJSONArray("data");
                if (data != null) {
                    // A missing or non-array data field keeps the previous blacklist. A new array
                    // replaces the old one as a whole rather than being merged into it.
                    this.scanBlackList = data;
                }
                promise.resolve(null);
                break;

            case "setSourceFlowEventListener":
                Log.d("mce", LogFormatter.
                        format("[Transfer] (control) setSourceFlowEventListener"));
                // The promise is stored and not resolved, so it stays open as the channel for
                // later sourceFlowEvent dispatches.
                this.sourceFlowEventListener = promise;
                break;

            case "sourceFlowEvent":
                Log.d("mce", LogFormatter.
                        format("[Transfer] (control) sourceFlowEvent"));
                JSONObject sourceFlowEvent = params.optJSONObject("data");
                String sourceEventName;
                // Rejects unless there is both a data object and a registered listener. Otherwise
                // it dispatches eventName with eventData, or an empty object when eventData is
                // absent, and then resolves this command's promise.
                if (sourceFlowEvent != null && this.sourceFlowEventListener != null) {
                    sourceEventName = sourceFlowEvent.optString("eventName");
                    JSONObject eventData = sourceFlowEvent.optJSONObject("eventData");
                    Log.d("mce", LogFormatter.
                            format("[Transfer] (control) forwarding sourceFlowEvent eventName: " + sourceEventName));
                    this.sourceFlowEventListener.dispatch(sourceEventName, eventData != null ? eventData : new JSONObject());
                    promise.resolve(null);
                } else {
                    promise.reject(null);
                }
                break;

            case "setTargetFlowEventListener":
                Log.d("mce", LogFormatter.
                        format("[Transfer] (control) setTargetFlowEventListener"));
                // Like the source listener, this promise stays unsettled and is replaced by a
                // later registration.
                this.targetFlowEventListener = promise;
                break;

            case "targetFlowEvent":
                Log.d("mce", LogFormatter.
                        format("[Transfer] (control) targetFlowEvent"));
                JSONObject targetFlowEvent = params.optJSONObject("data");
                String targetEventName;
                // Follows the same rule as sourceFlowEvent: it needs both data and a registered
                // target listener, and rejects with null otherwise.
                if (targetFlowEvent != null && this.targetFlowEventListener != null) {
                    targetEventName = targetFlowEvent.optString("eventName");
                    JSONObject eventData = targetFlowEvent.optJSONObject("eventData");
                    Log.d("mce", LogFormatter.
                            format("[Transfer] (control) forwarding targetFlowEvent eventName: " + targetEventName));
                    this.targetFlowEventListener.dispatch(targetEventName, eventData != null ? eventData : new JSONObject());
                    promise.resolve(null);
                } else {
                    promise.reject(null);
                }
                break;

            default:
                promise.reject(null);
        }

        return promise;
    }

    public Promise createWifiDirectService(String serviceName) {
        Promise promise = new Promise();
        logResolved(promise, "mcewifidirect" + ":createWifiDirectService");
        // An empty service name removes the registered services instead of creating a new one.
        if (serviceName.length() == 0) {
            WiFiDirect.getInstance(mContext).removeServices(promise);
        } else {
            WiFiDirect.getInstance(mContext).createService(serviceName, promise);
        }
        return promise;
    }

    public Promise disconnect(String serviceName) {
        Promise promise = new Promise();
        logResolved(promise, "mcewifidirect" + ":disconnect");
        // serviceName is not read; the call removes the WiFi Direct services.
        WiFiDirect.getInstance(mContext).removeServices(promise);
        return promise;

    }


    public Promise getLinkDetails() {
        Promise promise = new Promise();
        logResolved(promise, "getLinkDetails");
        // Rejects until openTransferLinkServer has created a server. It also rejects after the
        // server's promise has resolved, because that clears the field.
        if (linkServer == null) {
            promise.reject("No link server was created yet");
        } else {
            try {
                promise.resolve(linkServer.getLinkDetails().toJSONObject());
            } catch (Exception e) {
                Log.e("mce", LogFormatter.
                        format("[Transfer] (getLinkDetails) Failed to get link details, " + "Exception: " + e));
                promise.reject("Failed to get link details");
            }
        }
        return promise;
    }

    /**
     * Counts items per storage and content type on the calling thread and resolves with objects
     * keyed by ordinal strings. For example, storageTypes [0,1] and contentTypes [2,5] give
     * {"0":{"2":…,"5":…},"1":{"2":…}}; CallLog (5) is dropped under External.
     */
    public Promise getQuantityAndSize(JSONArray storageTypes, JSONArray contentTypes) {
        Promise promise = new Promise();
        logResolved(promise, "getQuantityAndSize");
        JSONObject result = new JSONObject();
        StorageType[] storageTypeEnums = StorageType.values();
        SupportedTypes[] contentTypeEnums = SupportedTypes.values();
        Cursor c = null;
        // The supported list is serialized once, for example "[0,1,2,3,4,5,6,7,8,10]". The check
        // below looks for the ordinal's digits in this text, so Apps (9) is filtered out.
        String supportedContent = getSupportedContentTypesInternal().toString();

        try {
            for (int i = 0; i < storageTypes.length(); i++) {
                int storageType = storageTypes.getInt(i);
                JSONObject items = new JSONObject();

                for (int j = 0; j < contentTypes.length(); j++) {
                    int curContentType = contentTypes.getInt(j);

                    // skip external storage unsupported content type
                    if (storageType == StorageType.External.ordinal() && !isContentTypeSupportsExternalStorage(SupportedTypes.values()[curContentType])) {
                        continue;
                    }
                    if (!supportedContent.contains(String.valueOf(contentTypeEnums[curContentType].ordinal()))) {
                        continue;
                    }

                    if (!hasPermissionsForContentType(mContext, contentTypeEnums[curContentType])) {
                        Log.w("mce", LogFormatter.
                                format("[Transfer] (getQuantityAndSize) " + contentTypeEnums[curContentType].name() + " permission not granted"));
                        // Without permission, the count is taken from a null cursor, so the key
                        // still appears in the result.
                        items.put(Integer.toString(curContentType), Storage.countFilesAndSumSize(null));
                    } else {
                        c = queryContentByEnum(mContext, storageTypeEnums[storageType], contentTypeEnums[curContentType]);
                        items.put(Integer.toString(curContentType), Storage.countFilesAndSumSize(c));
                    }
                }
                result.put(Integer.toString(storageType), items);
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.
                    format("[Transfer] (getQuantityAndSize) Exception: " + e));
        }


        // The promise is resolved here even after an exception and is not rejected in this method.
        promise.resolve(result);
        return promise;
    }

    public Promise getSupportedContentTypes() {
        Promise promise = new Promise();
        logResolved(promise, "getSupportedContentTypes");
        promise.resolve(getSupportedContentTypesInternal());
        return promise;
    }

    public JSONArray getSupportedContentTypesInternal() {
        JSONArray arr = new JSONArray();
        // Collects every SupportedTypes ordinal except Apps, so Control is included.
        for (SupportedTypes type : SupportedTypes.values()) {
            // Disable App Type
            if (!type.equals(SupportedTypes.Apps)) {
                arr.put(type.ordinal());
            }
        }
        return arr;
    }

    public Promise getWifiDirectGroupName() {
        Promise promise = new Promise();
        logResolved(promise, "mcewifidirect" + ":getWifiDirectGroupName");
        Promise wifiDirectConnectionPromise = new Promise();
        // Works in two steps. Connection info is requested with an inner promise, and only when
        // that promise resolves is group info requested into the returned one.
        wifiDirectConnectionPromise.addResolveListener(new TriggerListener() {
            @Override
            public void onTrigger(Object obj) {
                WiFiDirect.getInstance(mContext).requestGroupInfo(promise);
            }
        });

        WiFiDirect.getInstance(mContext).requestConnectionInfo(wifiDirectConnectionPromise);
        return promise;
    }

    public Promise getWifiDirectLinkDetails() {
        Promise promise = new Promise();
        logResolved(promise, "mcewifidirect" + ":getWifiDirectLinkDetails");
        // The details listener is attached before the request, so a startLinkServerOverWifiDirect
        // message can start the link server. Service discovery is stopped before the details are
        // fetched.
        preparePromiseForDetails(promise);
        WiFiDirect.getInstance(mContext).stopServiceDiscoveryThread();
        WiFiDirect.getInstance(mContext).getWifiDirectDetails(promise);

        return promise;
    }

    public void initWifiDirect() {
        Promise wifiDirectServicePromise = new Promise();
        // Service discovery starts only once the promise passed to WiFiDirect.init resolves.
        wifiDirectServicePromise.addResolveListener(new TriggerListener() {
            @Override
            public void onTrigger(Object obj) {
                WiFiDirect.getInstance(mContext).startDiscoverServiceThread();
            }
        });

        WiFiDirect.getInstance(mContext).init(wifiDirectServicePromise);
    }

    public Promise isDefaultSmsAppEnabled() {
        Promise promise = new Promise();
        logResolved(promise, "isDefaultSmsAppEnabled");
        promise.resolve(SmsOwnerHandler.isThisCurrentAppSmsOwner(mContext));
        return promise;
    }

    public Promise isWifiDirectEnabled() {
        Promise promise = new Promise();
        logResolved(promise, "mcewifidirect" + ":isWifiDirectEnabled");
        // The promise is handed to WiFiDirect.init and is not settled in this method.
        WiFiDirect.getInstance(mContext).init(promise);
        return promise;
    }

    /**
     * linkClient is reused across calls. serverPublicKey is read only when the client is created,
     * so a later call with another key keeps the earlier client until transferStart drops it. An
     * exception from linkDevice is logged, and the promise is rejected.
     */
    public Promise linkDevice(JSONObject deviceDetails) {

        Promise promise = new Promise();
        logResolved(promise, "linkDevice");
        deviceDetails.toString();
        String serverPublicKey = null;
        // optString returns "" for a missing key, so serverPublicKey is null only when there is no
        // details object at all.
        JSONObject details = deviceDetails.optJSONObject("details");
        if (details != null) {
            serverPublicKey = details.optString("serverPublicKey");
        }

        if (linkClient == null) {
            Log.e("mce", LogFormatter.
                    format("[Transfer] (linkDevice) linkClient create"));
            linkClient = new TransferLink(mContext, serverPublicKey);
        }

        try {
            linkClient.linkDevice(promise, new TransferLinkDetails(deviceDetails));
        } catch (Exception e) {
            Log.e("mce", LogFormatter.
                    format("[Transfer] (linkDevice) failed to linkDevice, " + "Exception: " + e));
            promise.reject("Failed to link device");
        }

        return promise;
    }

    /**
     * Returns at once and does the listing on a new thread. Items stream to the promise as
     * contentAvailable events, and the promise resolves with null when the loops end, including
     * after an exception.
     */
    public Promise listItems(final JSONArray requestedStorages, final JSONArray requestedContents, final int sendEventForXValues) {
        // On a source device, the contacts cache thread starts before listing begins.
        if (ContactHandler.isSourceDevice) {
            ContactHandler.startContactsCacheThread(mContext);
        }

        Promise promise = new Promise();
        logResolved(promise, "listItems");
        new Thread(new Runnable() {

            @Override
            public void run() {
                String supportedContent = getSupportedContentTypesInternal().toString();
                // Prepare data structure
                JSONObject items = new JSONObject();
                // Get storage types and content type enums
                StorageType[] storages = StorageType.values();
                SupportedTypes[] contents = SupportedTypes.values();
                Cursor c = null;
                try {
                    // Iterate on requested storage types
                    for (int i = 0; i < requestedStorages.length(); i++) {
                        int storageType = requestedStorages.getInt(i);
                        JSONObject contentsItem = new JSONObject();
                        // Iterate on requested content
                        for (int j = 0; j < requestedContents.length(); j++) {
                            int curContentType = requestedContents.getInt(j);
                            // skip external storage unsupported content type
                            if (storageType == StorageType.External.ordinal() && !supportsExternalStorage(Transfer.this, SupportedTypes.values()[curContentType])) {
                                continue;
                            }
                            // Uses the same substring test on the serialized supported list as
                            // getQuantityAndSize, which drops Apps.
                            if (!supportedContent.contains(String.valueOf(contents[curContentType].ordinal()))) {
                                continue;
                            }


                            // Permission is checked before querying, so no cursor is opened for a
                            // type that cannot be read. A MissingPermission event is sent instead.
                            if (!hasContentTypePermission(Transfer.this, mContext, contents[curContentType])) {
                                Log.w("mce", LogFormatter.
                                        format("[Transfer] (listItems) " + contents[curContentType].name() + " permission not granted"));
                                sendContentAvailable(promise, new ContentItemEvent(contents[curContentType], ContentStatus.MissingPermission, new JSONObject()).toJSONArray());
                                contentsItem.put(Integer.toString(curContentType), Storage.countFilesAndSumSize(null));
                            } else {
                                // Get content for storage and content type
                                c = queryContentByEnum(mContext, storages[storageType], contents[curContentType]);
                                // The fetcher reads the cursor, sends its events and closes it.
                                // The stored value is the fetcher's empty object.
                                contentsItem.put(Integer.toString(curContentType), fetchContentObjects(Transfer.this, mContext, c, contents[curContentType], promise, sendEventForXValues));

                            }
                        }
                        items.put(Integer.toString(storageType), contentsItem);
                    }
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.
                            format("[Transfer] (listItems) Exception: " + e));
                }
                promise.resolve(null);
            }
        }).start();

        return promise;
    }

    /**
     * Attaches debug logging for both outcomes of the promise; the reject message includes the
     * rejection reason.
     */
    public void logResolved(Promise promise, String methodName) {
        Log.d("mce", LogFormatter.
                format("[Transfer] (" + methodName + ") waiting for promise"));
        promise.addResolveListener(new TriggerListener() {
            @Override
            public void onTrigger(Object obj) {
                Log.d("mce", LogFormatter.
                        format("[Transfer] (" + methodName + ") promise resolved done"));
            }
        });

        promise.addRejectListener(new TriggerListener() {
            @Override
            public void onTrigger(Object obj) {
                Log.d("mce", LogFormatter.
                        format("[Transfer] (" + methodName + ") promise resolved failed, reason: " + obj));
            }
        });
    }

    /**
     * Open the server to connect to
     *
     * @param preferredConnectionTypes - list of preferred connection type
     * @return promise
     */
    public Promise openTransferLinkServer(JSONArray preferredConnectionTypes) {
        Objects.toString(preferredConnectionTypes);
        // optInt gives 0 for a missing or non-numeric entry, which maps to LAN. A number outside 0
        // to 3 maps to null.
        LinkConnectionType[] connectionTypes = new LinkConnectionType[preferredConnectionTypes.length()];


        for (int i = 0; i < preferredConnectionTypes.length(); i++) {
            connectionTypes[i] = LinkConnectionType.valueOf(preferredConnectionTypes.optInt(i));

            // WiFi Direct init runs once per WifiDirect entry and before the single-server check,
            // so it runs even when this call is then rejected.
            if (connectionTypes[i] == LinkConnectionType.WifiDirect) {
                initWifiDirect();
            }
        }
        Promise promise = new Promise();
        logResolved(promise, "openTransferLinkServer");
        if (linkServer != null) {
            promise.reject("Can't open more than one link server");
        } else {
            // The promise becomes the main emitter used when a WiFi Direct address arrives later.
            // Its resolution clears linkServer, so a new server may then be opened.
            transferLinkServerMainEmitter = promise;
            this.linkServer = new TransferLink(mContext, null);
            this.linkServer.startLinkServer(promise, connectionTypes);
            promise.addResolveListener(new TriggerListener() {
                @Override
                public void onTrigger(Object obj) {
                    clearLinkServer(Transfer.this);
                }
            });
        }
        return promise;
    }


    public void preparePromiseForDetails(Promise promise) {
        // The listener inspects each object it receives. It acts only on a JSONObject named
        // startLinkServerOverWifiDirect with non-empty data while a link server exists. It then
        // passes the group-owner flag, the address, the server's main emitter and this promise to
        // the link server.
        promise.addListener(new TriggerListener() {
            @Override
            public void onTrigger(Object obj) {
                if (obj instanceof JSONObject) {
                    JSONObject object = (JSONObject) obj;
                    String commandStr = object.optString("name", "");
                    if (commandStr.equals("startLinkServerOverWifiDirect")) {
                        String data = object.optString("data", "");
                        Log.d("mce", LogFormatter.
                                format("[TransferLink] wifiDirectDetails address:" + data));
                        if (!data.isEmpty() && Transfer.getLinkServer(Transfer.this) != null) {
                            Transfer.getLinkServer(Transfer.this).startLinkServerOverWifiDirect(WiFiDirect.getInstance(mContext).isGroupOwner(), data, Transfer.getTransferLinkServerMainEmitter(Transfer.this), promise);
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens a cursor for one content type through the storage service, using the projection for
     * that type. Media queries use the blacklist selection, and documents use an extension filter.
     * It returns null for types without a provider, when the service is missing, or after an
     * exception.
     */
    public Cursor queryContentByEnum(Context ctx, StorageType storageType, SupportedTypes contentType) {

        String projection[] = getProjectionForEnum(contentType);

        // The storage service is looked up by the lower-cased enum name, "storage". Without that
        // service, no query can run and null is returned.
        Storage service = (Storage) ServiceManager.getService(ServiceManager.ServiceName.Storage.name().toLowerCase());

        if (service == null) {
            Log.e("mce", LogFormatter.
                    format("[Transfer] (queryContentByEnum) failed to access storage service"));
            return null;
        }

        try {
            switch (contentType) {

                case Contacts:
                    // Results are sorted by contact id, so the raw contacts of one contact come
                    // back together.
                    return service.queryFilesFromDevice(
                            ctx,
                            ContactsContract.RawContacts.CONTENT_URI,
                            projection,
                            null,
                            ContactsContract.RawContacts.CONTACT_ID + " ASC", true, false);

                case Sms:
                    return service.queryFilesFromDevice(
                            ctx,
                            Uri.parse("content://sms"),
                            projection,
                            null,
                            null,
                            true, false);

                // Media queries use the scan blacklist for their type as the selection, and pass
                // whether the requested storage is Internal through to the storage service.
                case Images:
                    return service.queryFilesFromDevice(
                            ctx,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            buildSelectionForBlacklist(SupportedTypes.Images.ordinal()),
                            null,
                            storageType == StorageType.Internal, true);

                case Video:
                    return service.queryFilesFromDevice(
                            ctx,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            buildSelectionForBlacklist(SupportedTypes.Video.ordinal()),
                            null,
                            storageType == StorageType.Internal, true);

                case Audio:
                    return service.queryFilesFromDevice(
                            ctx,
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            buildSelectionForBlacklist(SupportedTypes.Audio.ordinal()),
                            null,
                            storageType == StorageType.Internal, true);

                case CallLog:
                    return service.queryFilesFromDevice(
                            ctx,
                            CallLog.Calls.CONTENT_URI,
                            projection,
                            null,
                            null,
                            true, false);

                case Calendar:
                    return service.queryFilesFromDevice(
                            ctx,
                            CalendarContract.Events.CONTENT_URI,
                            projection,
                            null,
                            null,
                            true, false);

                case Documents:
                    // The storage service's extension helpers build both the selection and its
                    // arguments from this list.
                    List<String> documents = Arrays.asList(new String[]{"pdf", "csv", "doc", "docx",
                                    "xls", "xlsx", "ppt", "pptx", "txt", "html", "rtx", "rtf", "txt"});
                    return service.queryFilesFromDevice(
                            ctx,
                            MediaStore.Files.getContentUri("external"),
                            projection,
                            service.buildSelectionForExtension(documents),
                            null,
                            storageType == StorageType.Internal, true, service.selectionArgsForExtension(documents));

                // Wallpaper and Apps have no cursor, because their fetchers read from the
                // wallpaper and package managers instead.
                case Wallpaper:
                case Apps:
                default:
                    return null;

            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.
                    format("[Transfer] (queryContentByEnum) Exception: " + e));
        }
        // This point is reached only after a logged exception.
        return null;
    }

    public Promise requestDefaultSmsApp() {
        Promise promise = new Promise();
        logResolved(promise, "requestDefaultSmsApp");
        promise.resolve(SmsOwnerHandler.requestChangeDefaultSmsApp(mContext));
        return promise;

    }

    public Promise revertDefaultSmsApp() {
        Promise promise = new Promise();
        // On Android 10 and later, this rejects with notSupported. On earlier versions, it calls
        // the same helper as requestDefaultSmsApp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            promise.reject("notSupported");
        } else {

            promise.resolve(SmsOwnerHandler.requestChangeDefaultSmsApp(mContext));
        }

        return promise;

    }

    @Override
    public void setServiceMethodsMap() {
        // Maps each IPC request to a method name of this class. The parameter-name and
        // parameter-type tables below are keyed by the same names and must stay in step with these
        // entries.
        mServiceMethodsMap.put(IPC.request.GET_SUPPORTED_CONTENT_TYPES, "getSupportedContentTypes");
        mServiceMethodsMap.put(IPC.request.LIST_ITEMS, "listItems");
        mServiceMethodsMap.put(IPC.request.LINK_DEVICE, "linkDevice");
        mServiceMethodsMap.put(IPC.request.OPEN_TRANSFER_LINK_SERVER, "openTransferLinkServer");
        mServiceMethodsMap.put(IPC.request.GET_LINK_DETAILS, "getLinkDetails");
        mServiceMethodsMap.put(IPC.request.GET_QUANTITY_AND_SIZE, "getQuantityAndSize");
        mServiceMethodsMap.put(IPC.request.REQUEST_DEFAULT_SMS_APP, "requestDefaultSmsApp");
        mServiceMethodsMap.put(IPC.request.IS_DEFAULT_SMS_APP_ENABLED, "isDefaultSmsAppEnabled");
        mServiceMethodsMap.put(IPC.request.IS_WIFI_DIRECT_ENABLED, "isWifiDirectEnabled");
        mServiceMethodsMap.put(IPC.request.CREATE_WIFI_DIRECT_SERVICE, "createWifiDirectService");
        mServiceMethodsMap.put(IPC.request.GET_WIFI_DIRECT_LINK_DETAILS, "getWifiDirectLinkDetails");
        mServiceMethodsMap.put(IPC.request.GET_WIFI_DIRECT_GROUP_NAME, "getWifiDirectGroupName");
        mServiceMethodsMap.put(IPC.request.WIFI_DIRECT_CONNECT_TO_PEER, "wifiDirectConnectToPeer");
        mServiceMethodsMap.put(IPC.request.WIFI_DIRECT_CREATE_DESTROY_GROUP, "wifiDirectCreateDestroyGroup");
        mServiceMethodsMap.put(IPC.request.REVERT_DEFAULT_SMS_APP, "revertDefaultSmsApp");
        mServiceMethodsMap.put(IPC.request.CONTROL, "control");
        mServiceMethodsMap.put(IPC.request.TEST_CONNECTION, "testConnection");

        // Methods params' names
        mNativeMethodParamNames.put("getSupportedContentTypes", new String[0]);
        // Parameter names are listed in the order of the Java signature. For example, listItems
        // takes storageTypes, contentTypes and then sendEventForXValues.
        mNativeMethodParamNames.put("listItems", new String[]{"storageTypes", "contentTypes", "sendEventForXValues"});
        mNativeMethodParamNames.put("linkDevice", new String[]{"linkDetails"});
        mNativeMethodParamNames.put("openTransferLinkServer", new String[]{"preferredConnectionTypes"});
        mNativeMethodParamNames.put("getLinkDetails", new String[0]);
        mNativeMethodParamNames.put("getQuantityAndSize", new String[]{"storageTypes", "contentTypes"});
        mNativeMethodParamNames.put("requestDefaultSmsApp", new String[0]);
        mNativeMethodParamNames.put("isDefaultSmsAppEnabled", new String[0]);
        mNativeMethodParamNames.put("isWifiDirectEnabled", new String[0]);
        mNativeMethodParamNames.put("createWifiDirectService", new String[]{"serviceName"});
        mNativeMethodParamNames.put("getWifiDirectLinkDetails", new String[0]);
        mNativeMethodParamNames.put("getWifiDirectGroupName", new String[0]);
        mNativeMethodParamNames.put("wifiDirectConnectToPeer", new String[]{"serviceName"});
        mNativeMethodParamNames.put("wifiDirectCreateDestroyGroup", new String[]{"createGroup"});
        mNativeMethodParamNames.put("revertDefaultSmsApp", new String[0]);
        mNativeMethodParamNames.put("control", new String[]{"command"});
        mNativeMethodParamNames.put("testConnection", new String[]{"isTarget", "linkDetails"});
        // linkDetails is the only optional parameter, and testConnection treats a missing one as
        // null.
        mOptionalParamNames.put("testConnection", "linkDetails");

        // Methods params' types
        mNativeMethodParamTypes.put("getSupportedContentTypes", new Class[0]);
        // Types must match the method signatures exactly, including the primitives: int for
        // listItems, and boolean for wifiDirectCreateDestroyGroup and testConnection.
        mNativeMethodParamTypes.put("listItems", new Class[]{JSONArray.class, JSONArray.class, int.class});
        mNativeMethodParamTypes.put("linkDevice", new Class[]{JSONObject.class});
        mNativeMethodParamTypes.put("openTransferLinkServer", new Class[]{JSONArray.class});
        mNativeMethodParamTypes.put("getLinkDetails", new Class[0]);
        mNativeMethodParamTypes.put("getQuantityAndSize", new Class[]{JSONArray.class, JSONArray.class});
        mNativeMethodParamTypes.put("requestDefaultSmsApp", new Class[0]);
        mNativeMethodParamTypes.put("isDefaultSmsAppEnabled", new Class[0]);
        mNativeMethodParamTypes.put("isWifiDirectEnabled", new Class[0]);
        mNativeMethodParamTypes.put("createWifiDirectService", new Class[]{String.class});
        mNativeMethodParamTypes.put("getWifiDirectLinkDetails", new Class[0]);
        mNativeMethodParamTypes.put("getWifiDirectGroupName", new Class[0]);
        mNativeMethodParamTypes.put("wifiDirectConnectToPeer", new Class[]{String.class});
        mNativeMethodParamTypes.put("wifiDirectCreateDestroyGroup", new Class[]{boolean.class});
        mNativeMethodParamTypes.put("revertDefaultSmsApp", new Class[0]);
        mNativeMethodParamTypes.put("control", new Class[]{JSONObject.class});
        mNativeMethodParamTypes.put("testConnection", new Class[]{boolean.class, JSONObject.class});
    }

    @Override
    public void setServiceName() {
        mServiceName = "transfer";
    }

    public Promise testConnection(boolean isTarget, JSONObject targetLinkDetails) {
        // isTarget takes precedence. As a source, targetLinkDetails is required, and without it a
        // failed promise with missingParams is returned.
        if (isTarget) {
            TestConnectionHandler testConHandler = TestConnectionHandler.getInstance(mContext);
            return testConHandler.testConnectionAsTarget();
        } else if (targetLinkDetails != null) {
            TestConnectionHandler testConHandler = TestConnectionHandler.getInstance(mContext);
            return testConHandler.testConnectionAsSource(targetLinkDetails);
        } else {
            return Promise.failed("missingParams");
        }
    }

    public Promise wifiDirectConnectToPeer(String serviceName) {
        Promise promise = new Promise();
        logResolved(promise, "mcewifidirect" + ":wifiDirectConnectToPeer" + ":" + serviceName);
        // The details listener is attached before connecting, so a WiFi Direct address that
        // arrives during the connection can start the link server.
        preparePromiseForDetails(promise);
        WiFiDirect.getInstance(mContext).connectToPeer(serviceName, promise);
        return promise;
    }

    public Promise wifiDirectCreateDestroyGroup(boolean createNew) {
        Promise promise = new Promise();
        logResolved(promise, "mcewifidirect" + ":wifiDirectCreateDestroyGroup" + ":" + createNew);
        // Without WiFi Direct permission, this rejects with missingPermission and does not touch
        // WiFi Direct. Otherwise init runs with no promise before the group is created or removed.
        if (!PermissionManager.hasWifiDirectPermission(mContext)) {
            promise.reject("missingPermission");
        } else {
            WiFiDirect.getInstance(mContext).init(null);
            if (createNew) {
                WiFiDirect.getInstance(mContext).createWifiGroup(promise);
            } else {
                WiFiDirect.getInstance(mContext).removeGroup(promise);
            }
        }
        return promise;

    }

    /**
     * Ordinals are the numbers exchanged with callers: they key result objects, index values()
     * from requests, and fill the type fields. Contacts is 0 and Control is 10, so reordering the
     * constants changes all of these numbers.
     */
    public enum SupportedTypes {
        Contacts,
        Sms,
        Images,
        Video,
        Audio,
        CallLog,
        Calendar,
        Wallpaper,
        Documents,
        Apps,
        Control
    }

    /**
     * Internal is 0 and External is 1. Requested storage numbers index values() directly.
     */
    public enum StorageType {
        Internal,
        External
    }

    /**
     * Ordinals fill the status field of content items; Success is 0 and MissingPermission is 1.
     */
    public enum ContentStatus {
        Success,
        MissingPermission,
        NotSupported
    }

    /**
     * Each constant carries an explicit value, and lookups from numbers go through that value
     * rather than the ordinal.
     */
    public enum LinkConnectionType {
        LAN(0),
        WifiDirect(1),
        Hotspot(2),
        Bluetooth(3);

        private final int value;
        private static final Map<Integer, LinkConnectionType> map = new HashMap<>();

        LinkConnectionType(int value) {
            this.value = value;
        }

        static {
            // The static block runs after the constants exist and fills the value-to-constant map
            // used by valueOf(int).
            for (LinkConnectionType key : LinkConnectionType.values()) {
                map.put(key.value, key);
            }
        }

        /**
         * Overloads the built-in valueOf(String). An unknown number returns null instead of
         * throwing.
         */
        public static LinkConnectionType valueOf(int left) {
            return map.get(left);
        }
    }
}
