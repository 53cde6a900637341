package com.lannotia.enrollment.updates.messges;

import android.content.Context;

import com.lannotia.core.codes.SystemCodes;
import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.BundleUpdateInfo;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.core.utils.WebUtils;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.enrollment.AnchorWebMessage;
import com.lannotia.enrollment.BaseWebMessage;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;

/**
 * Asks the home anchor, with the session token, whether a newer bundle of a type is offered, and
 * downloads it next to the other files as the type's zip (where doUpdate unpacks it).
 */
public class CheckBundleWebMessage
{
    public static final String URL = "/updates/CheckBundle";

    /**
     * Never null: an error answer gives its code (401/403 tell the caller to renew the token), no
     * newer bundle gives UnavailableBundleInfo, a failed post or download ErroredBundleInfo.
     */
    public static BundleUpdateInfo checkUpdate(final Context context, final EnrollmentData enrollmentData, final String version,
                                               final IEnrollment.BundleType bundleType, final byte[] sessionToken, final int timeout) throws WebException
    {
        final AnchorWebMessage<CheckBundleRequest> requestObj = new AnchorWebMessage<CheckBundleRequest>();
        requestObj.message = new CheckBundleRequest();
        requestObj.message.token = sessionToken;
        requestObj.message.bundleType = bundleType.getValue();
        requestObj.message.version = version;
        AnchorWebMessage<CheckBundleResponse> respObj = new AnchorWebMessage<CheckBundleResponse>();
        respObj.message = new CheckBundleResponse();
        respObj = requestObj.execute(BaseWebMessage.FORMAT, enrollmentData.getAnchorUrl(), respObj, timeout);

        if (null == respObj)
        {
            ApLog.e("Error while checking the bundle update");
            return BundleUpdateInfo.ErroredBundleInfo;
        }
        if (null == respObj.message)
        {
            return BundleUpdateInfo.create(SystemCodes.getCode(respObj.statusCode));
        }
        if (!StringUtils.isValid(respObj.message.bundleUrl))
        {
            return BundleUpdateInfo.UnavailableBundleInfo;
        }
        File zip = new File(context.getFilesDir(), bundleType.getBundleZipFile());
        int code = WebUtils.downloadFile(respObj.message.bundleUrl, zip);
        if (code != 200)
        {
            ApLog.e("Bundle download failed:", code);
            return BundleUpdateInfo.ErroredBundleInfo;
        }
        return BundleUpdateInfo.create(zip.getAbsolutePath(), respObj.message.bundleVersion);
    }

    /*******************************************************************
     * Request classes.
     *******************************************************************/
    @XmlRoot("Message")
    @XmlSerializable
    public static class CheckBundleRequest extends BaseWebMessage
    {
        @XmlElement("Token")
        @SerializedName("Token")
        public byte[] token = null;

        @XmlElement("BundleType")
        @SerializedName("BundleType")
        public int bundleType;

        @XmlElement("Version")
        @SerializedName("Version")
        public String version = "";

        @Override
        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<CheckBundleRequest>>()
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
    public static class CheckBundleResponse extends BaseWebMessage
    {
        @XmlElement("BundleUrl")
        @SerializedName("BundleUrl")
        public String bundleUrl = "";

        @XmlElement("BundleVersion")
        @SerializedName("BundleVersion")
        public String bundleVersion = "";

        public Type getTypeToken()
        {
            return new TypeToken<AnchorWebMessage<CheckBundleResponse>>()
            {
            }.getType();
        }

        public String getUrlPath()
        {
            return URL;
        }
    }
}
