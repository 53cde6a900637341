/*
 * Builds the FEATURE_CAPABILITY message pair: an empty request and a response whose only payload
 * is a Unicode string holding an XML document. The XML is produced by XmlSerializer from
 * FeatureCapabilityData, using the Xml annotations on it and on the nested Device and OS types.
 * Device and OS fill their fields from Android Build values, and the caller supplies the case
 * list, MDN and IMEI. If serialization fails, the stack trace is logged and the response falls
 * back to an empty string. There is no post message for this class.
 */
package com.lannotia.diagnostics.messages.bearer;

import android.content.Context;
import com.lannotia.diagnostics.DiagnosticsClassID;
import android.os.Build;

import com.lannotia.core.exceptions.SerializationException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.xml.XmlSerializer;
import com.lannotia.core.xml.annotations.XmlAttribute;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.messages.bearer.BearerMessages;
import com.lannotia.messages.bearer.BearerPostMessage;
import com.lannotia.messages.bearer.BearerRequestMessage;
import com.lannotia.messages.bearer.BearerResponseMessage;
import com.lannotia.messages.datatype.STRING_UNICODE;

import java.util.ArrayList;

public final class FeatureCapability extends BearerMessages
{
    @Override
    public BearerRequestMessage createReq()
    {
        return new FeatureCapabilityRequest();
    }

    @Override
    public BearerResponseMessage createResp(BearerRequestMessage requestMessage)
    {
        // The cast requires the request to be a FeatureCapabilityRequest.
        return new FeatureCapabilityResponse((FeatureCapabilityRequest) requestMessage);
    }

    @Override
    public BearerPostMessage createPost()
    {
        return null;
    }

    @XmlSerializable
    public static class Device
    {
        // Manufacturer of the Device
        public final @XmlElement(value = "manufacturer")
        String manufacturer;
        // Model of the Device
        public final @XmlElement(value = "model")
        String model;
        // IMEI of the device if possible
        public @XmlElement(value = "imei")
        String imei;
        // MDN of the device if possible
        public @XmlElement(value = "mdn")
        String mdn;

        /**
         * Manufacturer and model are read from Build when the object is created. IMEI and MDN
         * start empty until setValues overwrites them.
         */
        public Device()
        {
            manufacturer = Build.MANUFACTURER;
            model = Build.MODEL;
            imei = "";
            mdn = "";
        }
    }

    @XmlSerializable
    public static class OS
    {
        public final @XmlElement(value = "name") String name;
        public final @XmlElement(value = "version") String version;

        /**
         * The OS name is fixed; the version is the platform release string from
         * Build.VERSION.RELEASE.
         */
        public OS()
        {
            name = "Android";
            version = Build.VERSION.RELEASE;
        }
    }

    /**
     * Serializes under the root element "feature-capability", with version written as an attribute
     * rather than as an element.
     */
    @XmlRoot(value = "feature-capability")
    @XmlSerializable
    public static class FeatureCapabilityData
    {
        @XmlAttribute("version")
        public double version = 1.0;

        @XmlElement("service-capability")
        public int serviceCapability = 0;

        @XmlElement(value = "cases-list")
        public String[] cases;

        // Device Information
        @XmlElement(value = "device")
        public Device device;
        @XmlElement(value = "os")
        public OS os;

        /**
         * Starts with an empty cases array rather than null, so the default object serializes an
         * empty list.
         */
        public FeatureCapabilityData()
        {
            device = new Device();
            os = new OS();
            cases = new String[]{};
        }

        /**
         * Replaces the cases array with a new one sized to the list and filled by toArray.
         * casesList must be non-null, or size() throws. Device MDN and IMEI are overwritten as
         * given, including null.
         */
        public void setValues(Context context, ArrayList<String> casesList, String deviceMDN, String deviceIMEI)
        {
            device.mdn = deviceMDN;
            device.imei = deviceIMEI;
            cases = new String[casesList.size()];
            cases = casesList.toArray(cases);
        }

    }

    public static final class FeatureCapabilityResponse extends BearerResponseMessage
    {
        private STRING_UNICODE capabilityList = new STRING_UNICODE();

        public String getCapabilityList()
        {
            return capabilityList.getData();
        }

        /**
         * Builds a fresh data object on every call and replaces the previous string, so repeated
         * calls do not accumulate cases.
         */
        public void setCapabilityList(Context context, ArrayList<String> casesList, String deviceMDN, String deviceIMEI)
        {
            FeatureCapabilityData fcData = new FeatureCapabilityData();
            fcData.setValues(context, casesList, deviceMDN, deviceIMEI);

            try
            {
                capabilityList.setData(new XmlSerializer().serialize(fcData));
            } catch (SerializationException e)
            {
                ApLog.printStackTrace(e);
                capabilityList.setData("");
            }
        }

        public FeatureCapabilityResponse(FeatureCapabilityRequest request)
        {
            super(request);
        }

        /**
         * The response payload is only the encoded capability string.
         */
        @Override
        protected byte[] getBearerResponseMsgBytes()
        {
            return capabilityList.convert();
        }

        @Override
        protected void parseBearerResponseMsg(byte[] msgBytes) throws Exception
        {
            // The whole message body is parsed as that one string.
            capabilityList.parse(msgBytes, 0, msgBytes.length);
        }
    }

    public static final class FeatureCapabilityRequest extends BearerRequestMessage
    {
        public FeatureCapabilityRequest()
        {
            // Sets the class ID directly because this request extends the plain bearer base.
            classID = DiagnosticsClassID.FEATURE_CAPABILITY;
        }

        @Override
        protected byte[] __GetBytes()
        {
            return null;
        }

        /**
         * The request has no fields, so incoming bytes are ignored.
         */
        @Override
        protected void __Parse(byte[] msgBytes) throws Exception
        {

        }
    }
}
