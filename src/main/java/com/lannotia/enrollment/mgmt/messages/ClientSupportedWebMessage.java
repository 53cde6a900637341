package com.lannotia.enrollment.mgmt.messages;

import android.content.Context;
import android.os.Build;

import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.enrollment.AnchorWebMessage;
import com.lannotia.enrollment.BaseWebMessage;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Message sent from client to anchor to inform about its details. Full URL used will be anchorUrl
 * + URL
 */
public class ClientSupportedWebMessage
{
    public static final String URL = "/management/IsClientSupported";

    /**
     * Asks the anchor whether this client is supported. Defaults to true if no answer is received.
     *
     * @param anchorUrl - Url to ask this data on
     */
    public static boolean get(final Context context, final String anchorUrl, final int timeout) throws WebException
        {
        // Starts as true, so a missing response or message leaves the client treated as supported.
        // Only an explicit false from the anchor turns it off.
        boolean result = true;
        final BooleanResult boolResult = new BooleanResult();
        final AnchorWebMessage<ClientSupportedRequest> requestObj = new AnchorWebMessage<ClientSupportedWebMessage.ClientSupportedRequest>();
        requestObj.message = new ClientSupportedRequest();
        requestObj.message.device.clientVersion = AppUtils.getInstance(context).getAppVersionName();
        requestObj.message.device.manufacturer = Build.MANUFACTURER;
        requestObj.message.device.model = AppUtils.getDeviceModel();
        // os is always the fixed string "Android". The other fields come from the build and the
        // installed app.
        requestObj.message.device.os = "Android";
        requestObj.message.device.osVersion = Build.VERSION.RELEASE;
        AnchorWebMessage<ClientSupportedResponse> respObj = new AnchorWebMessage<ClientSupportedWebMessage.ClientSupportedResponse>();
        respObj.message = new ClientSupportedResponse();
        // execute returns the response object to use. The returned reference, which may be null,
        // is the one checked below, not the one created above.
        respObj = requestObj.execute(BaseWebMessage.FORMAT, anchorUrl, respObj, timeout);

        if (null != respObj && null != respObj.message)
        {
            result = respObj.message.supported;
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
    public static class ClientSupportedRequest extends BaseWebMessage
    {
        /**
         * Device is sent as a nested Device element. The field is created eagerly so get() can
         * fill it without a null check.
         */
        public static class Device
        {
            @XmlElement("ClientVersion")
            @SerializedName("ClientVersion")
            public String clientVersion;

            @XmlElement("Manufacturer")
            @SerializedName("Manufacturer")
            public String manufacturer;

            @XmlElement("Model")
            @SerializedName("Model")
            public String model;

            @XmlElement("OS")
            @SerializedName("OS")
            public String os;

            @XmlElement("OSVersion")
            @SerializedName("OSVersion")
            public String osVersion;
        }

        @XmlElement("Device")
        @SerializedName("Device")
        public Device device = new Device();

        @Override
        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<ClientSupportedRequest>>()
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
    public static class ClientSupportedResponse extends BaseWebMessage
    {
        /**
         * A primitive boolean, so it is false unless the deserializer sets it from the response.
         */
        @XmlElement("Supported")
        @SerializedName("Supported")
        public boolean supported;

        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<ClientSupportedResponse>>()
            {
            }.getType();
        }

        public String getUrlPath()
        {
            return URL;
        }
    }
}
