/*
 * Builds a list of device accounts as "name;type" strings from the contacts provider. GetAccounts
 * runs the Settings table query on a worker thread and waits up to 3 seconds for it. If the wait
 * is interrupted, the query throws or time runs out, it queries RawContacts instead. Both paths
 * collect rows into a map keyed by account name and flatten it with GetStringArrayFromMap.
 */
package com.dortatix.framework.services.device.helpers.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.Settings;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UriToolsExtended {
    /**
     * Runs fetchAccounts off the calling thread so the wait on the Settings query can be bounded.
     * The RawContacts fallback runs on the calling thread with no time limit.
     */
    public static String[] GetAccounts(final ContentResolver cr) {
        final ExecutorService threadPool = Executors.newCachedThreadPool();
        final Future<Object> future = threadPool.submit(new Callable<Object>() {
            @Override
            public Object call() {
                return UriToolsExtended.fetchAccounts(cr);
            }
        });

        try {
            // The cast holds because the task returns the String[] produced by fetchAccounts.
            return (String[]) future.get(3, TimeUnit.SECONDS);

        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // fall back to the raw contacts when the settings query fails or takes too long
            return UriToolsExtended.GetAccountsFromContacts(cr);
        } finally {
            // cancel(false) does not interrupt a query that is already running, so after a timeout
            // that query may keep going in the background. shutdown only stops the pool from
            // taking new tasks.
            future.cancel(false);
            threadPool.shutdown();
        }
    }

    private static String[] GetAccountsAsArray(ContentResolver cr) {
        HashMap<String, String> accounts = new HashMap<>();
        Cursor cursor = cr.query(Settings.CONTENT_URI, null, null,
                null, null);
        // An empty cursor skips the loop, so the result is an empty array.
        if (cursor.moveToFirst()) {
            int name_index = cursor.getColumnIndex(Settings.ACCOUNT_NAME);
            int type_index = cursor.getColumnIndex(Settings.ACCOUNT_TYPE);
            do {
                // put replaces the old value, so when two rows share an account name only the type
                // from the last row is kept.
                accounts.put(cursor.getString(name_index), cursor.getString(type_index));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return GetStringArrayFromMap(accounts);
    }

    private static String[] GetAccountsFromContacts(ContentResolver cr) {
        HashMap<String, String> accounts = new HashMap<>();
        // Rows are sorted by _ID ascending, but that order is lost once they are put in the
        // HashMap.
        Cursor cursor = cr.query(RawContacts.CONTENT_URI, new String[]{
                        RawContacts._ID,
                        RawContacts.ACCOUNT_NAME,
                        RawContacts.ACCOUNT_TYPE},
                null,
                null,
                RawContacts._ID + " ASC");
        // A null cursor gives an empty array instead of failing.
        if (cursor == null) return new String[0];
        if (cursor.moveToFirst()) {
            int name_index = cursor.getColumnIndex(RawContacts.ACCOUNT_NAME);
            int type_index = cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE);
            do {
                accounts.put(cursor.getString(name_index), cursor.getString(type_index));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return GetStringArrayFromMap(accounts);
    }

    /**
     * The output order follows HashMap iteration, not query order. For example, a name "work" with
     * type "local" becomes "work;local". A null name or type turns into the text "null" through
     * string concatenation.
     */
    private static String[] GetStringArrayFromMap(HashMap<String, String> map) {
        int i = 0;
        String[] tempArr = new String[map.size()];
        for (String key : map.keySet()) {
            tempArr[i] = key + ";" + map.get(key);
            i++;
        }
        return tempArr;
    }

    /**
     * Queries the Settings table only, with no timeout or fallback. GetAccounts submits it to the
     * pool.
     */
    public static String[] fetchAccounts(ContentResolver cr) {
        return GetAccountsAsArray(cr);
    }
}
