package com.lannotia.enrollment.mgmt.messages;

import android.content.Context;
import android.util.Base64;

import com.lannotia.core.codes.SystemCodes;
import com.lannotia.core.exceptions.CryptoException;
import com.lannotia.core.exceptions.InvalidEnrollmentException;
import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.utils.CryptoUtils;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.enrollment.AnchorWebMessage;
import com.lannotia.enrollment.BaseWebMessage;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Requests the current session token from the anchor and decrypts it with the enrollment key.
 */
public class SessionTokenWebMessage
{

    public static final String URL = "/management/SessionToken";

    /**
     *
     * Call this method to request active session token from Anchor API
     *
     * @param enrollmentData
     * @return the decrypted session token, or null on failure
     * @throws InvalidEnrollmentException if the anchor rejects the enrollment (403)
     */
    public static byte[] get(final Context context, final EnrollmentData enrollmentData, final int timeout) throws WebException, InvalidEnrollmentException
    {
        byte[] result = null;
        final AnchorWebMessage<SessionTokenRequest> requestObj = new AnchorWebMessage<SessionTokenWebMessage.SessionTokenRequest>();
        requestObj.message = new SessionTokenRequest();
        requestObj.message.pkoi = enrollmentData.getPkoi();
        requestObj.message.pkoid = enrollmentData.getPkoid();
        // uuid, pkoi and pkoid all come from the stored enrollment; the anchor identifies the
        // device by these.
        requestObj.message.uuid = enrollmentData.getUuid();
        AnchorWebMessage<SessionTokenResponse> respObj = new AnchorWebMessage<SessionTokenWebMessage.SessionTokenResponse>();
        respObj.message = new SessionTokenResponse();
        respObj = requestObj.execute(BaseWebMessage.FORMAT, enrollmentData.getAnchorUrl(), respObj, timeout);

        if (null != respObj && null != respObj.message)
        {
            try
            {
                // The key is stored Base64-encoded and is decoded on each call. The response's
                // random value is passed along with its encrypted token. If decryption fails, the
                // error is logged and the method returns null, the same as for a missing response.
                result = CryptoUtils.doAESDecrypt(respObj.message.encryptedToken, Base64.decode(enrollmentData.getKey(), Base64.DEFAULT), respObj.message.random);
            }
            catch (final CryptoException e)
            {
                ApLog.e("Error while decrypting token");
            }
        }
        else
        {
            // statusCode is only read when the response object exists. A 403 invalidates the
            // stored enrollment before throwing, so it stays invalidated even if the caller
            // catches the exception.
            if (null != respObj && SystemCodes.getCode(respObj.statusCode) == 403)
            {
                enrollmentData.invalidate(context);
                throw new InvalidEnrollmentException("Enrollment is invalid");
            }

            ApLog.e("Error while getting session token");
        }

        return result;
    }

    /*******************************************************************
     * Request classes.
     *******************************************************************/
    @XmlRoot("Message")
    @XmlSerializable
    public static class SessionTokenRequest extends BaseWebMessage
    {
        @XmlElement("PKOI")
        @SerializedName("PKOI")
        public int pkoi;

        @XmlElement("PKOID")
        @SerializedName("PKOID")
        public int pkoid;

        /**
         * Sent as 2, the same default that VerifyUrlRequest uses.
         */
        @XmlElement("CryptoSuite")
        @SerializedName("CryptoSuite")
        public Integer cryptosuite = 2;

        @XmlElement("Uuid")
        @SerializedName("Uuid")
        public String uuid = "";

        @Override
        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<SessionTokenRequest>>()
            {
            }.getType();
        }

        public String getUrlPath()
        {
            return URL;
        }
    }

    /*******************************************************************
     * Response classes.
     *******************************************************************/
    @XmlRoot("Message")
    @XmlSerializable
    public static class SessionTokenResponse extends BaseWebMessage
    {
        @XmlElement("EncryptedToken")
        @SerializedName("EncryptedToken")
        public byte[] encryptedToken = null;

        @XmlElement("Random")
        @SerializedName("Random")
        public byte[] random = null;

        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<SessionTokenResponse>>()
            {
            }.getType();
        }

        public String getUrlPath()
        {
            return URL;
        }
    }
}
