/*
 * Represents one row of the certificate table: the table name, schema and version constants, the
 * two integer ids and the certificate held as encoded bytes. setCert stores either raw bytes or an
 * X509Certificate's encoding. getCert parses the bytes back through an X.509 CertificateFactory on
 * each call, and getContentValues and getCertificate(Cursor) convert to and from database rows.
 * save hands the parsed certificate to the ApCertHelper singleton.
 */
package com.lannotia.core.cert;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class ApCertificate {
    public static final String TABLE_NAME = "cert_store";
    public static final int VERSION = 1;
    public static final String CREATE_CERT_TABLE_COLUMNS = "" +
            "pkoid INT NOT NULL, " +
            "pkoi INT NOT NULL, " +
            "cert BLOB";
    /**
     * Makes each (pkoid, pkoi) pair unique, which ApCertHelper.putCertificate relies on when it
     * updates instead of inserting.
     */
    public static final String CREATE_CERT_TABLE_CONSTRAINTS =
            "UNIQUE (pkoid, pkoi)";

    public int pkoid;
    public int pkoi;

    public int getPkoid() {
        return pkoid;
    }

    public void setPkoid(int pkoid) {
        this.pkoid = pkoid;
    }

    public int getPkoi() {
        return pkoi;
    }

    public void setPkoi(int pkoi) {
        this.pkoi = pkoi;
    }

    public void setCertId(int pkoid, int pkoi) {
        this.pkoid = pkoid;
        this.pkoi = pkoi;
    }

    public X509Certificate getCert() throws CertificateException {
        InputStream in = new ByteArrayInputStream(this.cert);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Bytes that are not a valid encoding make generateCertificate throw CertificateException.
        X509Certificate cert = (X509Certificate) cf.generateCertificate(in);


        return cert;
    }

    public void setCert(byte[] cert) {
        this.cert = cert;
    }

    public void setCert(X509Certificate cert) throws CertificateEncodingException {
        this.cert = cert.getEncoded();
    }

    /**
     * Encoded certificate bytes; getCert, getContentValues and toString all read this field.
     */
    byte[] cert;

    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pkoid", this.pkoid);
        contentValues.put("pkoi", this.pkoi);
        contentValues.put("cert", this.cert);

        return contentValues;
    }

    /**
     * Reads the row the cursor is currently on, so the caller must move it to a row first, as
     * ApCertHelper does with moveToFirst.
     */
    public static X509Certificate getCertificate(Cursor c) throws CertificateException {

        ApCertificate certificate = new ApCertificate();

        certificate.pkoi = c.getInt(c.getColumnIndex("pkoi"));
        certificate.pkoid =  c.getInt(c.getColumnIndex("pkoid"));
        certificate.cert =  c.getBlob(c.getColumnIndex("cert"));

        return certificate.getCert();
    }

    public void save(Context context) throws CertificateException {
        ApCertHelper certHelper = ApCertHelper.getInstance(context);
        // The bytes are parsed here and re-encoded by putCertificate, so bytes that do not parse
        // raise CertificateException and nothing is saved.
        certHelper.putCertificate(pkoid, pkoi, getCert());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("PKOID:" + this.pkoid);
        builder.append(" PKOI:" + this.pkoi);

        try {
            X509Certificate certificate = getCert();
            if (certificate != null) {
                builder.append("Certificate: " + StringUtils.toHexString(certificate.getSignature()));
            }
        } catch (CertificateException e) {
            // A parse failure is only logged, leaving the string with just the two ids.
            ApLog.printStackTrace(e);
        }

        return builder.toString();
    }

}
