/*
 * Fetches a certificate from the server, verifies it against bundled root and intermediate
 * certificates, and wraps it in an ApCertificate. getCertificate wraps a CertificateRequest
 * carrying the chosen format in an AnchorWebMessage and executes it. It reads the returned
 * CertificateResponse, which holds the raw certificate bytes and two ids. Format 0 is checked with
 * verifyCert and format 1 with verifyCertChain; any other format yields null. Format 1 also writes
 * each received byte array to a numbered file in app-private storage, using a counter kept across
 * calls.
 */
package com.lannotia.enrollment.cert.messages;

import android.content.Context;

import com.lannotia.core.cert.ApCertificate;
import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.CertUtils;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.enrollment.AnchorWebMessage;
import com.lannotia.enrollment.BaseWebMessage;
import com.lannotia.enrollment.R;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.security.cert.X509Certificate;

public class CertificateWebMessage {
	public static final String URL = "/pki/GetCert";
	@XmlRoot("Message")
	@XmlSerializable
	public static class CertificateRequest extends BaseWebMessage {
		/**
		 * Format sent to the server; getCertificate verifies format 0 as a single certificate and
		 * format 1 as a chain.
		 */
		@XmlElement("Format")
		@SerializedName("Format")
		public int format = 1; // default to 1

		public CertificateRequest() {
		}

		private CertificateRequest(int format) {
			this.format = format;
		}

		@Override
		public Type getTypeToken() {
			// The anonymous TypeToken subclass keeps the full generic type, including the wrapped
			// message class, which erasure would otherwise drop.
			return new TypeToken<AnchorWebMessage<CertificateRequest>>() {
			}.getType();
		}

		@Override
		public String getUrlPath() {
			return URL;
		}
	}

	@XmlRoot("Message")
	@XmlSerializable
	public static class CertificateResponse extends BaseWebMessage {
		/**
		 * Raw certificate bytes, used unchanged both for the saved file and as input to
		 * verification.
		 */
		@XmlElement("Certificate")
		@SerializedName("Certificate")
		public byte[] certificate = null;

		@XmlElement("PKOID")
		@SerializedName("PKOID")
		public int pkoid;

		@XmlElement("PKOI")
		@SerializedName("PKOI")
		public int pkoi;

		public CertificateResponse() {

		}

		@Override
		public String toString() {
			return String.format("Cert %s , pkoid %d, pkoi %d ",
					StringUtils.toHexString(certificate), pkoid, pkoi);
		}

		@Override
		public Type getTypeToken() {
			return new TypeToken<AnchorWebMessage<CertificateResponse>>() {
			}.getType();
		}

		@Override
		public String getUrlPath() {
			return URL;
		}
	}

	/**
	 * Numbers the saved certificate files; being static, it keeps growing across calls and only
	 * advances after a file write succeeds.
	 */
	private static int count = 0; 
	public static ApCertificate getCertificate(final Context context,
			String url, int format, int timeout, boolean inmemory)
			throws WebException {
		AnchorWebMessage<CertificateRequest> request = new AnchorWebMessage<CertificateRequest>();
		request.message = new CertificateRequest(format);
		AnchorWebMessage<CertificateResponse> response = new AnchorWebMessage<CertificateResponse>();
		response.message = new CertificateResponse();
		ApCertificate cert = null;
		// The response passed in only supplies the expected type; the returned object replaces it
		// and may be null.
		response = request.execute(BaseWebMessage.FORMAT, url,
				response, timeout);
		if (response == null || response.message == null) {
			ApLog.e("Failed to get Certificate");
			return null;
		}
		try {
			X509Certificate x509cert = null;
			// A null certificate field makes this constructor throw, which the outer catch turns
			// into a null result.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					response.message.certificate);
			if (format == 0) {
				x509cert = CertUtils.verifyCert(context, inputStream,
						R.raw.root, R.raw.intermediate);
			} else if (format == 1) {
				try {
					// Keep a copy of each received certificate in app storage
					ApLog.d(String.format("Cert-%d.cer PKOID:%d PKOI:%d", count, response.message.pkoid, response.message.pkoi));
					FileOutputStream outputStream = context.openFileOutput(
							String.format("Cert-%d.cer", count),
							Context.MODE_PRIVATE);
					try {
						outputStream.write(response.message.certificate);
					} finally {
						outputStream.close();
					}
					count++;
				}catch (Exception e) {
					ApLog.printStackTrace(e);
				}
				
				// The write above used the byte array, not this stream, so verification still
				// reads from its start.
				x509cert = CertUtils.verifyCertChain(context, inputStream,
						R.raw.root, R.raw.intermediate);
			} else {
				return null;
			}
			if (x509cert != null) {
				cert = new ApCertificate();
				// The ids are applied only after verification returned a certificate; a null
				// result leaves cert null.
				cert.setCertId(response.message.pkoid, response.message.pkoi);
				cert.setCert(x509cert);
				// With inmemory true the certificate is only returned, never stored.
				if (!inmemory)
					cert.save(context);
			}
		} catch (Exception e) {
			ApLog.printStackTrace(e);
			cert = null;
		}
		return cert;
	}
}
