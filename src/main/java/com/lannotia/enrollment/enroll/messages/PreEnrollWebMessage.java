/*
 * Finds and verifies the anchor server for a deployment URL, then registers the device there to
 * learn its enrollment id and PIN. preEnroll turns the deployment URL into an anchor URL, may
 * switch the app off when the anchor reports the client unsupported, gets the anchor certificate
 * through VerifyUrlWebMessage, and hands a new EnrollmentData to doDeviceRegistration. That method
 * posts a PreEnrollRequest with device identifiers and a random value. It follows a 302 to another
 * anchor, or parses a 200 answer's anchorUrl into host, PIN and id, calling itself again when
 * these are incomplete.
 */
package com.lannotia.enrollment.enroll.messages;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.lannotia.core.cert.ApCertificate;
import com.lannotia.core.codes.SystemCodes;
import com.lannotia.core.exceptions.CryptoException;
import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.core.utils.CryptoUtils;
import com.lannotia.core.utils.DeviceId;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.core.utils.TelephonyUtils;
import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.enrollment.AnchorResolve;
import com.lannotia.enrollment.AnchorWebMessage;
import com.lannotia.enrollment.BaseWebMessage;
import com.lannotia.enrollment.cert.messages.CertificateWebMessage;
import com.lannotia.enrollment.mgmt.messages.ClientSupportedWebMessage;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PreEnrollWebMessage {

	public final static String URL = "/preenrollment/PreEnroll";

	@XmlRoot(value = "Message")
	@XmlSerializable
	public static class PreEnrollRequest extends BaseWebMessage {
		@XmlElement(value = "PKOI")
		@SerializedName("PKOI")
		public int pkoi;

		@XmlElement(value = "PKOID")
		@SerializedName("PKOID")
		public int pkoid;

		@XmlElement(value = "AlternativeIdentifiers")
		@SerializedName("AlternativeIdentifiers")
		public String alternativeIdentifiers = "";

		@XmlElement(value = "Country")
		@SerializedName("Country")
		public String country = "";

		@XmlElement(value = "CryptoSuite")
		@SerializedName("CryptoSuite")
		public Integer cryptosuite = 2;

		@XmlElement(value = "DeviceIdentifier")
		@SerializedName("DeviceIdentifier")
		public String deviceIdentifier = "";

		@XmlElement(value = "MDN")
		@SerializedName("MDN")
		public String mdn = "";

		@XmlElement(value = "Random")
		@SerializedName("Random")
		public byte[] random = null;

		@Override
		public String getUrlPath() {
			return URL;
		}

		@Override
		public Type getTypeToken() {
			return new TypeToken<AnchorWebMessage<PreEnrollRequest>>() {
			}.getType();
		}

	}

	@XmlRoot(value = "Message")
	@XmlSerializable
	public static class PreEnrollResponse extends BaseWebMessage {

		@XmlElement(value = "AnchorUrl")
		@SerializedName("AnchorUrl")
		public String anchorUrl = "";

		@XmlElement(value = "UrlSignature")
		@SerializedName("UrlSignature")
		public byte[] urlSignature = null;

		@Override
		public String getUrlPath() {
			return URL;
		}

		@Override
		public Type getTypeToken() {
			return new TypeToken<AnchorWebMessage<PreEnrollResponse>>() {
			}.getType();
		}

		/**
		 * Rebuilds the signed data as random, the UTF-8 anchorUrl, then random again, and checks
		 * urlSignature over it with the certificate; a 32-byte random and a 20-byte URL give an
		 * 84-byte buffer. Any exception yields false instead of propagating.
		 */
		public boolean verifySignature(X509Certificate certificate,
				byte[] random) {
			try {
				byte[] byteData = anchorUrl
						.getBytes("UTF-8");
				byte[] encodedData = new byte[random.length + byteData.length
						+ random.length];
				System.arraycopy(random, 0, encodedData, 0, random.length);
				System.arraycopy(byteData, 0, encodedData, random.length,
						byteData.length);
				System.arraycopy(random, 0, encodedData, random.length
						+ byteData.length, random.length);
				return CryptoUtils.verifySignature(certificate, encodedData,
						urlSignature);
			} catch (CryptoException e) {
				ApLog.printStackTrace(e);
			} catch (Exception e) {
				ApLog.printStackTrace(e);
			}
			return false;
		}
	}

	public static EnrollmentData preEnroll(Context context,
			String deploymentUrl, int webTimeout, String mailId,
			boolean _failOver) throws WebException {
		EnrollmentData resp = null;
		if (!StringUtils.isValid(deploymentUrl)) {
			ApLog.f("The Deployment Url is invalid!! Either null or empty");
			return null;
		}

		// A deployment URL with a path is a short link: its scheme and authority form the
		// resolver's base, and its first path segment is the domain sent for resolution. Without a
		// path the URL itself is the anchor and its host is the domain.
		String anchorUrl = deploymentUrl;
		String domain = null;
		Uri coreDeploy = Uri.parse(deploymentUrl);
		if (coreDeploy.getPathSegments() != null
				&& coreDeploy.getPathSegments().size() > 0) {
			String homeUrl = null;
			Uri.Builder builder = new Uri.Builder();
			builder.scheme(coreDeploy.getScheme());
			builder.encodedAuthority(coreDeploy.getEncodedAuthority());
			homeUrl = builder.build().toString();
			domain = coreDeploy.getPathSegments().get(0);
			anchorUrl = resolveAnchor(homeUrl, domain, webTimeout);
		} else {
			domain = coreDeploy.getHost();
		}

		if (StringUtils.isValid(anchorUrl)) {
			ApLog.e("Anchor:", anchorUrl);
		} else {
			ApLog.d("Can't find anchor url");
			return resp;
		}

		// Runs before certificate verification; on a non-failover run where the anchor reports the
		// client unsupported, this disables the app's own package, and pre-enrollment still
		// continues below.
		checkClientSupported(context,_failOver,anchorUrl,webTimeout);
		ApCertificate apCert = VerifyUrlWebMessage.verify(context, anchorUrl,
				webTimeout, _failOver);

		if (apCert == null) {
			ApLog.e("Verifying URL failed or Certificate retrieval failed");
			return resp;
		}

		resp = new EnrollmentData(anchorUrl, domain, deploymentUrl);
		resp.setPkoi(apCert.getPkoi());
		resp.setPkoid(apCert.getPkoid());
		resp = doDeviceRegistration(context, resp, webTimeout, apCert, mailId,
				_failOver);

		return resp;
	}
	
	/**
	 * Failover runs skip the server check entirely; a WebException from the check is printed and
	 * swallowed, leaving the app enabled.
	 */
	public static void checkClientSupported(final Context context, final boolean _failOver, final String anchorUrl, final int webTimeout) {
		try {
			if(false == _failOver && ClientSupportedWebMessage.get(context, anchorUrl, webTimeout) == false){
				PackageManager pm = context.getPackageManager();
				pm.setApplicationEnabledSetting(context.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
			}
		} catch (WebException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the resolver at url about tinyId and returns the text after the first "anchor:" in the
	 * answer, so "anchor:X" gives "X"; a missing, empty or unmarked answer gives null.
	 */
	public static String resolveAnchor(String url, String tinyId, int webTimeout) {
		AnchorResolve.AnchorResolveRequest request = new AnchorResolve.AnchorResolveRequest();
		request.domain = tinyId;
		AnchorResolve.AnchorResolveResponse response = request.execute(url, webTimeout);
		if (response == null || response.anchor == null
				|| response.anchor.isEmpty()) {
			ApLog.e("Tiny Url Resolve failed");
			return null;
		}

		String anchor = null;
		int index = response.anchor.indexOf("anchor:");
		if (index < 0) {
			ApLog.e("Unsupported Result ", response.anchor);
		} else {
			anchor = response.anchor.substring(index + "anchor:".length());
		}
		return anchor;
	}

	/**
	 * Returns the filled EnrollmentData once a 200 answer yields an id and PIN with a valid
	 * signature, or null on failure; redirects and incomplete answers re-enter this method with
	 * the updated anchor and certificate.
	 */
	private static EnrollmentData doDeviceRegistration(Context context,
			EnrollmentData enrollData, int webTimeout, ApCertificate apCert,
			String mailId, boolean _failOver) throws WebException {
		X509Certificate cert = null;
		try {
			cert = apCert.getCert();
		} catch (CertificateException e) {
			ApLog.printStackTrace(e);
		}

		// The certificate is needed later to verify the URL signature, so registration stops here
		// rather than sending a request whose answer it could not check.
		if (cert == null) {
			ApLog.e("Certificate retrieval failed, Null X.509Certificate",
					apCert.toString());
			return null;
		}

		AnchorWebMessage<PreEnrollRequest> message = new AnchorWebMessage<PreEnrollRequest>();
		message.message = new PreEnrollRequest();
		message.message.pkoi = enrollData.getPkoi();
		message.message.pkoid = enrollData.getPkoid();
		message.message.random = SecureRandom.getSeed(32);
		message.message.country = TelephonyUtils.getCountryCode(context);
		message.message.deviceIdentifier = DeviceId.getUniqueDeviceId(context);
		// alternativeIdentifiers starts empty and grows as "mdn:<number>", then ";email:<address>"
		// when a mail id is given or found from a work profile.
		message.message.alternativeIdentifiers += "mdn:"
				+ TelephonyUtils.getMDN(context);
		if (StringUtils.isValid(mailId)) {
			message.message.alternativeIdentifiers += ";email:" + mailId;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& AppUtils.checkAccountsPrivileged(context)) {
			// Without a mail id, on Lollipop or later with account privileges, the active device
			// admins are searched for a profile owner; the loop stops at the first one found, and
			// its work profile account becomes the mail id.
			try {
				DevicePolicyManager dpm = (DevicePolicyManager) context
						.getSystemService(Context.DEVICE_POLICY_SERVICE);
				if (dpm.getActiveAdmins() != null
						&& dpm.getActiveAdmins().size() > 0) {
					String mdmPackage = null;
					String devicePackage = null;
					boolean isProfile = false;
					boolean isDevice = false;
					for (ComponentName component : dpm.getActiveAdmins()) {
						mdmPackage = component.getPackageName();
						isProfile = dpm.isProfileOwnerApp(mdmPackage);
						if (isProfile) {
							break;
						}
						isDevice = dpm.isDeviceOwnerApp(mdmPackage);
						if (isDevice) {
							devicePackage = mdmPackage;
						}
					}
					if (isProfile) {
						// Managed profile: use the work profile account
						mailId = AppUtils.getInstance(context).getWorkProfileAccount();
					} else if (isDevice) {

						ApLog.e("This is device owner profile. Owner is ",
								devicePackage);
					} else {
						ApLog.e("No owner set up");
					}
					if (mailId != null)
						message.message.alternativeIdentifiers += ";email:"
								+ mailId;
				}
			} catch (Exception e) {
				// Failures in the admin lookup are only logged; the request is still sent with the
				// identifiers built so far.
				ApLog.printStackTrace(e);
			}
		} else {
			ApLog.d("No Mail excists ");
		}

		message.message.mdn = TelephonyUtils.getMDN(context);

		AnchorWebMessage<PreEnrollResponse> response = new AnchorWebMessage<PreEnrollResponse>();
		response.message = new PreEnrollResponse();
		response = message.execute(BaseWebMessage.FORMAT,
				enrollData.getAnchorUrl(), response, webTimeout);
		if (response == null || response.message == null) {
			ApLog.e("PreEnroll failed");
			return null;
		}

		// 302 means the device belongs to another anchor: that anchor's certificate replaces the
		// old one, and a failover run returns the updated data instead of registering again.
		short status = SystemCodes.getCode(response.statusCode);
		if (status == 302) {
			enrollData.setAnchorUrl(response.message.anchorUrl);
			apCert = VerifyUrlWebMessage.verify(context,
					response.message.anchorUrl, webTimeout, _failOver);
			if (apCert == null) {
				ApLog.e("Certificate retrieval failed, in SC_MOVED_TEMPORARILY flow");
				return null;
			}
			enrollData.setPkoi(apCert.getPkoi());
			enrollData.setPkoid(apCert.getPkoid());
			if (_failOver) {
				return enrollData;
			} else {
				return doDeviceRegistration(context, enrollData, webTimeout,
						apCert, mailId, _failOver);
			}

		} else if (status == 200) {
			String pattern = "((\\w*)\\://([a-zA-Z0-9\\-\\.]+\\.[a-zA-Z0-9]{2,3})(:?([0-9]*))*)?/?([a-zA-Z0-9=\\-]*)?/?([a-zA-Z0-9=\\-]*)";
			if (Pattern.matches(pattern, response.message.anchorUrl)) {
				Pattern r = Pattern.compile(pattern);
				Matcher m = r.matcher(response.message.anchorUrl);
				if (m.matches()) {
					String identifier = m.group(7);
					String pin = m.group(6);
					String anchorUrl = m.group(1);

					// A different host in the answer means a new anchor, so its certificate is
					// fetched and the stored tiny URL cleared; for the same anchor the certificate
					// passed in is kept.
					if (!enrollData.getAnchorUrl().equalsIgnoreCase(anchorUrl)) {
						enrollData.setTinyUrl("");
						apCert = CertificateWebMessage.getCertificate(context,
								anchorUrl, 1, webTimeout, _failOver);
					}

					if (apCert != null) {
						enrollData.setAnchorUrl(anchorUrl);
						enrollData.setId(identifier);
						enrollData.setPin(pin);
						enrollData.setPkoid(apCert.getPkoid());
						enrollData.setPkoi(apCert.getPkoi());
						// Identifiers are saved as the device id, a semicolon, then the
						// alternative identifiers sent in this request.
						enrollData.setIdentifiers(message.message.deviceIdentifier
								+ ";"
								+ message.message.alternativeIdentifiers);
						// Only an answer with both id and PIN is signature-checked against this
						// request's random, and a failed check returns null; an answer missing
						// either value starts another registration round with the new anchor and
						// certificate.
						if (StringUtils.isValid(enrollData.getId())
								&& StringUtils.isValid(enrollData.getPin())) {
							boolean verify = response.message.verifySignature(cert,
									message.message.random);
							if (!verify) {
								ApLog.e("verify signature failed", response.message.anchorUrl);
								enrollData = null;
							}
							return enrollData;
						} else {
							return doDeviceRegistration(context, enrollData,
									webTimeout, apCert, mailId, _failOver);
						}
					} else {
						ApLog.e("certificate is not available to do pre-enroll",
								response.message.anchorUrl);
						return null;
					}
				} else {
					ApLog.e("Unsupported Pattern: ", response.message.anchorUrl);
					return null;
				}
			} else {
				ApLog.e("pre-enroll response anchor url is not supported pattern ",
						response.message.anchorUrl);
				return null;
			}
		}
		// Any status other than 302 or 200 ends registration with null.
		return null;
	}

}
