/*
 * Unenrolls a device from its anchor server: unenroll fetches a session token for the given
 * EnrollmentData through SessionTokenWebMessage and posts it as an UnenrollRequest inside an
 * AnchorWebMessage to the anchor's UnEnroll path.
 */
package com.lannotia.enrollment.enroll.messages;

import android.content.Context;

import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.enrollment.AnchorWebMessage;
import com.lannotia.enrollment.BaseWebMessage;
import com.lannotia.enrollment.mgmt.messages.SessionTokenWebMessage;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UnenrollWebMessage {

	public final static String URL = "/enrollment/UnEnroll";

	@XmlRoot(value = "Message")
	@XmlSerializable
	public static class UnenrollRequest extends BaseWebMessage {
		@XmlElement(value = "Token")
		@SerializedName("Token")
		public byte[] token = null;

		@Override
		public String getUrlPath() {
			return URL;
		}

		@Override
		public Type getTypeToken() {
			return new TypeToken<AnchorWebMessage<UnenrollRequest>>() {
			}.getType();
		}

	}

	public static void unenroll(final Context context,
			EnrollmentData enrollmentData,int webTimeout) throws WebException {
			try {
				// The token fetch comes first, so a failure there means no request is sent.
				AnchorWebMessage<UnenrollRequest> request = new AnchorWebMessage<UnenrollRequest>();
				request.message = new UnenrollRequest();
				request.message.token = SessionTokenWebMessage
						.get(context, enrollmentData, webTimeout);

				request.execute(BaseWebMessage.FORMAT,
						enrollmentData.getAnchorUrl(), request, webTimeout);
			} catch (Exception e) {
				// Every exception, from the token fetch or the post, is logged and dropped, so
				// callers get no sign that the server did not unenroll the device.
				ApLog.printStackTrace(e);
			}
	}

}
