package com.lannotia.enrollment.enroll.messages;

import android.content.Context;

import com.lannotia.core.cert.ApCertificate;
import com.lannotia.core.exceptions.CryptoException;
import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.CryptoUtils;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.enrollment.AnchorWebMessage;
import com.lannotia.enrollment.BaseWebMessage;
import com.lannotia.enrollment.cert.messages.CertificateWebMessage;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.cert.X509Certificate;

/**
 * Groups the VerifyUrl exchange with the anchor: a request and a response type that share the same
 * URL path, plus a helper that fetches the anchor certificate.
 */
public class VerifyUrlWebMessage
{

    public static final String URL = "/enrollment/VerifyUrl";

    /**
     * This method gets Anchor certificate. Returns null if the retrieval fails.
     *
     * @param context
     * @param anchorUrl
     * @param timeout
     * @param alwaysFetchCertificateFromServer
     */
    public static ApCertificate verify(final Context context, final String anchorUrl, final int timeout, final boolean alwaysFetchCertificateFromServer) throws WebException
    {
        ApCertificate apCert = null;

        try
        {
            // The literal 1 is passed to CertificateWebMessage.getCertificate unchanged. A
            // WebException from it is logged and not rethrown, so a failed retrieval reaches the
            // caller as null.
            apCert = CertificateWebMessage.getCertificate(context, anchorUrl, 1, timeout, alwaysFetchCertificateFromServer);
        }
        catch (WebException e)
        {
            ApLog.e("Certificate retrieval failed", e.getMessage());
        }
        return apCert;
    }


    /*******************************************************************
     * Request classes.
     *******************************************************************/
    @XmlRoot("Message")
    @XmlSerializable
    public static class VerifyUrlRequest extends BaseWebMessage
    {
        @XmlElement("PKOI")
        @SerializedName("PKOI")
        public int pkoi;

        @XmlElement("PKOID")
        @SerializedName("PKOID")
        public int pkoid;

        @XmlElement("CryptoSuite")
        @SerializedName("CryptoSuite")
        public int cryptosuite = 2;

        @XmlElement("EncryptedUrl")
        @SerializedName("EncryptedUrl")
        public byte[] encryptedUrl = null;

        @XmlElement("Random")
        @SerializedName("Random")
        public byte[] random = null;

        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<VerifyUrlRequest>>()
            {
            }.getType();
        }

        public String getUrlPath()
        {
            return URL;
        }
    }//Class

    /*******************************************************************
     * Response classes.
     *******************************************************************/
    @XmlRoot("Message")
    @XmlSerializable
    public static class VerifyUrlResponse extends BaseWebMessage
    {
        @XmlElement("UrlSignature")
        @SerializedName("UrlSignature")
        public byte[] urlSignature = null;

        /**
         * Returns false when the signature does not match and also when encoding or signature
         * checking throws, so false does not tell these cases apart.
         */
        public boolean verifyUrlSignature(final X509Certificate anchorCert, final byte[] random, final String url)
        {
            boolean isVerified = false;

            try
            {
                // url and random must be non-null. A NullPointerException here is not caught by
                // the handlers below.
                final byte[] urlBytes = url.getBytes(("UTF-8"));
                // The buffer is random + UTF-8 url + random again. For example, a 16-byte random
                // and a 20-byte url give 16 + 20 + 16 = 52 bytes. The signature only verifies if
                // this layout and order match the signed data.
                final byte[] dataToVerify = new byte[random.length + urlBytes.length + random.length];
                //Copy random+url+random for verification of url
                System.arraycopy(random, 0, dataToVerify, 0, random.length);
                System.arraycopy(urlBytes, 0, dataToVerify, random.length, urlBytes.length);
                // The second copy of random starts right after the url bytes, at offset
                // random.length + urlBytes.length.
                System.arraycopy(random, 0, dataToVerify, random.length + urlBytes.length, random.length);
                //Verify url signature using anchor certificate
                isVerified = CryptoUtils.verifySignature(anchorCert, dataToVerify, this.urlSignature);
            }
            catch (final UnsupportedEncodingException e)
            {
                ApLog.printStackTrace(e);
            }
            catch (final CryptoException e)
            {
                ApLog.printStackTrace(e);
            }

            return isVerified;
        }
        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<VerifyUrlResponse>>()
            {
            }.getType();
        }

        public String getUrlPath()
        {
            return URL;
        }
    }//Class
}
