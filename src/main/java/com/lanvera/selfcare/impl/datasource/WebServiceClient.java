/*
 * Sends HTTP requests to a web service whose base URL, instance id, extra query parameters and
 * credentials come from a classpath properties file that is read once and cached. The fetch
 * methods build a URL with buildUrl, issue a GET through fetchStream and pass the response stream
 * to a parse method inherited from AbstractDataSource. sendFeedback builds a usageDetails URL and
 * sends it as a POST. Each request sends HTTP credentials when the decoded password is non-blank,
 * and otherwise adds a ciq_username query parameter. updateConfig merges new settings over the
 * cached ones, and later requests use the merged values.
 */
package com.lanvera.selfcare.impl.datasource;

import android.net.Uri;

import com.lanvera.selfcare.api.AlertFeedback;
import com.lanvera.selfcare.impl.util.CredentialCodec;
import com.lanvera.selfcare.impl.datasource.model.AlertsResponse;
import com.lanvera.selfcare.impl.datasource.model.SummaryResponse;
import com.lanvera.selfcare.impl.datasource.model.UsageDetailList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParserException;

public final class WebServiceClient extends AbstractDataSource {

	private static final String CONFIG_PATH = "config/ws.properties";
	private static final String CONNECT_URL = "ws.connect.url";
	private static final String INSTANCE_ID = "ws.instanceid";

	/**
	 * Operation names; buildUrl appends each one as the path segment after the connect URL.
	 */
	private static final String META_DATA = "metaData";
	private static final String SUMMARY_DATA = "summaryData";
	private static final String ALERTS = "alerts";
	private static final String USAGE_DETAILS = "usageDetails";

	/**
	 * Key of an optional query string that buildUrl appends verbatim to every request when it is
	 * not blank.
	 */
	private static final String PARAMS = "ws.params";

	private static final String USERNAME = "ws.username";
	private static final String PASSWORD = "ws.password";
	
	/**
	 * Null until the first loadProperties call, then the cached settings that every method reads;
	 * updateConfig replaces it with a merged copy.
	 */
	private Properties properties;
	private CredentialCodec codec = new CredentialCodec();
	private String appId; 

	
	public WebServiceClient(String appId) {
		super(); 
		this.appId = appId;
	}
	
	@Override
	public AlertsResponse fetchMetaData() throws IOException, XmlPullParserException {

		// Metadata takes no parameters, so the URL ends with a bare "&" after sender.appId.
		String requestUrl = buildUrl(META_DATA, "");
		InputStream in = fetchStream(requestUrl);
		return parseMetaData(in);
	}

	@Override
	public SummaryResponse fetchSummaryData(String id, String deviceId) throws IOException, XmlPullParserException {

		String requestUrl = buildUrl(SUMMARY_DATA + "/" + id, deviceParam(deviceId));
		InputStream in = fetchStream(requestUrl);
		return parseSummaryData(in);
	}

	@Override
	public UsageDetailList fetchAlerts(String deviceId, boolean isReturnUntriggered) {

		try {
			// With deviceId d1 and true, the query tail is
			// keyIds=deviceId&keyVals=d1&option.names=returnUntriggered&option.values=true.
			String requestUrl = buildUrl(ALERTS, deviceParam(deviceId) + "&" + optionParam("returnUntriggered", (isReturnUntriggered ? "true" : "false")));
			InputStream in = fetchStream(requestUrl);
			return parseAlertsResponse(in);
		} catch (Exception e) {
			throw new RuntimeException("Server error accessing alerts data", e);
		}
		
	}

