package com.dortatix.framework.services.discovery;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import promise.Promise;
import promise.TriggerListener;
import logging.LogFormatter;

import com.dortatix.framework.kernel.ServiceManager;
import com.dortatix.framework.services.Service;
import com.dortatix.framework.services.configuration.Configuration;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Discovery service is responsible for making the different discovery methods
 * discoverable or for discovering available devices. Currently supported discovery
 * methods are: wifi-direct
 */
public class Discovery extends Service implements IDiscoveryMethodRegisterHandler {

	/**
	 * Supported discovery methods map
	 */
	public ConcurrentHashMap<String, DiscoveryMethod> mDiscoveryMethodsMap = new ConcurrentHashMap<String, DiscoveryMethod>();

	/**
	 * Supported discovery methods values
	 */
	public final DiscoveryMethods[] discoveryMethods;

	/**
	 * Defines set of Methods via which Discovery service may operate (start stop discovery methods)
	 */
	public class MethodAction {
		/**
		 * Discovery method state - set discoverable
		 */
		public final static short DISCOVERY_METHOD_SET_DISCOVERABLE = 1;

		/**
		 * Discovery method state - set undiscoverable
		 */
		public final static short DISCOVERY_METHOD_SET_UNDISCOVERABLE = 2;
		
		/**
		 * Discovery method state - discover
		 */
		public final static short DISCOVERY_METHOD_DISCOVER = 3;
		
		/**
		 * Discovery method state - Undiscover
		 */
		public final static short DISCOVERY_METHOD_UNDISCOVER = 4;
	}
	
	/**
	 * Supported discovery methods list in enum form
	 */
	public static enum DiscoveryMethods {
		/**
		 * Discovery via wifi-direct
		 */
		Wifidirect;
	}
	
	/**
	 * Discovery Service constructor
	 */
	public Discovery() {
		// Cached once. Each enum constant's name is used to build the class path of a discovery
		// method implementation, so adding a constant requires a matching class.
		discoveryMethods = DiscoveryMethods.values();
	}
	
