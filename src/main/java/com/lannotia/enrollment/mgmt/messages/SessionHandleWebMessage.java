package com.lannotia.enrollment.mgmt.messages;

import android.content.Context;

import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.enrollment.AnchorWebMessage;
import com.lannotia.enrollment.BaseWebMessage;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Requests a session handle from the anchor for the stored enrollment, authenticated by the
 * session token.
 */
public class SessionHandleWebMessage
{
    public static final String URL = "/management/SessionHandle";

    /**
     * Requests a session handle from the anchor. Returns null if none was received.
     *
     * @param enrollmentData - provides the anchor url and enrollment ids
     * @param sessionToken
     */
    public static String get(final Context context, final EnrollmentData enrollmentData, final byte[] sessionToken, int timeout) throws WebException
        {
        String result = null;
        final AnchorWebMessage<SessionHandleRequest> requestObj = new AnchorWebMessage<SessionHandleWebMessage.SessionHandleRequest>();
        requestObj.message = new SessionHandleRequest();
        // pkoi and pkoid come from the stored enrollment and are sent together with the session
        // token.
        requestObj.message.pkoi = enrollmentData.getPkoi();
        requestObj.message.pkoid = enrollmentData.getPkoid();
        requestObj.message.token = sessionToken;
        AnchorWebMessage<SessionHandleResponse> respObj = new AnchorWebMessage<SessionHandleWebMessage.SessionHandleResponse>();
        respObj.message = new SessionHandleResponse();
        respObj = requestObj.execute(BaseWebMessage.FORMAT, enrollmentData.getAnchorUrl(), respObj, timeout);

        if (null != respObj && null != respObj.message)
        {
            // An empty or invalid handle gives null, the same as no response at all. Unlike the
            // no-response case, this path logs nothing.
            if (StringUtils.isValid(respObj.message.handle))
            {
                result = respObj.message.handle;
            }
        }
        else
        {
            ApLog.e("Error while getting Handle");
        }

        return result;
    }

    /*******************************************************************
     * Request classes.
     *******************************************************************/
    @XmlRoot("Message")
    @XmlSerializable
    public static class SessionHandleRequest extends BaseWebMessage
    {
        @XmlElement("PKOI")
        @SerializedName("PKOI")
        public int pkoi;

        @XmlElement("PKOID")
        @SerializedName("PKOID")
        public int pkoid;

        @XmlElement("Token")
        @SerializedName("Token")
        public byte[] token = null;

        @Override
        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<SessionHandleRequest>>()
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
    public static class SessionHandleResponse extends BaseWebMessage
    {

        /**
         * The default "" means an absent Handle element still fails the validity check above,
         * instead of being null.
         */
        @XmlElement("Handle")
        @SerializedName("Handle")
        public String handle = "";

        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<SessionHandleResponse>>()
            {
            }.getType();
        }

        public String getUrlPath()
        {
            return URL;
        }
    }
}