	@SuppressWarnings("deprecation")
	private InputStream fetchStream(String requestUrl) throws IOException {
	 
		DefaultHttpClient httpClient = new DefaultHttpClient();
		 
		String connectUrl = getSetting(CONNECT_URL);
		
		URL urlOnly = new URL(connectUrl);
		
		// This decoded copy serves only the blank-password test; the credentials below pass the
		// stored values through the codec again.
		Properties props = getDecodedSettings();
		String password = props.getProperty(PASSWORD);
		 
		// Credentials go to the client when a password is configured, otherwise the username is sent in the query
		if (password!=null && !password.trim().isEmpty()) {
			 	// getPort() gives -1 when the connect URL names no port, and AuthScope treats -1
			 	// as any port.
			 	httpClient.getCredentialsProvider().setCredentials(
		                new AuthScope(urlOnly.getHost(), urlOnly.getPort()),
		                new UsernamePasswordCredentials(codec.convert(getSetting(USERNAME)),codec.convert(getSetting(PASSWORD))));	
		} else {
				requestUrl = appendUsername(requestUrl,codec.convert(getSetting(USERNAME)),null);  
		}
	                


		HttpGet httpGet = new HttpGet(requestUrl);
		try {

			HttpResponse httpresponse = httpClient.execute(httpGet);
			HttpEntity httpentitity = httpresponse.getEntity();
			// The content stream is returned unread, so the caller must read and close it.
			return httpentitity.getContent();

		} catch (IOException e) {
			throw new RuntimeException("Server request error.", e);
		}

		 
	}
	
	/**
	 * Uses "&" because the URL from buildUrl already holds a query; a null username returns the
	 * URL unchanged.
	 */
	private static String appendUsername(String requestUrl,
			String username,
			String password) {
		
		StringBuilder sb = new StringBuilder(requestUrl); 
		
	 
		if (username!=null) {
			sb.append("&ciq_username=");
			sb.append(username);
		}
		 
		
		return sb.toString();
		
	}

	/**
	 * deviceId is inserted without URL encoding, so it must already be valid in a query string.
	 */
	private static String deviceParam(String deviceId) throws IOException {
		return "keyIds=deviceId" + "&keyVals=" + deviceId;
	}

	/**
	 * Starts with "&" so that successive calls can be concatenated; only the value is
	 * percent-encoded.
	 */
	private static String detailParam(String name, String value) {
		return "&detail.names=" + name + "&detail.values=" + Uri.encode(value);
	}

	private static String optionParam(String name, String value) throws IOException {
		return "option.names=" + name + "&option.values=" + value;
	}

	private String buildUrl(String operation, String params) throws IOException {

		StringBuilder urlBuilder = new StringBuilder();
 
		urlBuilder.append(getSetting(CONNECT_URL));
		urlBuilder.append("/");
		urlBuilder.append(operation);
		urlBuilder.append("?ciq_instanceid=").append(getSetting(INSTANCE_ID));
		urlBuilder.append("&sender.appId=").append(appId);
		urlBuilder.append("&").append(params);
		
		String wsParams = getSetting(PARAMS);
		if (wsParams!=null && !wsParams.trim().isEmpty()) {
			urlBuilder.append("&").append(getSetting(PARAMS));
		}
	 

		return urlBuilder.toString();
	}

	@Override
	public void sendFeedback(final AlertFeedback feedback, String deviceId) {
		
		try {
			
			// Every value except issueResolved is always sent, and booleans become Y or N.
			String details = "event.type=alertFeedBack";
			details += detailParam("deviceId", deviceId);
			details += detailParam("alertId", feedback.getAlertId());
			details += detailParam("wasAlertActedUpon", (feedback.isAlertActedUpon() ? "Y" : "N"));
			details += detailParam("workFlowTriggered", feedback.getWorkFlowTriggered());
			details += detailParam("changeMade", feedback.getChangeMade());
			
			// A null Boolean leaves out the issueResolved pair.
			Boolean resolved = feedback.isIssueResolved();
			if (resolved != null) {
				details += detailParam("issueResolved", (resolved ? "Y" : "N"));
			}
			
			String requestUrl = buildUrl(USAGE_DETAILS, details);
			
			postRequest(requestUrl);
				 
		
		} catch (IOException e) {
			 
			throw new RuntimeException("Server error when sending alert feedback",e);
		
		}
		
		
	}
	
