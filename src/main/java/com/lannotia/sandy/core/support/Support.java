/*
 * Groups the support features behind ISupport. The constructor builds one Bulletins, one Chat and
 * one Ticketing from the same context, and the getters return those same instances each time.
 * getRemoteControlUrl checks that an auth token and then a device UUID are present before asking
 * AnchorChannel for a remote control URL. A missing token or UUID is reported as HTTP 500 with an
 * explanatory message in the value.
 */
package com.lannotia.sandy.core.support;

import android.content.Context;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.sandy.core.accounts.UserAttributes;
import com.lannotia.sandy.core.anchor.AnchorChannel;
import com.lannotia.sandy.sandbag.HttpResult;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.sandy.sandbag.support.IBulletins;
import com.lannotia.sandy.sandbag.support.IChat;
import com.lannotia.sandy.sandbag.support.ISupport;
import com.lannotia.sandy.sandbag.support.ITicketing;

import java.net.HttpURLConnection;

public class Support implements ISupport {

	Context context = null;
	private IBulletins bulletins;
	private IChat chat;
	private ITicketing ticketing;

	public Support(Context context) {

		this.context = context;
		// Each part fetches UserAttributes with this context.
		bulletins = new Bulletins(context);
		chat = new Chat(context);
		ticketing = new Ticketing(context);

	}

	@Override
	public IBulletins getBulletins() {

		return bulletins;
	}

	@Override
	public IChat getChat() {
		return chat;
	}

	@Override
	public ITicketing getTicketing() {

		return ticketing;
	}

	@Override
	public HttpResult<string> getRemoteControlUrl(IEnrollment enrollment) {

		// Starts as 200 with an empty string wrapper, so result.value is always an object that the
		// branches below can fill.
		HttpResult<string> result = new HttpResult<string>(HttpURLConnection.HTTP_OK, new string());
		
		// Check for user validation before making network calls
		string token = UserAttributes.getInstance(context).getAuthToken();
		if (token != null && StringUtils.isValid(token.value)) {
			// Reached only with a valid token, so the enrollment is queried only after the token
			// check passes.
			string uuid = enrollment.getDeviceUUID();
			if (uuid != null && StringUtils.isValid(uuid.value)) {
				try {
					Reference<String> rcUrl = new Reference<String>();

					// The HTTP status comes from AnchorChannel; the URL text is whatever it placed
					// in the reference, which may be null.
					result.httpStatus = AnchorChannel.getRemotecontrolUrl(token.value, uuid.value, rcUrl);
					result.value.value = rcUrl.get();
				} catch (Exception e) {
					// If the call throws before returning, the result is 500 with an empty
					// value.
					ApLog.printStackTrace(e);
					result.httpStatus = HttpURLConnection.HTTP_INTERNAL_ERROR;
				}
			} else {
				// The message text goes in the same field that carries the URL on success, so
				// callers must check httpStatus before using it.
				result.httpStatus = HttpURLConnection.HTTP_INTERNAL_ERROR;
				result.value.value = "The Device registration is not available";
			}
		} else {
			result.httpStatus = HttpURLConnection.HTTP_INTERNAL_ERROR;
			result.value.value = "Authorization token is not available";
		}

		return result;
	}

}
