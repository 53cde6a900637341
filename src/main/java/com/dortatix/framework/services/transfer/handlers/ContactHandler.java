/*
 * Moves address-book contacts between the Android contacts provider and a JSON form used for
 * transfer. On the sending side, AddContactsFields fills each contact's "details" object in one of
 * two ways: from contactsCache, which a background thread builds once by scanning each data kind
 * across all contacts, or by running separate queries for a single contact id through
 * addContactFields. On the receiving side, writeContentItem turns each received "details" object
 * into ContentProviderOperation inserts through addSingleContact. It hands those inserts in groups
 * to a single worker thread that applies them. The cache, the cache thread and its running flag
 * are static, so every instance shares them.
 */
package com.dortatix.framework.services.transfer.handlers;

import logging.LogFormatter;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.dortatix.framework.services.transfer.Transfer;
import com.dortatix.framework.services.transfer.TransferableContentItemStatus;
import com.dortatix.framework.services.transfer.filetype.ContactItem;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import transport.SocketChannel;

/**
 * Handles only the Contacts type. Contacts travel as JSON through the batch inherited from
 * JSONArrayHandler, so the file-, chunk- and socket-oriented overrides near the end either throw
 * or return null, false or a constant.
 */
public class ContactHandler extends JSONArrayHandler {
    /**
     * Has exactly one worker thread, so submitted applyBatch tasks run one at a time in the order
     * they were submitted. getExtractorStatus reads the length of its queue.
     */
    private static final ExecutorService writeContactThreadExecuter = Executors.newFixedThreadPool(1);
    /**
     * Maps a contact id string to that contact's details object, and getDetails is the only place
     * entries are created. The cache thread fills it. AddContactsFields reads it only after that
     * thread has been joined, or after the thread has already cleared cacheThreadRunning.
     */
    static HashMap<String,JSONObject> contactsCache = new HashMap<>();
    public static boolean isSourceDevice = true;
    /**
     * Set to true by startContactsCacheThread before the thread starts, and cleared by
     * clearCacheThreadRunning as the last step of the thread's run. It is volatile so that a
     * caller of AddContactsFields sees the thread's write.
     */
    private static volatile boolean cacheThreadRunning = false;
    /**
     * Assigned once and never set back to null, so the cache thread is created and started at most
     * once per process.
     */
    static volatile Thread contactsCacheThread = null;