	public static String getWifiDirectIpAddress() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only interfaces whose name contains "p2p" are examined. Every other interface is
                // skipped, even if it holds an IPv4 address.
                if(intf.getName().contains("p2p")){
                    for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                        if (!addr.isLoopbackAddress()) {
                            // Upper-casing only affects IPv6 hex digits. The IPv4 checks below are
                            // unaffected by it.
                            String sAddr = addr.getHostAddress().toUpperCase();
                            boolean isIPv4 = isIPv4Address(sAddr);
                            // An address must pass the strict IPv4 regex and carry the
                            // "192.168.49." prefix. The first such address found is returned, so
                            // interface order decides ties.
                            if (isIPv4 && sAddr.contains("192.168.49.")) {
                                return sAddr;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { 
        	// Any failure while listing interfaces ends the search. The method then falls through
        	// to the empty result.
        	LogFormatter.log("[Discovery] getWifiDirectIpAddress error" + ex.toString());
        }
    	
    	LogFormatter.log("[Discovery] getWifiDirectIpAddress returning empty value");
        // An empty string means no matching address was found. getServiceManifest compares against
        // "" to pick its fallback.
        return "";
    }
	
	/**
	 * Tries to set the searched discovery method, if the discovery method is supported.
	 * @param discoveryMethodName discovery method name
	 * @param discoveryMethod discovery method handler object
	 */
	public void registerDiscoveryMethod(String discoveryMethodName, DiscoveryMethod discoveryMethod) {
		// Null names or handlers are dropped without any log entry.
		if(discoveryMethodName == null || discoveryMethod == null) {
			return;
		}
		
		// The first registration for a name wins and later duplicates are ignored. Keys are
		// case-sensitive, while operateDiscoveryMethods lowercases the requested name before
		// lookup.
		if(!mDiscoveryMethodsMap.containsKey(discoveryMethodName)) {
			// set the discovery method as supported
			mDiscoveryMethodsMap.put(discoveryMethodName, discoveryMethod);
		}
	}
	
	/**
	 * Initializes discovery methods that are provided within the framework
	 */
	private void initializeDiscoveryMethods() {
		// initialize discovery methods
		for(final DiscoveryMethods methodType : discoveryMethods) {
			// For Wifidirect this yields
			// "com.dortatix.framework.services.discovery.discoverymethods.wifidirect.Wifidirect". The
			// class needs a public no-argument constructor.
			String discoveryMethodClassPath = "com.dortatix.framework.services.discovery.discoverymethods."
					+ methodType.name().toLowerCase() + "." + methodType.name();
			try {
				// dynamically create discovery method handler
				DiscoveryMethod dm = (DiscoveryMethod)Class.forName(discoveryMethodClassPath)
						.getConstructor().newInstance();
				// The context is set before initialize so that the method's own initialization
				// step can already use it.
				dm.setContext(mContext);
				// initialize registers the method back into this service's map under its own name.
				dm.initialize(this);
				LogFormatter.log("[Discovery] Discovery Method initialized: " + methodType.name());
			} catch (Exception e) {
				// A method that fails to load or initialize is logged and skipped. The remaining
				// methods are still attempted.
				LogFormatter.log("[Discovery] Exception (initializing " + discoveryMethodClassPath + "): " + e.getClass().getSimpleName());
			}
		}
	}

	public static boolean isIPv4Address(final String input) { 
	    String pattern =
	        "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$";
	    return Pattern.matches(pattern, input); 
	}
	
	/**
	 * Iterates through stated discovery methods with given discovery state
	 * @param action
	 *            action to be carried out (start or stop)
	 * @param discoveryMethods
	 *            a list of supported discovery methods
	 * @return PromiseWrapper with value returned form chained discovery method
	 *         execution
	 */
	private Promise operateDiscoveryMethods(final short action, JSONArray discoveryMethods) {
		LogFormatter.log("[Discovery] Iterating discovery methods for action " + action);

		// promise to be fulfilled/rejected when finishing operation
		// depending on
		// chained promise values
		final Promise promise = new Promise();
		
		JSONObject oDiscoveryMethodsList;

		// Each entry is handled in its own try block, so a malformed entry skips only that entry.
		for (int i = 0; i < discoveryMethods.length(); i++) {
			try {
				// get the discovery method name
				oDiscoveryMethodsList = discoveryMethods.getJSONObject(i);
				// "method" is required and lowercased. For example, {"method":"WifiDirect"} is
				// looked up as "wifidirect".
				final String sDiscoveryMethod = oDiscoveryMethodsList.getString("method").toLowerCase();
				
				JSONObject oDiscoveryMethodParams = null;
				try {
					// "params" is optional. If it is missing or not an object, null is passed to
					// setDiscoverable.
					oDiscoveryMethodParams = oDiscoveryMethodsList.getJSONObject("params");
				} catch (JSONException e) {
					oDiscoveryMethodParams = null;
				}
				
				// check whether the discovery method is already initialized
				if (mDiscoveryMethodsMap.containsKey(sDiscoveryMethod)) {
					final DiscoveryMethod dm = mDiscoveryMethodsMap.get(sDiscoveryMethod);
					
					// Callbacks from every listed method forward into the single shared object
					// created above. Events from several methods therefore arrive interleaved on
					// one channel.
					switch (action) {
					case MethodAction.DISCOVERY_METHOD_SET_DISCOVERABLE:
						final Promise setters = dm.setDiscoverable(oDiscoveryMethodParams);
						setters.addListener(new TriggerListener() {
							@Override
							public void onTrigger(Object value) {
								promise.emit(value);
							}
						});
						setters.onFail(new TriggerListener() {
							@Override
							public void onTrigger(Object value) {
								promise.reject(value);
							}
						});
						break;
					case MethodAction.DISCOVERY_METHOD_SET_UNDISCOVERABLE:
						final Promise undiscoverables = dm.setUndiscoverable();
						undiscoverables.onFail(new TriggerListener() {
							@Override
							public void onTrigger(Object value) {
								promise.reject(value);
							}
						});
						undiscoverables.onResolve(new TriggerListener() {
							@Override
							public void onTrigger(Object value) {
								promise.resolve(value);
							}
						});
						break;
					case MethodAction.DISCOVERY_METHOD_DISCOVER:
						final Promise discoveries = dm.discover();
						discoveries.onFail(new TriggerListener() {
							@Override
							public void onTrigger(Object value) {
								promise.reject(value);
							}
						});
						discoveries.addListener(new TriggerListener() {
							@Override
							public void onTrigger(Object value) {
								promise.emit(value);
							}
						});
						break;
					case MethodAction.DISCOVERY_METHOD_UNDISCOVER:
						final Promise undiscoveries = dm.undiscover();
						undiscoveries.onFail(new TriggerListener() {
							@Override
							public void onTrigger(Object value) {
								promise.reject(value);
							}
						});
						undiscoveries.onResolve(new TriggerListener() {
							@Override
							public void onTrigger(Object value) {
								promise.resolve(value);
							}
						});
						break;
					// Unknown action codes do nothing for that entry.
					default:
						break;
					}
				}
			} catch (Exception e) {
				LogFormatter.log("[Discovery] Exception (setting discoverable method): " + e.getClass().getSimpleName());
			}
		}
		
		return promise;
	}

	/**
	 * Starts discovery of other framework instances
	 * @param discoveryMethods chose discovery methods
	 * @param filter discovery filter
	 * @return PromiseWrapper via which info of discovered framework entities could be received
	 */
	public Promise discover(final JSONArray discoveryMethods, JSONArray filter) {
		// promise to be fulfilled/rejected when finishing operation
		final Promise promise = new Promise();

		LogFormatter.log("[Discovery] discover");

		// invoke discovery on the given discovery methods
		final Promise startDiscovery = operateDiscoveryMethods(
				MethodAction.DISCOVERY_METHOD_DISCOVER, discoveryMethods);
		// Each event is wrapped as {"name":"discovered","data":value} before being forwarded.
		startDiscovery.addListener(new TriggerListener() {
			/**
			 * Transforms data to port - notifications from discovery methods
			 * and propagates them to listener
			 */
			@Override
			public void onTrigger(Object value) {
				LogFormatter.log("[Discovery] discover event: " + value.toString());
				try {
					JSONObject oResult = new JSONObject();
					oResult.put("name", "discovered");
					oResult.put("data", value);
					promise.emit(oResult);
				} catch (Exception e) {
					LogFormatter.log("[Discovery] Exception: " + e.getClass().getSimpleName());
				}

			}
		});
		startDiscovery.onFail(new TriggerListener() {
			@Override
			public void onTrigger(Object value) {
				LogFormatter.log("[Discovery] discover failed");
				promise.reject(value);
			}

		});
		// register for notifications from port - to stop discovery
		promise.onNotification(new TriggerListener() {
			@Override
			public void onTrigger(Object value) {
				JSONObject cloudLinkNotification = (JSONObject) value;
				try {
					// check if notification signals stop
					if (cloudLinkNotification.getString("name").equals("stop")) {
						LogFormatter.log("[Discovery] discover stop notification arrived");
						
						// operate on all discovery methods to stop discovery
						final Promise stopDiscovery = operateDiscoveryMethods(
								MethodAction.DISCOVERY_METHOD_UNDISCOVER, discoveryMethods);
						stopDiscovery.onResolve(new TriggerListener() {

							@Override
							public void onTrigger(Object value) {
								LogFormatter.log("[Discovery] discover stop done");
								promise.resolve(value);
							}
						});
						stopDiscovery.onFail(new TriggerListener() {

							@Override
							public void onTrigger(Object value) {
								LogFormatter.log("[Discovery] discover stop failed");
								promise.reject(value);
							}
						});
					}
				} catch (final JSONException ex) {
					LogFormatter.log("[Discovery] Exception (discover on stop notify): " + ex.getClass().getSimpleName());
				}
			}
		});
		
		return promise;
	}

	/**
	 * Returns list of accessible Service endpoints
	 * @return PromiseWrapper which has on successInfo JSONObject with key value
	 *         pairs: serviceName => JSONArray of connection entries. Each entry
	 *         has a name (webSocket) and its connectionInfo
	 */
	public Promise getServiceManifest() {
		// promise to be fulfilled/rejected when returning
		final Promise promise = new Promise();

		LogFormatter.log("[Discovery] getServiceManifest");

		// get all initialized services
		ConcurrentHashMap<String, Service> serviceMap = ServiceManager.getServiceMap();
		
		String wifiDirectIpAddress = getWifiDirectIpAddress();
		
        // Without a Wi-Fi Direct address, the address of the regular Wi-Fi connection is
        // advertised instead.
        if (wifiDirectIpAddress.equals("")) {
        	// we're not in wifi direct...      
           WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);  
           WifiInfo wifiInfo = wifiManager.getConnectionInfo();
           wifiDirectIpAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        }
		
		// JSONObject toBind to with all service names and service
		// their respective endpoints (JSONArray socket entries)
		JSONObject oServiceManifest = new JSONObject();
		
		// the dummy websocket connectionInfo object
		JSONObject oRepliesSocketInfoWebSocket = new JSONObject();
		JSONObject oReachedSocketInfoWebSocket;
		try {

			String connectionInfoWebSocketJSONtemplate = "{"
					+ "\"hostname\": \"%1$s\", "
					+ "\"protocol\": \"ws\", "
					+ "\"port\": 9898, "
					+ "\"socketType\": \"native\" "
					+ "}";

			oReachedSocketInfoWebSocket = new JSONObject(String.format(
					connectionInfoWebSocketJSONtemplate, wifiDirectIpAddress));
			oRepliesSocketInfoWebSocket.put("name", "webSocket");
			oRepliesSocketInfoWebSocket.put("connectionInfo",
					oReachedSocketInfoWebSocket);
			
		} catch (final JSONException ex) {
			// On a JSON error the webSocket entry stays an empty object, but it is still added
			// below.
			LogFormatter.log("[Discovery] getServiceManifest parsing error" + ex.toString());
		}
		
		JSONArray serviceConnections = new JSONArray();
		// One array instance is shared by every service entry, so all services advertise the same
		// endpoint. Changing this array changes all of them.
		serviceConnections.put(oRepliesSocketInfoWebSocket);
		
		
		// iterate through all the services
		Iterator<Service> services = serviceMap.values().iterator();
		while (services.hasNext()) {
			Service service = services.next();
			
			// get the name of the service
			String serviceName = service.getServiceName();

			// bind its respective connection endpoints
			try {
				// Services with the same name overwrite each other, and the last one iterated
				// wins.
				oServiceManifest.put(serviceName, serviceConnections);
			} catch (JSONException e) {
				LogFormatter.log("[Discovery] getServiceManifest parsing error" + e.toString());
			}

		}
		
		// Settled synchronously, before the caller receives the object.
		promise.resolve(oServiceManifest);

		return promise;
	}

	/**
	 * Asynchronously retrieves a list of discovery method availability
	 * @return PromiseWrapper which succeeds to provide a map of all supported
	 *         discovery methods (and their availability)
	 */
	public Promise getSupportedDiscoveryMethods() {
		// promise to be fulfilled/rejected when returning
		final Promise promise = new Promise();

		LogFormatter.log("[Discovery] getSupportedDiscoveryMethods");

		Configuration configurationService = (Configuration) ServiceManager.getService("configuration");
		if (configurationService != null) {
			Promise configurationServiceRequest = configurationService.getPreferenceStoreValue("services.discovery", "supportedDiscoveryMethods");
			configurationServiceRequest.onFail(new TriggerListener() {
				@Override
				public void onTrigger(Object value) {
					LogFormatter.log("[Discovery] Configuration lookup failed");
					promise.reject(value);
				}
			});
	
			configurationServiceRequest.onResolve(new TriggerListener() {
				@Override
				public void onTrigger(Object value) {
	
					// try to get the access list and parse the methods to
					// determine which ones are supported
					JSONObject oResult = new JSONObject();
					try {
						if (value != null) {
							// The configuration value must be an object holding a "value" array of
							// method names.
							JSONArray oDiscoveryMethodsList = ((JSONObject) value).getJSONArray("value");
							JSONArray aValue = new JSONArray();
	
							for (int i = 0; i < oDiscoveryMethodsList.length(); i++) {
								String sDiscoveryMethod = oDiscoveryMethodsList.getString(i);
	
								try {
									// Names without a registered method add nothing. The result
									// array holds isAvailable() objects in configuration order,
									// unkeyed, so positions shift when names are skipped.
									if (mDiscoveryMethodsMap.containsKey(sDiscoveryMethod)) {
										aValue.put(mDiscoveryMethodsMap.get(sDiscoveryMethod).isAvailable());
									}
								} catch (Exception e) {
									LogFormatter.log("[Discovery] Exception (setting discovery method " + sDiscoveryMethod + "): " + e.getClass().getSimpleName());
								}
							}
							
							try {
								oResult.put("supportedDiscoveryMethods", aValue);
								promise.resolve(oResult);
							} catch (JSONException jsonEx) {
								LogFormatter.log("[Discovery] Exception: " + jsonEx.getClass().getSimpleName());
							}
						} else {
							// no discovery methods config available
							LogFormatter.log("[Discovery] No configuration available");
							// Missing configuration is reported through the same object with a
							// null value.
							promise.reject(null);
						}
						LogFormatter.log("[Discovery] Supported discovery methods: " + oResult.toString());
					} catch (Exception e) {
						LogFormatter.log("[PackageManager] Exception (internalServiceInitialize): " + e.getClass().getSimpleName());
						promise.reject(null);
					}
				}
			});
		} else {
			// no configuration service
			LogFormatter.log("[Discovery] Configuration service unavailable");
			promise.reject(null);
		}
		
		return promise;
	}

	/**
	 * Initializes the discovery methods provided within the framework
	 * @return PromiseWrapper which resolves to true
	 */
	@Override
	public Promise internalServiceInitialize() {
		// initialize all supported discovery methods
		LogFormatter.log("[Discovery] Initializing discovery methods");
		initializeDiscoveryMethods();

		// Resolves true even if some discovery methods failed to initialize; those failures are
		// only logged.
		return Promise.resolved(true);
	}

	/**
	 * Makes the current device discoverable via the given discovery methods
	 * @param discoveryMethods
	 *            discovery methods provided with their parameters
	 * @return PromiseWrapper via which discovery status will be notified
	 */
	public Promise setDiscoverable(final JSONArray discoveryMethods) {
		// promise to be fulfilled/rejected when finishing operation
		final Promise promise = new Promise();

		LogFormatter.log("[Discovery] setDiscoverable");

		// set discoverable the given discovery methods
		final Promise setDiscoverable = operateDiscoveryMethods(
				MethodAction.DISCOVERY_METHOD_SET_DISCOVERABLE,
				discoveryMethods);
		setDiscoverable.addListener(new TriggerListener() {
			/**
			 * Transforms data to port - notifications from discovery methods
			 * and propagates them to listener
			 */
			@Override
			public void onTrigger(Object value) {
				LogFormatter.log("[Discovery] setDiscoverable event: " + value.toString());
				try {
					JSONObject oResult = new JSONObject();
					// setDiscoverable events are tagged "initiated", whereas discover events are
					// tagged "discovered".
					oResult.put("name", "initiated");
					oResult.put("data", value);
					promise.emit(oResult);
				} catch (Exception e) {
					LogFormatter.log("[Discovery] Exception: " + e.getClass().getSimpleName());
				}

			}
		});
		setDiscoverable.onFail(new TriggerListener() {
			@Override
			public void onTrigger(Object value) {
				LogFormatter.log("[Discovery] setDiscoverable failed");
				promise.reject(value);
			}

		});
		// register for notifications from port - to stop discoverability
		promise.onNotification(new TriggerListener() {
			@Override
			public void onTrigger(Object value) {
				JSONObject cloudLinkNotification = (JSONObject) value;
				try {
					// check if notification signals stop
					if (cloudLinkNotification.getString("name").equals("stop")) {
						LogFormatter.log("[Discovery] setDiscoverable stop notification arrived");
						
						// operate on all discovery methods to set them undiscoverable
						final Promise stopDiscoveryMethods = operateDiscoveryMethods(
								MethodAction.DISCOVERY_METHOD_SET_UNDISCOVERABLE, discoveryMethods);
						stopDiscoveryMethods.onResolve(new TriggerListener() {

							@Override
							public void onTrigger(Object value) {
								LogFormatter.log("[Discovery] setDiscoverable stop done");
								promise.resolve(value);
							}
						});
						stopDiscoveryMethods.onFail(new TriggerListener() {

							@Override
							public void onTrigger(Object value) {
								LogFormatter.log("[Discovery] setDiscoverable stop failed");
								promise.reject(value);
							}
						});
					}
				} catch (final JSONException ex) {
					LogFormatter.log("[Discovery] Exception (setDiscoverable on stop notify): " + ex.getClass().getSimpleName());
				}
			}
		});
		
		return promise;
	}

	/**
	 * Creates a map for the service's available operations and passes it on
	 */
	@Override
	public void setServiceMethodsMap() {

		// register service methods
		mServiceMethodsMap.put(IPC.protocol.request.SET_DISCOVERABLE, "setDiscoverable");
		mServiceMethodsMap.put(IPC.protocol.request.GET_SUPPORTED_DISCOVERY_METHODS, "getSupportedDiscoveryMethods");
		mServiceMethodsMap.put(IPC.protocol.request.DISCOVER, "discover");
		mServiceMethodsMap.put(IPC.protocol.request.GET_SERVICE_MANIFEST, "getServiceManifest");

		// register parameter names for service methods
		mNativeMethodParamNames.put("setDiscoverable", new String[] {"discoveryMethods"});
		mNativeMethodParamNames.put("getSupportedDiscoveryMethods", new String[] {});
		mNativeMethodParamNames.put("discover", new String[] {"discoveryMethods", "filter"});
		mOptionalParamNames.put("discover", "filter");
		mNativeMethodParamNames.put("getServiceManifest", new String[] {});

		// register parameter types for service methods
		mNativeMethodParamTypes.put("setDiscoverable", new Class<?>[] { JSONArray.class });
		mNativeMethodParamTypes.put("getSupportedDiscoveryMethods", new Class<?>[] {  });
		mNativeMethodParamTypes.put("discover", new Class<?>[] { JSONArray.class, JSONArray.class });
		mNativeMethodParamTypes.put("getServiceManifest", new Class<?>[] {  });

	}

	/**
	 * Sets service name
	 */
	@Override
	public void setServiceName() {
		mServiceName = "discovery";
	}
	
	/**
	 * Passes additional Service information to discovery methods to be included
	 * to Discovery data
	 * @param serviceName
	 *            name of Service to be included to Discovery data
	 * @param serviceSocketInfo
	 *            connection info via which Service could be reached - JSONArray
	 *            of Sockets
	 */
	public void registerAdditionalServiceInfo(String serviceName, final JSONArray serviceSocketInfo) {
		LogFormatter.log("[Discovery] Registering additional service information for service: " + serviceName);

		// operate on all discovery methods
		for (final DiscoveryMethod dm : mDiscoveryMethodsMap.values()) {
			try {
				// put extra data in map mAdditionalServiceInformation map
				dm.mAdditionalServiceInformation.put(serviceName, serviceSocketInfo);
				
				// check if service discoverable and there is a need to discover again
				Promise getDiscoveryStatus = dm.getDiscoveryStatus();
				getDiscoveryStatus.onResolve(new TriggerListener() {

					@Override
					public void onTrigger(Object value) {
						JSONObject oDiscoveryStatus = (JSONObject) value;
						try {
							// check if discoverable
							boolean bIsDiscoverable = oDiscoveryStatus.getBoolean("discoverable");
							if (bIsDiscoverable) {
								// need to refresh discovery to include recently added service info
								dm.refreshDiscovery();
							}
						} catch (JSONException e1) {
						}
					}
				});
			} catch (Exception ex) {
				LogFormatter.log("[Discovery] Exception (registerAdditionalServiceInfo): " + ex.getClass().getSimpleName());
			}
		}
		
	}

	/**
	 * Removes additional Service information from discovery methods to be
	 * excluded from Discovery data
	 * @param serviceName
	 *            name of Service to be excluded from Discovery data
	 */
	public void unregisterAdditionalServiceInfo(String serviceName) {
		LogFormatter.log("[Discovery] Unregistering additional service information for service: " + serviceName);
		
		// operate on all discovery methods
		for (final DiscoveryMethod dm : mDiscoveryMethodsMap.values()) {
			try {
				// remove extra data in map mAdditionalServiceInformation map
				dm.mAdditionalServiceInformation.remove(serviceName);
			} catch (Exception ex) {
				LogFormatter.log("[Discovery] Exception (registerAdditionalServiceInfo): " + ex.getClass().getSimpleName());
			}
		}
		
	}

}
