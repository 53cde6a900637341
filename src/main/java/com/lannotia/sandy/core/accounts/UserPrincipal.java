package com.lannotia.sandy.core.accounts;

import android.util.Base64;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.sandy.core.anchor.AnchorChannel;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.HttpResult;
import com.lannotia.sandy.sandbag.ISandyContext;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.SResult;
import com.lannotia.sandy.sandbag.SResultStatusCodes;
import com.lannotia.sandy.sandbag.accounts.IUserPrincipal;
import com.lannotia.sandy.sandbag.accounts.TokenResult;
import com.lannotia.sandy.sandbag.accounts.UserAttributesResult;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.string;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.SealedObject;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * The device's user on the hub, through AnchorChannel. The device credential the hub asks for
 * with the user's calls is the enrollment's session token; the user's own token, id and the
 * configs the hub hands out are kept in UserAttributes, where the support calls read them.
 */
public class UserPrincipal implements IUserPrincipal {

	private final ISandyContext sandyContext;
	private final UserAttributes userAttributes;

	public UserPrincipal(ISandyContext sandyContext) {
		this.sandyContext = sandyContext;
		this.userAttributes = UserAttributes.getInstance(sandyContext.getContext());
	}

	/**
	 * A user the hub answered for becomes the device's user; the token is kept only when the hub
	 * accepted the password (the body's status 200), otherwise the previous one is dropped.
	 */
	@Override
	public TokenResult login(string userName, string password) {
		Reference<TokenResult> token = new Reference<TokenResult>();
		try {
			int status = AnchorChannel.login(userName.value, password.value, deviceToken(), token);
			if (token.get() == null)
				return new TokenResult(status, null, 0);
			userAttributes.saveUserId(userName, password);
			userAttributes.setAuthToken(token.get().httpStatus == HttpURLConnection.HTTP_OK ? token.get().value : new string(null));
		}
		catch (Exception e) {
			ApLog.printStackTrace(e);
			return new TokenResult(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0);
		}
		return token.get();
	}

	/**
	 * The key is the Base64 of the raw key, for the algorithm the password was sealed with.
	 */
	@Override
	public TokenResult login(string userName, SealedObject encryptedPassword, string encryptionKey) {
		try {
			String algorithm = encryptedPassword.getAlgorithm().split("/")[0];
			SecretKeySpec key = new SecretKeySpec(Base64.decode(encryptionKey.value, Base64.DEFAULT), algorithm);
			return login(userName, new string((String) encryptedPassword.getObject(key)));
		}
		catch (Exception e) {
			ApLog.printStackTrace(e);
			return new TokenResult(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0);
		}
	}

	/**
	 * The user's token is dropped here; the hub's side is AnchorChannel.logout.
	 */
	@Override
	public HttpResult logout() throws Exception {
		userAttributes.setAuthToken(new string(null));
		return new HttpResult<string>(AnchorChannel.logout(), null);
	}

	/**
	 * The scripts hand in the enrollment's session token: the account asked about is the device's
	 * user, the last one to log in here.
	 */
	@Override
	public HttpResult getAccountStatus(string sessionToken) {
		Reference<String> status = new Reference<String>();
		int httpStatus = AnchorChannel.getAccountStatus(userAttributes.getUserId().value, sessionToken.value, status);
		return new HttpResult<string>(httpStatus, new string(status.get()));
	}

	@Override
	public SResult pinLogin(string pin) {
		String pinKey = userAttributes.getPinkey().value;
		boolean valid = pinKey != null && pin != null && pinKey.equals(pin.value);
		return new SResult(valid ? SResultStatusCodes.Ok : SResultStatusCodes.Error);
	}

	/**
	 * Each object the hub sends is kept as config under its name (the chat host and the password
	 * reset URL are read from there); the result lists the fields of "userAttributes".
	 */
	@Override
	public UserAttributesResult getUserAttributes() {
		HashMap<String, JSONObject> attributes = new HashMap<String, JSONObject>();
		HashMap<String, String> stringAttributes = new HashMap<String, String>();
		DataArray<KeyValuePair> values = new DataArray<KeyValuePair>();
		int status;
		try {
			status = AnchorChannel.getUserAttributes(userAttributes.getAuthToken().value, attributes, stringAttributes);
		}
		catch (Exception e) {
			ApLog.printStackTrace(e);
			return new UserAttributesResult(HttpURLConnection.HTTP_INTERNAL_ERROR, values);
		}
		for (Map.Entry<String, JSONObject> entry : attributes.entrySet())
			userAttributes.saveConfig(entry.getKey(), entry.getValue().toString());
		for (Map.Entry<String, String> entry : stringAttributes.entrySet())
			userAttributes.saveConfig(entry.getKey(), entry.getValue());

		JSONObject user = attributes.get("userAttributes");
		if (user != null) {
			for (Iterator<String> names = user.keys(); names.hasNext();) {
				String name = names.next();
				values.addItem(new KeyValuePair(name, user.optString(name)));
			}
		}
		return new UserAttributesResult(status, values);
	}

	/**
	 * Like getAccountStatus, unlocks the device's user with the session token handed in.
	 */
	@Override
	public HttpResult unlockAccount(string sessionToken) {
		int status = AnchorChannel.unlockAccount(userAttributes.getUserId().value, sessionToken.value);
		return new HttpResult<string>(status, new string());
	}

	@Override
	public string getPasswordResetUrl() {
		return new string(userAttributes.getPasswordResetUrl());
	}

	/**
	 * The enrollment's session token, or null (which AnchorChannel answers with 401) on a device
	 * that is not enrolled.
	 */
	private String deviceToken() {
		IEnrollment enrollment = sandyContext.getEnrollment();
		if (!enrollment.getEnrollStatus().isEnrolled())
			return null;
		string token = enrollment.getSessionToken();
		return token == null ? null : token.value;
	}
}
