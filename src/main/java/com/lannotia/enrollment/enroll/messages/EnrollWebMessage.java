/*
 * Runs the enrollment exchange with an anchor server. enroll sends the identity from the given
 * EnrollmentData with a fresh random value and a salted PIN hash inside an AnchorWebMessage. It
 * then checks the returned hash against one computed locally from the same random. On a match, the
 * alternate identifier, key and UUID are written into the EnrollmentData, which is saved as the
 * home enrollment after any earlier one at another anchor is unenrolled.
 */
package com.lannotia.enrollment.enroll.messages;

import android.content.Context;
import android.util.Base64;

import com.lannotia.core.exceptions.CryptoException;
import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.utils.CryptoUtils;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.enrollment.AnchorWebMessage;
import com.lannotia.enrollment.BaseWebMessage;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.SecureRandom;

public class EnrollWebMessage {

	public final static String URL = "/enrollment/Enroll";
	/**
	 * Length of the per-request random value; each enroll call draws 32 fresh bytes, so hashes
	 * from different calls differ even for the same PIN.
	 */
	private final static int SEED_NUM_BYTES = 32;
	
	@XmlRoot(value = "Message")
	@XmlSerializable
	public static class EnrollRequest extends BaseWebMessage {
		@XmlElement(value = "PKOI")
		@SerializedName("PKOI")
		public int pkoi;

		@XmlElement(value = "PKOID")
		@SerializedName("PKOID")
		public int pkoid;

		@XmlElement(value = "Id")
		@SerializedName("Id")
		public String id = "";

		@XmlElement(value = "CryptoSuite")
		@SerializedName("CryptoSuite")
		public Integer cryptosuite = 2;

		@XmlElement(value = "PinHash")
		@SerializedName("PinHash")
		public byte[] pinHash = null;

		@XmlElement(value = "Random")
		@SerializedName("Random")
		public byte[] random = null;

		@Override
		public String getUrlPath() {
			return URL;
		}

		@Override
		public Type getTypeToken() {
			// The anonymous TypeToken subclass keeps the full generic type
			// AnchorWebMessage<EnrollRequest>, which Gson needs to rebuild the wrapper together
			// with its inner message.
			return new TypeToken<AnchorWebMessage<EnrollRequest>>() {
			}.getType();
		}

	}

	@XmlRoot(value = "Message")
	@XmlSerializable
	public static class EnrollResponse extends BaseWebMessage {

		@XmlElement(value = "AlternateIdentifier")
		@SerializedName("AlternateIdentifier")
		public String alternateIdentifier = "";

		@XmlElement(value = "Uuid")
		@SerializedName("Uuid")
		public String uuid = "";

		@XmlElement(value = "Key")
		@SerializedName("Key")
		public byte[] key = null;

		@XmlElement(value = "Hash")
		@SerializedName("Hash")
		public byte[] hash = null;

		@Override
		public String getUrlPath() {
			return URL;
		}

		@Override
		public Type getTypeToken() {
			return new TypeToken<AnchorWebMessage<EnrollResponse>>() {
			}.getType();
		}

	}

	public static EnrollmentData enroll(Context context, int webTimeout,
			EnrollmentData enrollmentData) throws CryptoException,
			WebException {

		AnchorWebMessage<EnrollRequest> message = new AnchorWebMessage<EnrollRequest>();
		message.message = new EnrollRequest();
		message.message.pkoi = enrollmentData.getPkoi();
		message.message.pkoid = enrollmentData.getPkoid();
		message.message.id = enrollmentData.getId();
		message.message.random = SecureRandom.getSeed(SEED_NUM_BYTES);
		message.message.pinHash = CryptoUtils.getHash(
				enrollmentData.getPin().getBytes(), message.message.random);
		// The server's answer must equal the hash of PIN followed by id under the same random; the
		// PIN itself is never sent, only its salted hash, and getBytes() uses the platform default
		// charset for both.
		byte[] computedHash = CryptoUtils.getHash((enrollmentData.getPin() + enrollmentData.getId()).getBytes(), message.message.random);

		AnchorWebMessage<EnrollResponse> response = new AnchorWebMessage<EnrollResponse>();
		response.message = new EnrollResponse();
		response = message.execute(BaseWebMessage.FORMAT,
				enrollmentData.getAnchorUrl(), response,
				webTimeout);

		if (response == null || response.message == null) {
			ApLog.e("Hash verify failed in the enrollment response");
			return null;
		}

		// A mismatch returns null before any field of enrollmentData is changed or saved.
		if (!CryptoUtils.compareHash(response.message.hash, computedHash)) {
			ApLog.e("Hash verify failed in the enrollment response");
			return null;
		}
		enrollmentData.addIdentifer("altId:" + response.message.alternateIdentifier);
        // Base64.DEFAULT output wraps long lines and ends with a newline, so the stored key string
        // contains those line breaks.
        enrollmentData.setKey(Base64.encodeToString(response.message.key, Base64.DEFAULT));
		enrollmentData.setUuid(response.message.uuid);
		EnrollmentData oldData = EnrollmentData.getHomeEnrollment(context);
		
		// Only an older home enrollment at a different anchor, compared without case, is
		// unenrolled and removed before saving; UnenrollWebMessage.unenroll logs its failures
		// instead of throwing, so removal goes ahead even if the server call fails.
		if (oldData != null && !oldData.getAnchorUrl().equalsIgnoreCase(
				enrollmentData.getAnchorUrl())) {
			UnenrollWebMessage.unenroll(context, oldData, webTimeout);
			oldData.remove(context);
		}
		enrollmentData.save(context);
		return enrollmentData;
	}
}
