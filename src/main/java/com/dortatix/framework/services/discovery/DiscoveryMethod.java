package com.dortatix.framework.services.discovery;

import android.content.Context;

import promise.Promise;

import org.json.JSONObject;

/**
 * Mother class of discovery methods
 */
public abstract class DiscoveryMethod {

	/**
	 * Context for performing certain functionalities
	 */
	public Context mContext;

	/**
	 * Name of discovery method
	 */
	public String mDiscoveryMethodName;

	/**
	 * Info specific to discovery method
	 */
	public JSONObject mDeviceDetails = new JSONObject();

	/**
	 * Holds Service information to be included to discovery information in
	 * format similar to getServiceManifest info - {ServiceName: [
	 * Connectioninfo], ... }
	 */
	public JSONObject mAdditionalServiceInformation = new JSONObject();

	/**
	 * Default constructor
	 */
	public DiscoveryMethod() {

	}

	/**
	 * Initializes current discovery via the provided discovery method and
	 * registers it at the discovery methods service provided
	 * @param discoveryMethodHandler
	 *            discovery method hanlder that provides register and initialize
	 *            services for discovery methods
	 */
	public void initialize(
			IDiscoveryMethodRegisterHandler discoveryMethodHandler) {
		// The name must be set first. registerDiscoveryMethod ignores a null name, and the method
		// would then never be registered.
		setDiscoveryMethodName();
		discoveryMethodHandler.registerDiscoveryMethod(mDiscoveryMethodName,
				this);
		// Runs after registration, so the method is already in the handler's map while its own
		// initialization executes.
		internalDiscoveryMethodInitialize();
	}

	/**
	 * Additional initializations step for derivative classes that are mandatory
	 * for the class's functioning
	 */
	public void internalDiscoveryMethodInitialize() {
	}

	/**
	 * Determines whether discovery method can be supported on current hardware
	 * @return JSONObject describing the availability of this discovery method
	 */
	public abstract JSONObject isAvailable();

	/**
	 * Sets current device discoverable via current discovery method, using the
	 * available method's specific information
	 * @param discoveryMethodParams
	 *            parameters of discovery method
	 * @return PromiseWrapper which is fulfilled on successful set
	 *         discoverability, and whose valuePort propagates the notifications
	 *         of the actual action (i.e.: state changed etc)
	 */
	public abstract Promise setDiscoverable(JSONObject discoveryMethodParams);

	/**
	 * Sets current discovery method name
	 */
	public abstract void setDiscoveryMethodName();

	/**
	 * Sets current device undiscoverable via current discovery method, using the
	 * available method's specific information
	 * @return PromiseWrapper which is fulfilled on successful set undiscoverable
	 */
	public abstract Promise setUndiscoverable();
	
	/**
	 * Gets current discovery status
	 * @return PromiseWrapper which is fulfilled on successful retrieving discovery status
	 */
	public abstract Promise getDiscoveryStatus();

	/**
	 * Performs discovery of available devices using the discovery method
	 * @return PromiseWrapper which is fulfilled on successfully start discovery
	 *         mode for current discovery method, and whose valuePort propagates
	 *         the notifications of the actual action, i.e. socket availability
	 */
	public abstract Promise discover();

	/**
	 * Stops discovery mode for current discovery method
	 * @return PromiseWrapper which is fulfilled on successfully stop discover
	 *         operation
	 */
	public abstract Promise undiscover();

	/**
	 * Stops and starts discovery with updated Service information
	 * @return PromiseWrapper which is fulfilled on successfully restart discover
	 *         operation
	 */
	public abstract Promise refreshDiscovery();
	
	/**
	 * Sets Context to be used in performing certain functionalities
	 * @param context
	 *            Context to be used
	 */
	public void setContext(Context context) {
		// Discovery calls this before initialize, so mContext is available in
		// internalDiscoveryMethodInitialize.
		this.mContext = context;
	}

}
