package com.lannotia.enrollment.mgmt.messages;

import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.XmlUtils;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.enrollment.AnchorWebMessage;
import com.lannotia.enrollment.BaseWebMessage;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches policies of one type for a locale from the anchor, using the session token.
 */
public class PolicyWebMessage
{

    public static final String URL = "/management/GetPolicy";

    /**
     * Retrieves the policies of the given type from the anchor. Returns null on failure.
     *
     * @param anchorUrl
     * @param timeout
     * @param sessionToken
     * @param policyType
     * @param locale
     */
    public static String[] get(final String anchorUrl, final int timeout, final byte[] sessionToken, final int policyType, final String locale) throws WebException
    {
        final AnchorWebMessage<PolicyRequest> requestObj = new AnchorWebMessage<PolicyRequest>();
        requestObj.message = new PolicyRequest();
        requestObj.message.policyType = policyType;
        requestObj.message.token = sessionToken;
        requestObj.message.locale = locale;
        AnchorWebMessage<PolicyResponse> respObj = new AnchorWebMessage<PolicyWebMessage.PolicyResponse>();
        respObj.message = new PolicyResponse();
        respObj = requestObj.execute(BaseWebMessage.FORMAT, anchorUrl, respObj, timeout);
        // A null result means no usable response. An empty string in slot 0 means the anchor
        // answered without a Policies element.
        String[] result = null;
        if (null != respObj && null != respObj.message)
        {
            result = respObj.message.policies;
        }
        else
        {
            ApLog.d("Error while retrieving the policies:", policyType);
        }

        return result;
    }

    /*******************************************************************
     * Request classes.
     *******************************************************************/
    @XmlRoot("Message")
    @XmlSerializable
    public static class PolicyRequest extends BaseWebMessage
    {
        @XmlElement("PolicyType")
        @SerializedName("PolicyType")
        public Integer policyType;

        @XmlElement("Token")
        @SerializedName("Token")
        public byte[] token = null;

        @XmlElement("Locale")
        @SerializedName("Locale")
        public String locale = "";

        @Override
        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<PolicyRequest>>()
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
    public static class PolicyResponse extends BaseWebMessage
    {
        /**
         * This is a single-element array: deserializeXml puts the whole Policies element into slot
         * 0, so callers get at most one string.
         */
        @XmlElement("Policies")
        @SerializedName("Policies")
        public String[] policies = new String[1];

        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<PolicyResponse>>()
            {
            }.getType();
        }

        public String getUrlPath()
        {
            return URL;
        }

        @Override
        public BaseWebMessage deserializeXml(final Node messageNode)
        {
            // The cast assumes messageNode is an element node; any other node type throws
            // ClassCastException. Only the first Policies element found is used.
            final NodeList poloicesList = ((Element) messageNode).getElementsByTagName("Policies");
            if (poloicesList.getLength() > 0)
            {
                // The element is kept as XML text from XmlUtils.nodeToString rather than being
                // parsed into fields.
                this.policies[0] = XmlUtils.nodeToString(poloicesList.item(0), false, false);
            }
            else
            {
                // A missing element gives "" rather than null, which keeps it distinct from a
                // failed request.
                this.policies[0] = "";
            }

            return this;
        }
    }
}
