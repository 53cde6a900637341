package com.lannotia.enrollment;

import android.content.Context;

import com.lannotia.core.exceptions.InvalidEnrollmentException;
import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.enrollment.mgmt.messages.SessionTokenWebMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class SessionToken {

	private static SessionToken ourInstance = null;

	private Context context = null;
	/**
	 * Defaults in milliseconds, kept only if the first getInstance call doesn't override them:
	 * 30*60*1000 = 1,800,000 ms (30 minutes) of token life and 120*1000 = 120,000 ms (2 minutes)
	 * per web call.
	 */
	private static int token_valid_time = 30*60*1000;
	private static int webServiceTimeout = 120*1000;
	private static int cryptosuite = 2;

	/**
	 * Keyed by anchor URL; a key being present is what counts as a valid token, until its timer
	 * task removes it.
	 */
	private ConcurrentHashMap<String, byte[]> mTokens = new ConcurrentHashMap<String,byte[]>();

	private List<SessionTokenInValidateTask> tasks = new ArrayList<SessionTokenInValidateTask>();

	private final Timer timer = new Timer(true);

	/**
	 * Constructor
	 * @param context current context
	 */
	private SessionToken(Context context) {
		this.context = context;
	}

	/**
	 * Gets an instance of the session token
	 * @param context current context
	 * @param cryptosuite the cryptosuite
	 * @return an instance of the Session token class
	 */
	protected static SessionToken getInstance(Context context,int cryptosuite){
		return SessionToken.getInstance(context, cryptosuite, webServiceTimeout);
	}

	/**
	 * Gets an instance of the session token
	 * @param context current context
	 * @param cryptosuite the cryptosuite
	 * @param wst Web service timeout
	 * @return an instance of the Session token class
	 */
	protected static SessionToken getInstance(Context context, int cryptosuite, int wst){
		return SessionToken.getInstance(context, cryptosuite, wst, token_valid_time);
	}

	/**
	 * Gets an instance of the session token
	 * @param context current context
	 * @param cryptosuite the cryptosuite
	 * @param wst web service timeout
	 * @param token_valid session token valid time
	 * @return an instance of the Session token class
	 */
	protected static SessionToken getInstance(Context context, int cryptosuite, int wst, int token_valid){

		// Only the first call creates the instance and sets the timeouts and cryptosuite; later
		// calls return it unchanged and ignore their arguments.
		if(ourInstance == null){
			ourInstance = new SessionToken(context);
			token_valid_time = token_valid;
			webServiceTimeout = wst;
			SessionToken.cryptosuite = cryptosuite;
		}

		return ourInstance;
	}

	/**
	 * Removes all cached session tokens
	 */
	public void invalidateTokens(){
		mTokens.clear();
	}

	/**
	 * It suppresses the session token for the used application url
	 * @param url the application url
	 */
	public void invalidateToken(String url){
		mTokens.remove(url);
	}

	/**
	 * Checks if an application has a valid session
	 * @param url the application to check the session of
	 * @return true if the token is valid
	 */
	protected boolean isTokenValid(String url){
		return mTokens.containsKey(url);
	}

	/**
	 * It gets the current session token, for the current application
	 * @param enrollmentData the enrollment info of the application
	 * @return The session token value
	 */
	protected synchronized byte[] getSessionToken(EnrollmentData enrollmentData) throws InvalidEnrollmentException{

		byte[]token = null;

		// The method returns null here, and also when the fetch fails, so callers must handle
		// null.
		if(enrollmentData == null){
			/** App is not enrolled, let process continue it's workflow */
			ApLog.e("The Device is not enrolled");
		}else{

			if(isTokenValid(enrollmentData.getAnchorUrl())){

				token = mTokens.get(enrollmentData.getAnchorUrl());

			}

			if(token == null){

				try {
					token = SessionTokenWebMessage.get(context, enrollmentData,webServiceTimeout);
				} catch (WebException e) {
					ApLog.printStackTrace(e);
				}

				// A failed fetch is not cached, so the next call asks the server again.
				if(token != null){
					mTokens.put(enrollmentData.getAnchorUrl(), token);
					SessionTokenInValidateTask task = new SessionTokenInValidateTask(enrollmentData.getAnchorUrl(), token);
					// Expiry counts from when the token was fetched, not from its last use.
					timer.schedule(task, token_valid_time);
					tasks.add(task);
				}else{
					ApLog.e("Can't retrieve the token");
				}
			}
		}

		return token;
	}

	/**
	 * Task that drops a host's session token once its valid time has passed
	 *
	 */
	private class SessionTokenInValidateTask extends TimerTask {

		private String host = null;
		private byte[] token = null;

		/**
		 * Task constructor
		 * @param host application host
		 * @param token the session token this task expires
		 */
		SessionTokenInValidateTask(String host, byte[] token) {
			this.host = host;
			this.token = token;
		}

		/*
		 * Removes the expired session token of the host
		 */
		@Override
		public void run() {
			mTokens.remove(host, token);
			synchronized (SessionToken.this) {
				tasks.remove(this);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		// Cancels pending expiry tasks so they don't run once the instance is gone.
		if(!tasks.isEmpty()){
			for(TimerTask task : tasks){
				task.cancel();
			}

			tasks.clear();
		}
	}

}
