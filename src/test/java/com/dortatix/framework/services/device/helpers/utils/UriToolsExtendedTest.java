package com.dortatix.framework.services.device.helpers.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UriToolsExtendedTest {

    /** Answers the contacts settings table with two rows of one account and one of another. */
    public static class ContactsSettings extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    ContactsContract.Settings.ACCOUNT_NAME, ContactsContract.Settings.ACCOUNT_TYPE});
            cursor.addRow(new Object[]{"ann@example.org", "com.google"});
            cursor.addRow(new Object[]{"ann@example.org", "com.google"});
            cursor.addRow(new Object[]{"phone", "local"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void accountsAreReadOncePerNameInTheContainerApp() {
        Context context = RuntimeEnvironment.getApplication();
        // the container app's own manifest and resources are loaded
        assertEquals("com.dortatix.container", context.getPackageName());
        assertEquals("Container", context.getString(com.dortatix.container.R.string.app_name));

        Robolectric.setupContentProvider(ContactsSettings.class, ContactsContract.AUTHORITY);
        String[] accounts = UriToolsExtended.GetAccounts(context.getContentResolver());
        Arrays.sort(accounts);
        assertArrayEquals(new String[]{"ann@example.org;com.google", "phone;local"}, accounts);
    }
}
