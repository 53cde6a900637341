package com.lannotia.enrollment.updates.messges;

import android.content.Context;

import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.PackageUpdateInfo;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.enrollment.AnchorWebMessage;
import com.lannotia.enrollment.BaseWebMessage;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Asks the anchor whether a newer app package is offered for this client version.
 */
public class CheckUpdateWebMessage
{
    public static final String URL = "/updates/CheckUpdate";

    /**
     * Returns the offer (importance, download url, version, store mode), or null when no usable
     * answer is received.
     */
    public static PackageUpdateInfo checkUpdate(final Context context, final String anchorUrl, final int timeout) throws WebException
    {
        final AnchorWebMessage<CheckUpdateRequest> requestObj = new AnchorWebMessage<CheckUpdateRequest>();
        requestObj.message = new CheckUpdateRequest();
        requestObj.message.clientVersion = AppUtils.getInstance(context).getAppVersionName();
        AnchorWebMessage<CheckUpdateResponse> respObj = new AnchorWebMessage<CheckUpdateResponse>();
        respObj.message = new CheckUpdateResponse();
        respObj = requestObj.execute(BaseWebMessage.FORMAT, anchorUrl, respObj, timeout);

        if (null == respObj || null == respObj.message)
        {
            ApLog.e("Error while checking the package update");
            return null;
        }
        PackageUpdateInfo info = new PackageUpdateInfo();
        info.set(respObj.message.importance, respObj.message.downloadUrl, respObj.message.version,
                respObj.message.storeUrl);
        return info;
    }

    /*******************************************************************
     * Request classes.
     *******************************************************************/
    @XmlRoot("Message")
    @XmlSerializable
    public static class CheckUpdateRequest extends BaseWebMessage
    {
        @XmlElement("ClientVersion")
        @SerializedName("ClientVersion")
        public String clientVersion = "";

        @Override
        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<CheckUpdateRequest>>()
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
    public static class CheckUpdateResponse extends BaseWebMessage
    {
        /**
         * PackageUpdateInfo's IMMEDIATE, LATER or NO_UPDATE.
         */
        @XmlElement("Importance")
        @SerializedName("Importance")
        public int importance = PackageUpdateInfo.NO_UPDATE;

        @XmlElement("DownloadUrl")
        @SerializedName("DownloadUrl")
        public String downloadUrl = "";

        @XmlElement("Version")
        @SerializedName("Version")
        public String version = "";

        @XmlElement("StoreUrl")
        @SerializedName("StoreUrl")
        public boolean storeUrl;

        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<CheckUpdateResponse>>()
            {
            }.getType();
        }

        public String getUrlPath()
        {
            return URL;
        }
    }
}