    /**
     * Fills the "details" object of every entry in contacts; each entry must hold "details" with a
     * string "id". The branch below decides, once for the whole array, whether to read from the
     * cache. The local flag ends true only when cacheThreadRunning has been cleared, either before
     * this call or while this call waits in join. In every other case each contact is queried on
     * its own. A null array does nothing.
     */
    public static void AddContactsFields(Context context, JSONArray contacts) {
        boolean isCacheThreadRunning = false;
        if (contactsCacheThread != null) {
            try {
                // The flag is still set, so the thread is either still scanning or ended without
                // reaching its final step.
                if (cacheThreadRunning) {
                    if (contactsCacheThread.isAlive()) {
                        // Blocks the caller until the whole scan has finished, which can take as
                        // long as a full pass over every data kind in the address book.
                        contactsCacheThread.join();
                        // True only if the thread reached clearCacheThreadRunning. If run ended
                        // through an exception before that step, the flag stays set and the
                        // per-contact path is used.
                        isCacheThreadRunning = !cacheThreadRunning;
                    } else {
                        // The thread is dead but the flag is still set, so the scan did not
                        // complete and the cache is not used.
                        isCacheThreadRunning = false;
                    }
                } else {
                    // The thread has already cleared the flag, so every pass of the scan has
                    // finished and the cache is used.
                    isCacheThreadRunning = true;
                }
            } catch (InterruptedException e) {
                // An interrupted wait falls back to per-contact queries instead of reading a cache
                // that may still be filling.
                isCacheThreadRunning = false;
            }
        }
        // An entry with no "details" object or no "id" throws JSONException. That entry is logged
        // and skipped, and the loop goes on with the next one.
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            try {
                String id;
                JSONObject contact = contacts.getJSONObject(i);
                JSONObject details = contact.getJSONObject("details");
                id = details.getString("id");
                if (isCacheThreadRunning) {
                    // Replaces the received details with the cached object itself, not with a
                    // copy, so any later change to this contact's details also changes the cache
                    // entry. An id with no rows in any scanned kind gets a new object holding only
                    // the id.
                    contact.put("details", ContactHandler.getDetails(id));
                } else {
                    // Writes the fields into the received details object in place.
                    ContactHandler.addContactFields(context, id, details);
                }
            } catch (JSONException e) {
                Log.e("mce",LogFormatter.format("[ContactHandler] (AddContactsFields) JSONException: " + e));
            }
        }
    }

    /**
     * Called by the cache thread as its final step. AddContactsFields takes a cleared flag to mean
     * the cache is complete.
     */
    public static void clearCacheThreadRunning() {
        cacheThreadRunning = false;
    }

    /**
     * Queries each data kind for one contact id and writes the results into details under the same
     * keys the cache thread uses. That is eleven provider queries per contact. List-valued kinds
     * are stored as parallel arrays, with a value and its type string at the same index.
     * Single-valued kinds (nickname, name, phonetic name, organization) keep the last row the
     * provider returns.
     */
    public static void addContactFields(Context context, String id, JSONObject details){
        // Add phone numbers
        JSONArray phones = new JSONArray();
        // Holds the type strings from ContactItem.TypeToString, so that index k of numberType
        // describes index k of number.
        JSONArray phonesTypes = new JSONArray();
        Cursor phoneCursor = null;
        try {
            // The id is passed as a selection argument bound to the "?" placeholder, not
            // concatenated into the selection text.
            phoneCursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.TYPE
                    }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{id}, null);
            while(phoneCursor != null && phoneCursor.moveToNext()) {
                String PhoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                phones.put(PhoneNumber);
                phonesTypes.put(ContactItem.TypeToString(type));
            }
            // Both arrays are stored even when they are empty. If the query or a read throws
            // first, neither key is written by this block.
            details.put("numberType", phonesTypes);
            details.put("number", phones);
        } catch (Exception e1) {
            LogFormatter.log("[ContactHandler] (addContactFields) failed to get hasPhoneNumber " + e1);
        }
        finally {
            // Closing in finally releases the cursor whether reading succeeded or failed.
            if(phoneCursor != null){
                phoneCursor.close();
            }
        }

        // Add Nickname
        Cursor nickCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ ContactsContract.CommonDataKinds.Nickname.NAME },
                ContactsContract.Data.CONTACT_ID + " = ? AND "
                        + ContactsContract.CommonDataKinds.Nickname.MIMETYPE
                        + "= ?",
                new String[]{id,
                        ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE},
                null);
        // Must be read before the name query, because nameEx is built fresh there and picks up
        // this value. With several nickname rows the last one wins; with none the value stays an
        // empty string.
        String nickName = "";
        while( nickCursor != null && nickCursor.moveToNext()){
            nickName = nickCursor.getString( nickCursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
        }
        if(nickCursor != null) {
            nickCursor.close();
        }

        // Add name
        Cursor nameCur = context.getContentResolver().query( ContactsContract.Data.CONTENT_URI,
                new String[]{ ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, ContactsContract.CommonDataKinds.StructuredName.PREFIX },
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{ id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE },
                null );
        // Obtain the Name fields
        if( nameCur != null ) {
            // Each StructuredName row overwrites "name" and "nameEx", so the last row wins. If the
            // contact has no name row, neither key is written and the nickname read above is not
            // stored anywhere.
            if( nameCur.moveToFirst() ) {
                do{
                    int nameFieldColumnIndex = nameCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME );
                    // getColumnIndex returns -1 for a column the cursor does not have. In that
                    // case the field becomes an empty string instead of the read failing.
                    final String contactName = nameFieldColumnIndex == -1 ? "" : nameCur.getString(nameFieldColumnIndex);
                    int nameSuffixColumnIndex = nameCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.SUFFIX );
                    final String nameSuffix = nameSuffixColumnIndex == -1 ? "" : nameCur.getString(nameSuffixColumnIndex);
                    int firstNameColumnIndex = nameCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME );
                    final String first = firstNameColumnIndex == -1 ? "" : nameCur.getString(firstNameColumnIndex);
                    int middleNameColumnIndex = nameCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME );
                    final String middle = middleNameColumnIndex == -1 ? "" : nameCur.getString(middleNameColumnIndex);
                    int lastNameColumnIndex = nameCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME );
                    final String last = lastNameColumnIndex == -1 ? "" : nameCur.getString(lastNameColumnIndex);
                    int namePrefixColumnIndex = nameCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.PREFIX );
                    final String namePrefix = namePrefixColumnIndex == -1 ? "" : nameCur.getString(namePrefixColumnIndex);

                    JSONObject nameEx = new JSONObject();

                    try {
                        // The display name is stored at the top level of details, while the split
                        // name parts go into nameEx.
                        details.put("name", contactName);

                        nameEx.put("suffix", nameSuffix);
                        nameEx.put("first", first);
                        nameEx.put("middle", middle);
                        nameEx.put("last", last);
                        nameEx.put( "nickName", nickName );
                        // PREFIX is stored under "title", and addSingleContact reads "title" back
                        // into PREFIX.
                        nameEx.put("title", namePrefix);

                        details.put("nameEx", nameEx);
                    }catch (JSONException e){
                        LogFormatter.log("[ContactHandler] (nameEx) Exception: " + e);
                    }
                }while (nameCur.moveToNext());
            }
            nameCur.close();
        }

        // Unlike the other kinds, the postal query passes a null projection, which returns every
        // column of the table.
        Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
        Cursor postalCursor = null;
        try{
            String contactId = id;
            String where = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?";

            // Each address becomes an object with street, city, state, postcode and country.
            // addressType holds that address's type string at the same index.
            JSONArray addresses = new JSONArray();
            JSONArray adTypes = new JSONArray();

            postalCursor = context.getContentResolver().query(
                    uri,
                    null,
                    where, new String[]{contactId}, null);

            if( postalCursor != null ) {
                while( postalCursor.moveToNext() ) {
                    String street = postalCursor.getString(
                            postalCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    String region = postalCursor.getString(
                            postalCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.REGION ) );
                    String city = postalCursor.getString(
                            postalCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.CITY ) );
                    String country = postalCursor.getString(
                            postalCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY ) );
                    String postcode = postalCursor.getString(
                            postalCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE ) );

                    int type = postalCursor.getInt(
                            postalCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

                    JSONObject objAddress = new JSONObject();

                    objAddress.put( "street", street);
                    objAddress.put( "city", city);
                    // REGION is stored under the key "state", and addSingleContact reads "state"
                    // back into REGION.
                    objAddress.put( "state", region);
                    objAddress.put( "postcode", postcode);
                    objAddress.put( "country", country );

                    addresses.put(objAddress);

                    adTypes.put(ContactItem.TypeToString(type));
                }
            }

            // Only JSONException is caught around this block. Any other exception from the cursor
            // leaves the method through the finally, skipping every kind after this one.
            details.put("address", addresses);
            details.put("addressType", adTypes);

        } catch (JSONException e){
            LogFormatter.log("[ContactHandler] (postalCursor) Exception: " + e);
        }
        finally {
            if( postalCursor != null){
                postalCursor.close();
            }
        }

        // Add Emails
        JSONArray emails = new JSONArray();
        // Email types go through ContactItem.emailTypeToString, a separate mapping from the one
        // used for phones and addresses.
        JSONArray emailsTypes = new JSONArray();
        Cursor emailCursor = null;
        try {
            emailCursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Email.DATA,
                            ContactsContract.CommonDataKinds.Email.TYPE
                    }, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    new String[]{id}, null);
            while(emailCursor != null && emailCursor.moveToNext()) {
                String Email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                int type = emailCursor.getInt(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                emails.put(Email);
                emailsTypes.put(ContactItem.emailTypeToString(type));
            }
            details.put("email", emails);
            details.put("emailType", emailsTypes);
        } catch (Exception e1) {
            LogFormatter.log("[ContactHandler] (getEmails) failed to get  " + e1);
        }
        finally {
            if(emailCursor != null){
                emailCursor.close();
            }
        }

        // Add Notes
        JSONArray notes = new JSONArray();
        // Notes carry no type, so only one array is stored. Websites below follow the same layout.
        Cursor noteCursor = null;
        try {
            noteCursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Note.NOTE
                    }, ContactsContract.Data.CONTACT_ID + " = ?"+ " AND "
                            + ContactsContract.CommonDataKinds.Note.MIMETYPE
                            + " = ?",
                    new String[]{id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE}, null);

            while(noteCursor != null && noteCursor.moveToNext()) {
                String note = noteCursor.getString(noteCursor.getColumnIndex( ContactsContract.CommonDataKinds.Note.NOTE));
                notes.put(note);
            }
            details.put("note", notes);
        } catch (Exception e1) {
            LogFormatter.log("[ContactHandler] (notes) failed to get  " + e1);
        }
        finally {
            if(noteCursor != null){
                noteCursor.close();
            }
        }

        // Add Website data
        JSONArray websites = new JSONArray();
        Cursor websiteCursor = null;
        try {
            websiteCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{
                            ContactsContract.CommonDataKinds.Website.URL
                    },
                    ContactsContract.Data.CONTACT_ID + " = ?"+ " AND "
                            + ContactsContract.CommonDataKinds.Website.MIMETYPE
                            + " = ?",
                    new String[]{id,
                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE},
                    null);
            while(websiteCursor != null && websiteCursor.moveToNext()) {
                String url = websiteCursor.getString( websiteCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                websites.put(url);
            }
            details.put("website", websites);
        } catch (Exception e1) {
            LogFormatter.log("[ContactHandler] (websites) failed to get  " + e1);
        }
        finally {
            if(websiteCursor != null){
                websiteCursor.close();
            }
        }

        // Add Name Pronunciations
        Cursor nameCursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME },
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null );
        // Reads the phonetic fields from the same StructuredName rows as the name query. Only the
        // object built from the last row remains under "phoneticNameEx".
        if( nameCursor != null ) {
            if( nameCursor.moveToFirst() ) {
                do{
                    int phoneticFamilyColumnIndex = nameCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME);
                    final String phoneticFamily = phoneticFamilyColumnIndex == -1? "" : nameCursor.getString(phoneticFamilyColumnIndex);

                    int phoneticGivenColumnIndex = nameCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME);
                    final String phoneticGiven = phoneticGivenColumnIndex == -1 ? "" : nameCursor.getString(phoneticGivenColumnIndex);

                    int phoneticMiddleColumnIndex = nameCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME);
                    final String phoneticMiddle = phoneticMiddleColumnIndex == -1 ? "" : nameCursor.getString(phoneticMiddleColumnIndex);

                    JSONObject phoneticNameEx = new JSONObject();
                    try{
                        phoneticNameEx.put("phoneticFamily", phoneticFamily);
                        phoneticNameEx.put("phoneticGiven", phoneticGiven);
                        phoneticNameEx.put("phoneticMiddle", phoneticMiddle);

                        try {
                            details.put("phoneticNameEx", phoneticNameEx);
                        }catch (JSONException e){
                            LogFormatter.log("[ContactHandler] (phoneticNameJson) Exception: " + e);
                        }
                    } catch (JSONException e){
                        LogFormatter.log("[ContactHandler] (phoneticNameJson) Exception2: " + e);
                    }
                } while (nameCursor.moveToNext());
            }
            nameCursor.close();
        }

        // Only one organization is kept per contact, because each row replaces "jobEx".
        Cursor organizationCursor =  context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Organization.TITLE,
                        ContactsContract.CommonDataKinds.Organization.COMPANY,
                        ContactsContract.CommonDataKinds.Organization.DEPARTMENT },
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[] {id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE }, null );
        if( organizationCursor != null ) {
            if( organizationCursor.moveToFirst() ) {
                do{
                    int orgTitleColumnIndex = organizationCursor.getColumnIndex( ContactsContract.CommonDataKinds.Organization.TITLE);
                    final String jobTitle = orgTitleColumnIndex == -1 ? "" : organizationCursor.getString(orgTitleColumnIndex);
                    int deptColumnIndex = organizationCursor.getColumnIndex( ContactsContract.CommonDataKinds.Organization.DEPARTMENT );
                    final String department = deptColumnIndex == -1 ? "" : organizationCursor.getString(deptColumnIndex);
                    int companyColumnIndex = organizationCursor.getColumnIndex( ContactsContract.CommonDataKinds.Organization.COMPANY );
                    final String company = companyColumnIndex == -1 ? "" : organizationCursor.getString(companyColumnIndex);
                    JSONObject jobEx = new JSONObject();
                    try{
                        jobEx.put("jobTitle", jobTitle);
                        jobEx.put("department", department);
                        jobEx.put("company", company);
                        try{
                            details.put("jobEx", jobEx);
                        } catch (JSONException e){
                            LogFormatter.log("[ContactHandler] (jobEx) Exception: " + e);
                        }
                    } catch (JSONException e){
                        LogFormatter.log("[ContactHandler] (organizationCursor) Exception2: " + e);
                    }
                } while (organizationCursor.moveToNext());
            }
            organizationCursor.close();
        }

        // Add Events
        JSONArray events = new JSONArray();
        // START_DATE is stored as the raw string the provider returns, and its type string goes
        // into eventType at the same index.
        JSONArray eventTypes = new JSONArray();
        Cursor eventCursor = null;
        try {
            eventCursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Event.START_DATE,
                            ContactsContract.CommonDataKinds.Event.TYPE
                    }, ContactsContract.Data.CONTACT_ID + " = ? AND "
                            + ContactsContract.CommonDataKinds.Event.MIMETYPE + " = ?",
                    new String[]{id, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE}, null);

            while(eventCursor != null && eventCursor.moveToNext()) {
                String event = eventCursor.getString(
                        eventCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                int type = eventCursor.getInt(
                        eventCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));

                events.put(event);
                eventTypes.put(ContactItem.dateTypeToString(type));
            }
            details.put("eventType", eventTypes);
            details.put("eventDate", events);
        } catch (Exception e1) {
            LogFormatter.log("[ContactHandler] (eventEvent) failed to get Events " + e1);
        }
        finally {
            if(eventCursor != null){
                eventCursor.close();
            }
        }

        // Add Relations
        JSONArray relations = new JSONArray();
        // Relation names pair by index with relationType, in the same layout as phones and emails.
        JSONArray relationTypes = new JSONArray();
        Cursor relationCursor = null;
        try {
            relationCursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Relation.NAME,
                            ContactsContract.CommonDataKinds.Relation.TYPE
                    }, ContactsContract.Data.CONTACT_ID + " = ? AND "
                            + ContactsContract.CommonDataKinds.Relation.MIMETYPE + " = ?",
                    new String[]{id, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE}, null);

            while(relationCursor != null && relationCursor.moveToNext()) {
                String relation = relationCursor.getString(
                        relationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.NAME));
                int type = relationCursor.getInt(
                        relationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.TYPE));

                relations.put(relation);
                relationTypes.put(ContactItem.relationTypeToString(type));
            }
            details.put("relation", relations);
            details.put("relationType", relationTypes);
        } catch (Exception e1) {
            LogFormatter.log("[ContactHandler] (relation) failed to get relation " + e1);
        }
        finally {
            if(relationCursor != null){
                relationCursor.close();
            }
        }
    }

    /**
     * Returns the array stored under key, first creating and attaching an empty one when the key
     * is missing. If the key holds a value that is not an array, optJSONArray gives null and that
     * value is replaced by the new array. Callers append to the result directly, because it is the
     * same object held by the parent.
     */
    public static JSONArray getCreateJSONArray(JSONObject object, String key) {

        JSONArray result = object.optJSONArray(key);
        if (null == result) {

            result = new JSONArray();
            try {
                object.put(key, result);
            } catch (JSONException e) {
            }

        }

        return result;

    }

    /**
     * Does the same as getCreateJSONArray, but for objects. The cache thread uses it so that the
     * nickname pass and the name pass both write into one shared nameEx object.
     */
    public static JSONObject getCreateJSONObject(JSONObject object, String key) {

        JSONObject result = object.optJSONObject(key);
        if (null == result) {

            result = new JSONObject();
            try {
                object.put(key, result);
            } catch (JSONException e) {
            }

        }

        return result;

    }

    /**
     * Returns the cached details for id, first storing a new object holding only "id" when no
     * entry exists. Every lookup of an unknown id therefore adds an entry. Both the cache thread
     * and AddContactsFields call it.
     */
    public static JSONObject getDetails(String id){
        if(contactsCache.get(id) == null){
            JSONObject details = new JSONObject();
            try {
                details.put("id", id);
            }catch (JSONException e){

            }
            contactsCache.put(id, details);
        }
        return contactsCache.get(id);
    }

    /**
     * Reports how many applyBatch tasks are waiting in the writer queue; the cast holds because
     * Executors.newFixedThreadPool returns a ThreadPoolExecutor. A task that is already running is
     * not counted, so a size of 0 does not mean that writing has finished.
     */
    public static JSONObject getExtractorStatus() {
        JSONObject jsonObj = new JSONObject();
        ThreadPoolExecutor tpo = (ThreadPoolExecutor)writeContactThreadExecuter;
        try {
            jsonObj.put("contactsExtractorQueueSize", tpo.getQueue().size());
        } catch (JSONException e) {
        }
        return jsonObj;
    }

    /**
     * Starts, only once, a background scan that builds contactsCache for all contacts. It runs one
     * query per data kind over the whole provider and files each row under its CONTACT_ID, instead
     * of querying each contact separately. Calls after the first do nothing, including calls made
     * after the scan has ended.
     */
    public static void startContactsCacheThread(final Context context){

        if(contactsCacheThread == null) {
            // Set before the thread is published and started, so AddContactsFields treats a
            // thread that is just starting as running.
            cacheThreadRunning = true;
            // The Runnable holds the given context for the whole length of the scan.
            contactsCacheThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Cursor phoneCursor;
                    try {
                        Log.d("mce", LogFormatter.format("[ContactHandler] ContactsCacheThread Start"));
                        // With no selection, every phone row of every contact is returned. Each
                        // row appends to its own contact's number and numberType arrays, which
                        // keeps the two arrays aligned by index.
                        phoneCursor = context.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        ContactsContract.CommonDataKinds.Phone.TYPE
                                }, null, null, null);

                        if (phoneCursor != null) {
                            while (phoneCursor.moveToNext()) {
                                String id = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                String PhoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                                // Rows arrive in provider order, not grouped by contact, so each
                                // row looks up its own contact in the cache.
                                JSONObject details = ContactHandler.getDetails(id);
                                // Keys are created only for contacts that have at least one row of
                                // a kind. A cached contact with no phones therefore has no
                                // "number" key at all, whereas addContactFields stores an empty
                                // array.
                                getCreateJSONArray(details, "number").put(PhoneNumber);
                                getCreateJSONArray(details, "numberType").put(ContactItem.TypeToString(type));
                            }
                            phoneCursor.close();
                        }
                    } catch (Exception e) {
                        Log.e("mce",LogFormatter.format("[ContactHandler] (startContactsCacheThread) failed to get hasPhoneNumber " + e));
                    }



                    // This query, and the name, phonetic and organization queries below, sit
                    // outside any try. An exception from them ends run before
                    // clearCacheThreadRunning, and AddContactsFields then falls back to
                    // per-contact queries.
                    Cursor nicknameCursor = context.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[] {
                                    ContactsContract.CommonDataKinds.Nickname.CONTACT_ID,
                                    ContactsContract.CommonDataKinds.Nickname.NAME
                            },
                            ContactsContract.CommonDataKinds.Nickname.MIMETYPE + "= ?",
                            new String[] {
                                    ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE
                            }, null);
                    while (nicknameCursor != null && nicknameCursor.moveToNext()) {
                        try{
                            String id = nicknameCursor.getString(nicknameCursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.CONTACT_ID));
                            String nickName = nicknameCursor.getString( nicknameCursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));

                            JSONObject details = ContactHandler.getDetails(id);
                            // Merges into any existing nameEx, so it does not matter whether this
                            // pass or the name pass creates the object.
                            getCreateJSONObject(details, "nameEx").put("nickName", nickName);
                        } catch (Exception e1) {
                            Log.e("mce",LogFormatter.format("[ContactHandler] (startContactsCacheThread) failed to get nickName " + e1));
                        }
                    }
                    if( nicknameCursor != null ) {
                        nicknameCursor.close();
                    }

                    Cursor nameCur = context.getContentResolver().query( ContactsContract.Data.CONTENT_URI,
                            new String[]{ ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID,
                                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
                                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                                    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                                    ContactsContract.CommonDataKinds.StructuredName.PREFIX },
                            ContactsContract.Data.MIMETYPE + " = ?",
                            new String[]{ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE },
                            null );
                    // Obtain the Name fields
                    if( nameCur != null ) {
                        if( nameCur.moveToFirst() ) {
                            do{
                                // The id is read from each row because the query spans all
                                // contacts.
                                String id = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID));
                                int nameFieldColumnIndex = nameCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME );
                                final String contactName = nameFieldColumnIndex == -1 ? "" : nameCur.getString(nameFieldColumnIndex);
                                int nameSuffixColumnIndex = nameCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.SUFFIX );
                                final String nameSuffix = nameSuffixColumnIndex == -1 ? "" : nameCur.getString(nameSuffixColumnIndex);
                                int firstNameColumnIndex = nameCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME );
                                final String firstName = firstNameColumnIndex == -1 ? "" : nameCur.getString(firstNameColumnIndex);
                                int middleNameColumnIndex = nameCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME );
                                final String middleName = middleNameColumnIndex == -1 ? "" : nameCur.getString(middleNameColumnIndex);
                                int lastNameColumnIndex = nameCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME );
                                final String lastName = lastNameColumnIndex == -1 ? "" : nameCur.getString(lastNameColumnIndex);
                                int namePrefixColumnIndex = nameCur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.PREFIX );
                                final String namePrefix = namePrefixColumnIndex == -1 ? "" : nameCur.getString(namePrefixColumnIndex);

                                try {
                                    JSONObject details = ContactHandler.getDetails(id);
                                    details.put("name", contactName);

                                    // nameEx is reused rather than rebuilt, so the nickName set by
                                    // the earlier pass survives. When a contact has several name
                                    // rows, the last row's values win.
                                    JSONObject nameEx = ContactHandler.getCreateJSONObject(details, "nameEx");
                                    nameEx.put("suffix", nameSuffix);
                                    nameEx.put("first", firstName);
                                    nameEx.put("middle", middleName);
                                    nameEx.put("last", lastName);
                                    nameEx.put("title", namePrefix);
                                }catch (JSONException e){
                                    Log.e("mce",LogFormatter.format("[ContactHandler] (nameEx) Exception2: " + e));
                                }
                            }while (nameCur.moveToNext());
                        }
                        nameCur.close();
                    }

                    Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
                    Cursor postalCursor = null;
                    try{
                        // Reads the whole table with every column. Each address object is appended
                        // to its contact's address array, with the type string at the same index
                        // in addressType.
                        postalCursor =  context.getContentResolver().query(uri,null,null,null,null);
                        if( postalCursor != null ) {
                            while( postalCursor.moveToNext() ) {
                                String id = postalCursor.getString(postalCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID));
                                String street = postalCursor.getString(
                                        postalCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                                String region = postalCursor.getString(
                                        postalCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.REGION ) );
                                String city = postalCursor.getString(
                                        postalCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.CITY ) );
                                String country = postalCursor.getString(
                                        postalCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY ) );
                                String postcode = postalCursor.getString(
                                        postalCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE ) );

                                int type = postalCursor.getInt(
                                        postalCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

                                JSONObject objAddress = new JSONObject();

                                objAddress.put( "street", street);
                                objAddress.put( "city", city);
                                objAddress.put( "state", region);
                                objAddress.put( "postcode", postcode);
                                objAddress.put( "country", country );

                                JSONObject details = ContactHandler.getDetails(id);

                                getCreateJSONArray(details, "address").put(objAddress);
                                getCreateJSONArray(details, "addressType").put(ContactItem.TypeToString(type));
                            }
                        }


                    } catch (JSONException e){
                        Log.e("mce",LogFormatter.format("[ContactHandler] (postalCursor) Exception: " + e));
                    }
                    finally {
                        if( postalCursor != null){
                            postalCursor.close();
                        }
                    }

                    Cursor emailCursor;
                    try {
                        // Accumulates in the same way as phones, but maps the type through
                        // emailTypeToString.
                        emailCursor = context.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{
                                        ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                                        ContactsContract.CommonDataKinds.Email.DATA,
                                        ContactsContract.CommonDataKinds.Email.TYPE
                                }, null, null , null);

                        if( emailCursor != null ) {
                            while(emailCursor.moveToNext()) {
                                String id = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                                String Email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                int type = emailCursor.getInt(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

                                JSONObject details = ContactHandler.getDetails(id);
                                getCreateJSONArray(details, "email").put(Email);
                                getCreateJSONArray(details, "emailType").put(ContactItem.emailTypeToString(type));
                            }
                            emailCursor.close();
                        }
                    } catch (Exception e1) {
                        Log.e("mce",LogFormatter.format("[ContactHandler] (getEmails) failed to get  " + e1));
                    }

                    Cursor noteCursor;
                    try {
                        // Filtered by MIMETYPE only, so the notes of every contact come back and
                        // are appended to each contact's note array.
                        noteCursor = context.getContentResolver().query(
                                ContactsContract.Data.CONTENT_URI, new String[]{
                                        ContactsContract.Data.CONTACT_ID,
                                        ContactsContract.CommonDataKinds.Note.NOTE
                                }, ContactsContract.Data.MIMETYPE + " = ?",
                                new String[]{ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE},
                                null);

                        if( noteCursor != null ) {
                            while(noteCursor.moveToNext()) {
                                String id = noteCursor.getString(noteCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                                String note = noteCursor.getString(noteCursor.getColumnIndex( ContactsContract.CommonDataKinds.Note.NOTE));

                                JSONObject details = ContactHandler.getDetails(id);
                                getCreateJSONArray(details, "note").put(note);
                            }
                            noteCursor.close();
                        }
                    } catch (Exception e1) {
                        Log.e("mce",LogFormatter.format("[ContactHandler] (notes) failed to get  " + e1));
                    }


                    Cursor websiteCursor;
                    try {
                        // Same shape as the notes pass; each URL is appended to the contact's
                        // website array.
                        websiteCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                new String[]{
                                        ContactsContract.Data.CONTACT_ID,
                                        ContactsContract.CommonDataKinds.Website.URL
                                },
                                ContactsContract.Data.MIMETYPE+ " = ?",
                                new String[]{ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE},
                                null);

                        if( websiteCursor != null ) {
                            while(websiteCursor.moveToNext()) {
                                String id = websiteCursor.getString(websiteCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.CONTACT_ID));
                                String url = websiteCursor.getString( websiteCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));

                                JSONObject details = ContactHandler.getDetails(id);
                                getCreateJSONArray(details, "website").put(url);
                            }
                            websiteCursor.close();
                        }
                    } catch (Exception e1) {
                        Log.e("mce",LogFormatter.format("[ContactHandler] (websites) failed to get  " + e1));
                    }

                    Cursor nameCursor = context.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[]{ ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID,
                                    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
                                    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
                                    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME },
                            ContactsContract.Data.MIMETYPE + " = ?",
                            new String[]{ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null );
                    if( nameCursor != null ) {
                        if( nameCursor.moveToFirst() ) {
                            do{
                                String id = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID));
                                int phoneticFamilyColumnIndex = nameCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME);
                                final String phoneticFamily = phoneticFamilyColumnIndex == -1? "" : nameCursor.getString(phoneticFamilyColumnIndex);

                                int phoneticGivenColumnIndex = nameCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME);
                                final String phoneticGiven = phoneticGivenColumnIndex == -1 ? "" : nameCursor.getString(phoneticGivenColumnIndex);

                                int phoneticMiddleColumnIndex = nameCursor.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME);
                                final String phoneticMiddle = phoneticMiddleColumnIndex == -1 ? "" : nameCursor.getString(phoneticMiddleColumnIndex);

                                JSONObject phoneticNameEx = new JSONObject();

                                try{
                                    phoneticNameEx.put("phoneticFamily", phoneticFamily);
                                    phoneticNameEx.put("phoneticGiven", phoneticGiven);
                                    phoneticNameEx.put("phoneticMiddle", phoneticMiddle);

                                    JSONObject details = ContactHandler.getDetails(id);
                                    // Replaces any earlier phoneticNameEx for this contact, so the
                                    // last row wins.
                                    details.put("phoneticNameEx", phoneticNameEx);

                                } catch (JSONException e){
                                    Log.e("mce",LogFormatter.format("[ContactHandler] (phoneticNameJson) Exception2: " + e));
                                }
                            } while (nameCursor.moveToNext());
                        }
                        nameCursor.close();
                    }

                    Cursor organizationCursor =  context.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[] { ContactsContract.CommonDataKinds.Organization.CONTACT_ID,
                                    ContactsContract.CommonDataKinds.Organization.TITLE,
                                    ContactsContract.CommonDataKinds.Organization.COMPANY,
                                    ContactsContract.CommonDataKinds.Organization.DEPARTMENT },
                            ContactsContract.Data.MIMETYPE + " = ?",
                            new String[] { ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE }, null );
                    if( organizationCursor != null ) {
                        if( organizationCursor.moveToFirst() ) {
                            do{
                                String id = organizationCursor.getString(organizationCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID));
                                int orgTitleColumnIndex = organizationCursor.getColumnIndex( ContactsContract.CommonDataKinds.Organization.TITLE);
                                final String jobTitle = orgTitleColumnIndex == -1 ? "" : organizationCursor.getString(orgTitleColumnIndex);
                                int deptColumnIndex = organizationCursor.getColumnIndex( ContactsContract.CommonDataKinds.Organization.DEPARTMENT );
                                final String department = deptColumnIndex == -1 ? "" : organizationCursor.getString(deptColumnIndex);
                                int companyColumnIndex = organizationCursor.getColumnIndex( ContactsContract.CommonDataKinds.Organization.COMPANY );
                                final String company = companyColumnIndex == -1 ? "" : organizationCursor.getString(companyColumnIndex);
                                JSONObject jobEx = new JSONObject();
                                try{
                                    jobEx.put("jobTitle", jobTitle);
                                    jobEx.put("department", department);
                                    jobEx.put("company", company);
                                    try{
                                        JSONObject details = ContactHandler.getDetails(id);
                                        // Replaces any earlier jobEx for this contact, so the last
                                        // organization row wins.
                                        details.put("jobEx", jobEx);
                                    } catch (JSONException e){
                                        Log.e("mce",LogFormatter.format("[ContactHandler] (jobEx) Exception" + ": " + e));
                                    }
                                } catch (JSONException e){
                                    Log.e("mce",LogFormatter.format("[ContactHandler] (organizationCursor) Exception2: " + e));
                                }
                            } while (organizationCursor.moveToNext());
                        }
                        organizationCursor.close();
                    }

                    Cursor eventCursor;
                    try {
                        eventCursor = context.getContentResolver().query(
                                ContactsContract.Data.CONTENT_URI, new String[]{
                                        ContactsContract.Data.CONTACT_ID,
                                        ContactsContract.CommonDataKinds.Event.START_DATE,
                                        ContactsContract.CommonDataKinds.Event.TYPE
                                }, ContactsContract.Data.MIMETYPE + " = ?",
                                new String[]{ ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE}, null);

                        if( eventCursor != null ) {
                            while(eventCursor.moveToNext()) {
                                String id = eventCursor.getString(eventCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.CONTACT_ID));
                                String event = eventCursor.getString(
                                        eventCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                                int type = eventCursor.getInt(
                                        eventCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));

                                JSONObject details = ContactHandler.getDetails(id);
                                // Both arrays grow by one entry per row, so eventType and
                                // eventDate stay aligned by index.
                                getCreateJSONArray(details, "eventType").put(ContactItem.dateTypeToString(type));
                                getCreateJSONArray(details, "eventDate").put(event);
                            }
                            eventCursor.close();
                        }
                    } catch (Exception e1) {
                        Log.e("mce",LogFormatter.format("[ContactHandler] (eventEvent) failed to get Events " + e1));
                    }

                    Cursor relationCursor;
                    try {
                        relationCursor = context.getContentResolver().query(
                                ContactsContract.Data.CONTENT_URI, new String[]{
                                        ContactsContract.Data.CONTACT_ID,
                                        ContactsContract.CommonDataKinds.Relation.NAME,
                                        ContactsContract.CommonDataKinds.Relation.TYPE
                                }, ContactsContract.Data.MIMETYPE + " = ?",
                                new String[]{ ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE}, null);

                        if( relationCursor != null ) {
                            while(relationCursor.moveToNext()) {
                                String id = relationCursor.getString(relationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.CONTACT_ID));
                                String relation = relationCursor.getString(
                                        relationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.NAME));
                                int type = relationCursor.getInt(
                                        relationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.TYPE));

                                JSONObject details = ContactHandler.getDetails(id);
                                // Same pairing as events: one relation name and one type string
                                // per row.
                                getCreateJSONArray(details, "relation").put(relation);
                                getCreateJSONArray(details, "relationType").put(ContactItem.relationTypeToString(type));
                            }
                            relationCursor.close();
                        }
                    } catch (Exception e1) {
                        Log.e("mce",LogFormatter.format("[ContactHandler] (relation) failed to get relation " + e1));
                    }

                    Log.e("mce",LogFormatter.format("[ContactHandler] cache thread has finished "));
                    // Must stay the final step, because AddContactsFields takes a cleared flag to
                    // mean every pass above has finished.
                    clearCacheThreadRunning();
                }
            });
            contactsCacheThread.start();
        }

    }

    /**
     * Contacts are handled only as JSON batches, so the per-item path is not supported and throws.
     */
    @Override
    public JSONObject getItemJsonObject() throws Exception {
        throw new Exception(getClass().getSimpleName() + " should not use getItemJsonObject method");
    }

    /**
     * Appends to cpoArray the inserts for one contact, where curObj is a details object in the
     * layout built above. Every data row refers back to this contact's raw contact insert by its
     * index in cpoArray. For that reason the list must be applied in a single applyBatch call, and
     * no operation may be inserted before that index afterwards.
     */
    public void addSingleContact(ArrayList<ContentProviderOperation> cpoArray, JSONObject curObj) {
        // optString gives an empty string when "name" is missing.
        String rawContactDisplayName = curObj.optString("name");
        JSONObject nameExObj = curObj.optJSONObject("nameEx");
        JSONObject phoneticNameExObj = curObj.optJSONObject("phoneticNameEx");
        JSONObject jobExObj = curObj.optJSONObject("jobEx");
        // These stay null when their sub-object is missing, so the insert then writes null into
        // those columns. When the sub-object is present but a key is missing, the value is an
        // empty string instead.
        String givenName = null;
        String middleName = null;
        String familyName = null;
        String prefix = null;
        String suffix = null;
        String nickName = null;
        if( nameExObj != null ) {
            givenName = nameExObj.optString("first", "");
            middleName = nameExObj.optString("middle", "");
            familyName = nameExObj.optString("last", "");
            prefix = nameExObj.optString("title", "");
            suffix = nameExObj.optString("suffix", "");
            nickName = nameExObj.optString("nickName", "");
        }
        String phoneticGivenName = null;
        String phoneticFamilyName = null;
        String phoneticMiddleName = null;
        if( phoneticNameExObj != null ){
            phoneticGivenName = phoneticNameExObj.optString("phoneticGiven", "");
            phoneticFamilyName = phoneticNameExObj.optString("phoneticFamily", "");
            phoneticMiddleName = phoneticNameExObj.optString("phoneticMiddle", "");
        }
        String jobTitle = null;
        String company = null;
        String department = null;
        if( jobExObj != null ){
            jobTitle = jobExObj.optString("jobTitle", "");
            company = jobExObj.optString("company", "");
            department = jobExObj.optString("department", "");
        }
        // Numbers and their type strings are read as parallel lists and consumed in step by the
        // loop below.
        ArrayList<String> PhoneNumbers = TransferHandlerUtils.convertJSONArrayToArrayList(curObj.optJSONArray("number"));
        ArrayList<String> PhoneNumberTypes = TransferHandlerUtils.convertJSONArrayToArrayList(curObj.optJSONArray("numberType"));
        Iterator<String> numberIterator = PhoneNumbers.iterator();
        Iterator<String> typeIterator = PhoneNumberTypes.iterator();

        // The index the raw contact insert will have in the batch. For example, if cpoArray
        // already holds 12 operations from earlier contacts, this is 12, and every data row below
        // back-references index 12.
        int rawContactInsertIndex = cpoArray.size();
        // A null account type and account name create a raw contact that is not tied to any sync
        // account.
        cpoArray.add( ContentProviderOperation.newInsert( ContactsContract.RawContacts.CONTENT_URI )
                .withValue( ContactsContract.RawContacts.ACCOUNT_TYPE, null )
                .withValue( ContactsContract.RawContacts.ACCOUNT_NAME, null )
                .build()
        );
        // The StructuredName row is always inserted, even when every name field is null or empty.
        cpoArray.add( ContentProviderOperation.newInsert( ContactsContract.Data.CONTENT_URI )
                .withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex )
                .withValue( ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE )
                .withValue( ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, rawContactDisplayName ) // Name of the person
                .withValue( ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, givenName ) // Given name of the person
                .withValue( ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middleName ) // Middle name of the person
                .withValue( ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName ) // Family name of the person
                .withValue( ContactsContract.CommonDataKinds.StructuredName.PREFIX, prefix ) // Prefix, such as Mr. or Dr.
                .withValue( ContactsContract.CommonDataKinds.StructuredName.SUFFIX, suffix )
                .withValue( ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, phoneticGivenName ) // phonetic given name
                .withValue( ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, phoneticFamilyName ) // phonetic family name
                .withValue( ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, phoneticMiddleName ) // phonetic middle name
                .build()
        );
        while( numberIterator.hasNext() ){
            String phoneNumber = numberIterator.next();
            // When there are fewer types than numbers, the extra numbers get the type string
            // "Other". For example, two numbers with one type give the second number
            // StringToType("Other"). Types beyond the last number are ignored.
            String typeString = "Other";
            if( typeIterator.hasNext() ){
                typeString = typeIterator.next();
            }
            int type = ContactItem.StringToType(typeString);
            cpoArray.add( ContentProviderOperation.newInsert( ContactsContract.Data.CONTENT_URI )
                    .withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex )
                    .withValue( ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE )
                    .withValue( ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber )
                    .withValue( ContactsContract.CommonDataKinds.Phone.TYPE, type )
                    .build()
            );
        }
        // The Nickname row is added even when nickName is null or empty.
        cpoArray.add( ContentProviderOperation.newInsert( ContactsContract.Data.CONTENT_URI )
                .withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex )
                .withValue( ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                .withValue( ContactsContract.CommonDataKinds.Nickname.NAME, nickName )
                .build()
        );

        // The iterator and typeIterator variables are reused for each list-valued kind below.
        Iterator<String> iterator = TransferHandlerUtils.convertJSONArrayToArrayList(
                        curObj.optJSONArray("email")).iterator();
        typeIterator = TransferHandlerUtils.convertJSONArrayToArrayList(
                curObj.optJSONArray("emailType")).iterator();
        while( iterator.hasNext() ) {
            String Email = iterator.next();
            String typeString = "Other";
            if (typeIterator.hasNext()) {
                typeString = typeIterator.next();
            }
            // Email types use emailStringToType, the receiving-side counterpart of
            // emailTypeToString.
            int type = ContactItem.emailStringToType(typeString);

            cpoArray.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, Email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type)
                    .build()); // Type of mail
        }


        // Websites and notes carry no type, so each string becomes one insert.
        iterator = TransferHandlerUtils.convertJSONArrayToArrayList( curObj.optJSONArray("website") ).iterator();
        while( iterator.hasNext() ) {
            cpoArray.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Website.URL, iterator.next() )
                    .build()
            );
        }

        iterator = TransferHandlerUtils.convertJSONArrayToArrayList(
                curObj.optJSONArray("note")).iterator();
        while( iterator.hasNext() ) {
            cpoArray.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, iterator.next())
                    .build()
            );
        }

        // Addresses pair by index with addressType, and their type goes through StringToType, the
        // same mapping used for phones.
        ArrayList<JSONObject> addresses = TransferHandlerUtils.convertJSONArrayToJObjectArrayList(
                curObj.optJSONArray("address"));
        ArrayList<String> addrTypeList = TransferHandlerUtils.convertJSONArrayToArrayList(
                curObj.optJSONArray("addressType"));
        Iterator<JSONObject> addrsIt = addresses.iterator();
        typeIterator = addrTypeList.iterator();
        while(addrsIt.hasNext()){
            JSONObject adress = addrsIt.next();
            // A field missing from an address object becomes an empty string through optString.
            String street = adress.optString("street");
            String city = adress.optString("city");
            String state = adress.optString("state");
            String postcode = adress.optString("postcode");
            String country = adress.optString("country");

            String typeString = "Other";
            if( typeIterator.hasNext() ){
                typeString = typeIterator.next();
            }
            int type = ContactItem.StringToType(typeString);

            cpoArray.add( ContentProviderOperation.newInsert( ContactsContract.Data.CONTENT_URI )
                    .withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex )
                    .withValue( ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE )
                    .withValue( ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, postcode )
                    .withValue( ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country )
                    .withValue( ContactsContract.CommonDataKinds.StructuredPostal.CITY, city )
                    .withValue( ContactsContract.CommonDataKinds.StructuredPostal.REGION, state )
                    .withValue( ContactsContract.CommonDataKinds.StructuredPostal.TYPE, type ) // Type of address
                    .withValue( ContactsContract.CommonDataKinds.StructuredPostal.STREET, street )
                    .build()
            );
        }
        // The Organization row is always added. Without a jobEx object its three values are null.
        cpoArray.add( ContentProviderOperation.newInsert( ContactsContract.Data.CONTENT_URI )
                .withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex )
                .withValue( ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE )
                .withValue( ContactsContract.CommonDataKinds.Organization.TITLE, jobTitle )
                .withValue( ContactsContract.CommonDataKinds.Organization.COMPANY, company )
                .withValue( ContactsContract.CommonDataKinds.Organization.DEPARTMENT, department )
                .build()
        );

        ArrayList<String> evenTypesStingArray = TransferHandlerUtils.convertJSONArrayToArrayList(
                curObj.optJSONArray("eventType"));
        ArrayList<String> eventDates = TransferHandlerUtils.convertJSONArrayToArrayList(
                curObj.optJSONArray("eventDate"));
        Iterator<String> eventTypesStringIterator = evenTypesStingArray.iterator();
        Iterator<String> eventDatesString = eventDates.iterator();

        // The dates drive the loop, so a type with no matching date is ignored and a date with no
        // type gets "Other".
        while(eventDatesString.hasNext()) {
            String date = eventDatesString.next();
            String typeString = "Other";
            if( eventTypesStringIterator.hasNext() ){
                typeString = eventTypesStringIterator.next();
            }
            int type = ContactItem.dateStringToType( typeString );
            cpoArray.add( ContentProviderOperation.newInsert( ContactsContract.Data.CONTENT_URI )
                    .withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex )
                    .withValue( ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE )
                    .withValue( ContactsContract.CommonDataKinds.Event.START_DATE, date )
                    .withValue( ContactsContract.CommonDataKinds.Event.TYPE, type )
                    .build()
            );
        }

        ArrayList<String> relationTypesStingArray = TransferHandlerUtils.convertJSONArrayToArrayList(
                curObj.optJSONArray("relationType"));
        ArrayList<String> relationNames = TransferHandlerUtils.convertJSONArrayToArrayList(
                curObj.optJSONArray("relation"));
        Iterator<String> relationTypesStringIterator = relationTypesStingArray.iterator();
        Iterator<String> relationNamesIterator = relationNames.iterator();

        // Uses the same pairing as events, driven by the relation names.
        while(relationNamesIterator.hasNext()) {
            String name = relationNamesIterator.next();
            String typeString = "Other";
            if( relationTypesStringIterator.hasNext() ){
                typeString = relationTypesStringIterator.next();
            }
            int type = ContactItem.relationStringToType( typeString );
            cpoArray.add( ContentProviderOperation.newInsert( ContactsContract.Data.CONTENT_URI )
                    .withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex )
                    .withValue( ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE )
                    .withValue( ContactsContract.CommonDataKinds.Relation.NAME, name )
                    .withValue( ContactsContract.CommonDataKinds.Relation.TYPE, type )
                    .build()
            );
        }
    }

    @Override
    public String getFilePath() throws Exception {
        throw new Exception(getClass().getSimpleName() + " should not use getFilePath method");
    }

    /**
     * Contacts move as one JSON batch, so there is a single chunk.
     */
    @Override
    public int getNumberOfChunks() {
        return 1;
    }

    /**
     * No file stream is involved for contacts. This override and the stream and socket overrides
     * below return null or false, since contacts are written from the parsed batch.
     */
    @Override
    public FileInputStream getReadStream(String filename) {
        return null;
    }

    @Override
    public boolean prepareFileOutputStream(String filename) {
        return false;
    }

    @Override
    public TransferableContentItemStatus closeOutputStream(Context context, long fileSize, String filename) {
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

    /**
     * Marks this handler as the one for Transfer.SupportedTypes.Contacts.
     */
    @Override
    public Transfer.SupportedTypes getHandlerContentType() {
        return Transfer.SupportedTypes.Contacts;
    }

    /**
     * Runtime permission check. writeContentItem returns MissingPermission when it fails.
     */
    @Override
    public boolean hasWritePermission(Context context) {
        return PackageManager.PERMISSION_GRANTED == context
                .checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
    }

    /**
     * Writes every contact in the received batch and returns before the inserts have actually been
     * applied. Operations pile up in cpoArray and are handed to the single writer thread in
     * groups. A group is sent once it holds more than 350 operations, and at the last entry of the
     * batch.
     */
    @Override
    public TransferableContentItemStatus
    writeContentItem(Context context, ArrayList<String> ids) {
        // Parsing is done by JSONArrayHandler. Any status other than Ok is returned unchanged,
        // before the permission check and before any write.
        TransferableContentItemStatus parseStatus = super.writeContentItem(context);
        if (parseStatus != TransferableContentItemStatus.Ok) {
            return parseStatus;
        }
        // Runs on the inherited batch before the permission check, so it runs even when the write
        // is then refused.
        getUUIDsFromArray(batch, ids);
        if( !hasWritePermission(context) ){
            Log.w("mce",LogFormatter.format("[ContactHandler] (writeContentItem) cannot write Contact due to lack of permission"));
            return TransferableContentItemStatus.MissingPermission;
        }
        // The do-while runs its body at least once. For an empty batch, getJSONObject(0) throws,
        // the failure is logged, and nothing is submitted.
        int i = 0;
        ArrayList<ContentProviderOperation> cpoArray = new ArrayList<>();
        do{
            try{
                JSONObject curObj = batch.getJSONObject(i);

                // Each batch entry must wrap its fields in "details". An entry without it is
                // logged and contributes no operations.
                JSONObject details = curObj.getJSONObject("details");
                addSingleContact(cpoArray, details);

            } catch (Exception e){
                Log.e("mce",LogFormatter.format("[ContactHandler] (writeContentItem) failed to write Contact: " + e));
            }
            // Checked only after a whole contact has been added, so one contact's operations,
            // together with their back-references, never span two batches. For example, with
            // contacts of 100 operations each, the first flush happens after the fourth contact,
            // at 400 operations.
            if( cpoArray.size() > 350 || (cpoArray.size() > 0 && (i >= (batch.length() - 1)))){
                // Copied because cpoArray is cleared and reused for the next contacts while this
                // task runs later on the writer thread.
                final ArrayList<ContentProviderOperation> finalCPOArray = new ArrayList<>(cpoArray);
                cpoArray.clear();
                // Batches are applied one at a time in the order submitted. A failure is only
                // logged, and this method still returns Ok.
                writeContactThreadExecuter.submit(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            context.getContentResolver()
                                    .applyBatch(ContactsContract.AUTHORITY, finalCPOArray);
                        } catch (Exception e){
                            Log.e("mce",LogFormatter.format("[ContactHandler] (writeContentItem) applyBatch failed to write Contact: " + e));
                        }
                        // Releases the operations once the batch has been applied or has failed.
                        finalCPOArray.clear();
                    }
                });
            }
            i++;
        }while(i < batch.length());
        return TransferableContentItemStatus.Ok;
    }

    /**
     * Static and constant, so contacts always report that they can be sent as multi-item batches.
     */
    public static boolean canTransferBatches() {
        return true;
    }

    @Override
    public TransferableContentItemStatus writeChunksFromSocket(Context context, byte[] destinationChunk) {
        return null;
    }

    @Override
    public TransferableContentItemStatus writeStreamToSocket(FileInputStream inputStream, long dataOffset, int chunkNumber, String filename, SocketChannel socketChannel, TransferHandler.EventCallback notificationCallback) {
        return null;
    }

    public ContactHandler(JSONObject metadata) {
        super(null);
    }

    /**
     * Keeps the raw batch text in the inherited batchStr field; the superclass receives null.
     */
    public ContactHandler(String metadataString) {
        super(null);
        this.batchStr = metadataString;
    }
}
