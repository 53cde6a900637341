package com.lannotia.enrollment.mgmt.messages;

import android.content.Context;

import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.enrollment.AnchorWebMessage;
import com.lannotia.enrollment.BaseWebMessage;
import com.lannotia.enrollment.EnrollmentDevInfo;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Sends the current device info to the anchor and records in EnrollmentData whether it still needs
 * to be sent.
 */
public class DeviceInfoUpdateWebMessage
{

    public static final String URL = "/management/UpdateDeviceInfoXml";

    /**
     * Sends the current device info to the anchor. Returns true if the anchor
     * accepted it; otherwise the enrollment data is marked as needing an update.
     *
     * @param enrollmentData
     * @param sessionToken
     */
    public static boolean update(final Context context, final EnrollmentData enrollmentData, final int timeout, final byte[] sessionToken) throws WebException
    {
        //Update device info
        final AnchorWebMessage<DeviceInfoUpdateRequest> requestObj = new AnchorWebMessage<DeviceInfoUpdateRequest>();
        requestObj.message = new DeviceInfoUpdateRequest();
        requestObj.message.token = sessionToken;
        //Serialize device info
        requestObj.message.devInfo = EnrollmentDevInfo.getDevInfo(context);
        AnchorWebMessage<DeviceInfoUpdateResponse> respObj = new AnchorWebMessage<DeviceInfoUpdateWebMessage.DeviceInfoUpdateResponse>();
        respObj.message = new DeviceInfoUpdateResponse();
        respObj = requestObj.execute(BaseWebMessage.FORMAT, enrollmentData.getAnchorUrl(), respObj, timeout);

        if (null != respObj && null != respObj.message)
        {
            // Only an explicit Updated=true saves the enrollment data. In every other branch the
            // needs-update flag changes in memory only, and nothing here persists it.
            if (respObj.message.isUpdated)
            {
                // Mark everything updated
                enrollmentData.setNeedsUpdate(false);
                enrollmentData.setDeviceInfo(requestObj.message.devInfo);
                enrollmentData.save(context);
            }
            else
            {
                enrollmentData.setNeedsUpdate(true);
                ApLog.d("Update device info failed in server");
            }
        }
        else
        {
            ApLog.d("Update device info failed");
            enrollmentData.setNeedsUpdate(true);
        }
        // This runs on every path, so the in-memory data always holds the info just sent, whether
        // or not the anchor accepted it.
        enrollmentData.setDeviceInfo(requestObj.message.devInfo);

        // This is true only when the anchor answered Updated=true, because every other branch set
        // needsUpdate to true above.
        return !enrollmentData.isNeedsUpdate();
    }

    /*******************************************************************
     * Request classes.
     *******************************************************************/
    @XmlRoot("Message")
    @XmlSerializable
    public static class DeviceInfoUpdateRequest extends BaseWebMessage
    {

        @XmlElement("DeviceInfo")
        @SerializedName("DeviceInfo")
        public String devInfo = "";

        @XmlElement("Token")
        @SerializedName("Token")
        public byte[] token = null;

        @Override
        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<DeviceInfoUpdateRequest>>()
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
    public static class DeviceInfoUpdateResponse extends BaseWebMessage
    {

        @XmlElement("Updated")
        @SerializedName("Updated")
        public boolean isUpdated;

        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<DeviceInfoUpdateResponse>>()
            {
            }.getType();
        }

        public String getUrlPath()
        {
            return URL;
        }
    }
}