	/**
	 * Sends requestUrl as a POST with no body, choosing credentials the same way fetchStream does,
	 * so all data travels in the query string.
	 */
	@SuppressWarnings("deprecation")
	private void postRequest(String requestUrl) throws IOException {
		 
		 DefaultHttpClient httpClient = new DefaultHttpClient();
		 
			String connectUrl = getSetting(CONNECT_URL);
			
			URL urlOnly = new URL(connectUrl);
			Properties props = getDecodedSettings();
			String password = props.getProperty(PASSWORD);
			
			if (password!=null && !password.trim().isEmpty()) {
		                httpClient.getCredentialsProvider().setCredentials(                                                                               
		                new AuthScope(urlOnly.getHost(), urlOnly.getPort()),                                                                                                                    
		                new UsernamePasswordCredentials(codec.convert(getSetting(USERNAME)),codec.convert(getSetting(PASSWORD))));  
			} else {
					requestUrl = appendUsername(requestUrl,codec.convert(getSetting(USERNAME)),null);  
			}
			 

		
			HttpPost httppost = new HttpPost(requestUrl);
			try {

				 
				HttpResponse response = httpClient.execute(httppost);
		 
				int status = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// Consuming the entity before the status check releases the connection even
					// when the request is then rejected.
					entity.consumeContent();
				}
				// Any status of 300 or above, for example 404, becomes a RuntimeException.
				if (status >= 300) {
					throw new RuntimeException("Server request error: HTTP " + status);
				}
			 
			} catch (IOException e) {
				throw new RuntimeException("Server request error.", e);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		 
	 }
	
	/**
	 * Each lookup first makes sure the file is loaded, so callers need no setup step; a missing
	 * key yields null.
	 */
	private String getSetting(String key) throws IOException {
		
		loadProperties();
		
		return properties.getProperty(key);
		
	}
	
	/**
	 * Both the username and password keys must be present, because a missing one throws
	 * NullPointerException at getBytes. The caller's Properties is changed in place: those two
	 * values are replaced by their codec.convert result before the merge.
	 */
	public void updateConfig(Properties props) throws IOException {
		
		String username = props.getProperty(USERNAME);
		String password = props.getProperty(PASSWORD);
		
 	 
		props.put(USERNAME, codec.convert(username.getBytes()));
		props.put(PASSWORD, codec.convert(password.getBytes()));
	 
	 	 
		loadProperties();

		// A new object is built and swapped in, so an instance already handed out by
		// loadConfigProperties is left unchanged.
		Properties newProps = new Properties();

		if (properties!=null) {
			newProps.putAll(properties);
		}
		 
		// Added last, so entries in props override file values with the same key.
		newProps.putAll(props);
		
		properties = newProps;
		
	}
	

	/**
	 * The settings as loaded from config/ws.properties (credentials in their stored form).
	 */
	public Properties loadConfigProperties() throws IOException {
		loadProperties();
		// This is the cached object itself, not a copy, so changes made to it affect later
		// requests.
		return properties;
	}

	private void loadProperties() throws IOException {
		// Loads only once, so a reload never overwrites settings merged by updateConfig.
		if (properties == null) {

			properties = new Properties();

			ClassLoader loader = getClass().getClassLoader();
			InputStream io = loader.getResourceAsStream(CONFIG_PATH);
			properties.load(io);
			io.close();
		}
	}

	 
	/**
	 * Returns a copy with username and password passed through codec.convert and leaves the cached
	 * settings in their stored form; a missing password becomes an empty string.
	 */
	public Properties getDecodedSettings() throws IOException {
		
		loadProperties();
		
		Properties props = new Properties();
		
		props.putAll(properties);
		
		String username = props.getProperty(USERNAME);
		String password = props.getProperty(PASSWORD);
		
		
		props.put(USERNAME, codec.convert(username));
		props.put(PASSWORD, (password!=null ? codec.convert(password) : ""));
		 
		return props;
 
	}
	
}
