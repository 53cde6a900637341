/*
 * Sends an unenroll request to an anchor server by hand: unenroll fetches a session token for the
 * given EnrollmentData, serializes the whole AnchorWebMessage wrapper with Gson, and posts the
 * JSON to the anchor URL joined with the UnEnroll path.
 */
package com.lannotia.enrollment.enroll.messages;

import android.content.Context;

import com.lannotia.core.exceptions.InvalidEnrollmentException;
import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.utils.WebUtils;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.enrollment.AnchorWebMessage;
import com.lannotia.enrollment.BaseWebMessage;
import com.lannotia.enrollment.mgmt.messages.SessionTokenWebMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UnrollWebMessage {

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
			final EnrollmentData enrollmentData, final int webTimeout) throws WebException {
		AnchorWebMessage<UnenrollRequest> request = new AnchorWebMessage<UnenrollRequest>();
		request.message = new UnenrollRequest();
		try {
			request.message.token = SessionTokenWebMessage
					.get(context, enrollmentData, webTimeout);
		} catch (InvalidEnrollmentException e) {
			// An InvalidEnrollmentException from the token fetch ends the call quietly with
			// nothing sent; other exceptions from the fetch propagate to the caller.
			return;
		}

		Gson gson = new GsonBuilder().create();

		String strJson = gson.toJson(request);
		if (strJson == null) {
			ApLog.e("Error while converting  request to Json");
		} else {
			// The target is the anchor URL followed directly by the UnEnroll path, and the result
			// of the post is not read.
			WebUtils.postJson(enrollmentData.getAnchorUrl() + URL, strJson,
					webTimeout);
		}
	}

}
