/*
 * Sends an XML request carrying one URL value to a fixed helper path on a server and reads one URL
 * value back from the XML reply. The nested request class does all the work: execute serializes
 * the request object itself, posts it, and deserializes the reply body into the nested response
 * class. Every failure is logged and turned into a null result instead of an exception.
 */
package com.lannotia.enrollment;

import com.lannotia.core.exceptions.SerializationException;
import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.core.utils.WebUtils;
import com.lannotia.core.xml.XmlSerializer;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;

public class AnchorResolve
{
    /**
     * Appended directly to the base URL passed to execute, so a base of ".../svc" becomes
     * ".../svc/AnchorHelper.ashx".
     */
    private static final String URL_PATH            = "/AnchorHelper.ashx";

    @XmlRoot("AnchorResolveResponse")
    @XmlSerializable
    public static class AnchorResolveResponse
    {
        @XmlElement("anchorURL")
        public String anchor                        = "";
    }

    @XmlRoot("AnchorResolveRequest")
    @XmlSerializable
    public static class AnchorResolveRequest
    {
        @XmlElement("arclURL")
        public String domain                        = "";

        /**
         * Returns null in three cases: the request cannot be serialized, the post or the reply
         * parsing throws, or the reply is null or empty.
         */
        public AnchorResolveResponse execute(String url, int restTimeout)
        {
            AnchorResolveResponse anchorMessage     = null;

            XmlSerializer xmlSerializer             = new XmlSerializer();
            String anchorXml                        = null;

            try {
                anchorXml                           = xmlSerializer.serialize(this);
                ApLog.d(anchorXml);

            } catch (SerializationException e) {
                ApLog.printStackTrace(e);
            }

            // A failed serialization leaves anchorXml null, so no request is sent at all.
            if (anchorXml != null) {

                try {
                    String responseXml = WebUtils.postXml(url + URL_PATH, anchorXml, restTimeout);

                    if (responseXml != null && !responseXml.isEmpty()) {
                        anchorMessage               = (AnchorResolveResponse) xmlSerializer.deserialize(responseXml,
                                AnchorResolveResponse.class);
                    }

                } catch (SerializationException e) {
                    ApLog.printStackTrace(e);

                } catch (WebException e) {
                    ApLog.printStackTrace(e);
                }
            }

            return anchorMessage;
        }

        @Override
        public String toString()
        {
            try {
                XmlSerializer xmlSerializer         = new XmlSerializer();
                String xmlString                    = xmlSerializer.serialize(this);

                // Reports "Empty Value" when StringUtils rejects the serialized text, and
                // "Exception Value" when serialization throws.
                if (StringUtils.isValid(xmlString)) {
                    return xmlString;

                } else {
                    return "Empty Value";
                }

            } catch (SerializationException e) {
                ApLog.printStackTrace(e);
            }

            return "Exception Value";
        }
    }
}
