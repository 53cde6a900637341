/*
 * Stores X.509 certificates in a SQLite table keyed by the pair pkoid and pkoi, with the table
 * schema and row mapping supplied by ApCertificate. getInstance creates one helper on the first
 * call and returns it afterwards, ignoring later contexts. getCertificate decodes the first
 * matching row. putCertificate queries for the pair, then updates that row or inserts a new one.
 */
package com.lannotia.core.cert;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannotia.core.exceptions.DataBaseException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.DatabaseUtils;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class ApCertHelper extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "ap_cert";
    private static ApCertHelper ourInstance = null;

    public static ApCertHelper getInstance(Context context) {
        if (ourInstance == null)
            ourInstance = new ApCertHelper(context);
        return ourInstance;
    }

    private ApCertHelper(Context context) {
        // The schema version comes from ApCertificate.VERSION; onUpgrade does nothing, so raising
        // it leaves existing tables unchanged.
        super(context, DATABASE_NAME, null, ApCertificate.VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // A failure here is logged and rethrown so that creation is retried on the next open.
            DatabaseUtils.createTable(sqLiteDatabase,
                    ApCertificate.TABLE_NAME,
                    ApCertificate.CREATE_CERT_TABLE_COLUMNS,
                    ApCertificate.CREATE_CERT_TABLE_CONSTRAINTS);
        } catch (DataBaseException e) {
            ApLog.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public X509Certificate getCertificate(int pkoid, int pkoi) throws CertificateException {
        SQLiteDatabase database = this.getReadableDatabase();
        X509Certificate certificate = null;
        // Selection arguments follow the placeholder order, so getCertificate(3, 7) binds pkoi to
        // 7 and pkoid to 3.
        Cursor c = database.query(ApCertificate.TABLE_NAME,
                null,
                "pkoi = ? AND pkoid = ?",
                new String[]{pkoi + "", pkoid + ""}, null, null, null, null);

        // Returns null when no row matches.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            certificate = ApCertificate.getCertificate(c);
        }
        if (c != null) {
            c.close();
        }
        return certificate;
    }

    public void putCertificate(int pkoid, int pkoi, X509Certificate x509Certificate) throws CertificateEncodingException {
        SQLiteDatabase database = this.getWritableDatabase();
        ApCertificate certificate = new ApCertificate();

        certificate.setPkoi(pkoi);
        certificate.setPkoid(pkoid);
        certificate.setCert(x509Certificate);

        Cursor c = database.query(ApCertificate.TABLE_NAME,
                null,
                "pkoi = ? AND pkoid = ?",
                new String[]{pkoi + "", pkoid + ""}, null, null, null, null);

        // The UNIQUE (pkoid, pkoi) constraint allows at most one row per pair, so the update
        // replaces that row's values, including the certificate bytes.
        if (c != null && c.getCount() > 0) {
            database.update(ApCertificate.TABLE_NAME,
                    certificate.getContentValues(),
                    "pkoi = ? AND pkoid = ?",
                    new String[]{pkoi + "", pkoid + ""});
        } else {
            // Insert is used only when the lookup found no row for the pair.
            database.insert(ApCertificate.TABLE_NAME,
                    null,
                    certificate.getContentValues());
        }

        // The cursor is needed only for the existence check and is closed after the write.
        if (c != null) {
            c.close();
        }
    }
}
