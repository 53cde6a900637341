/*
 * Builds one shared runtime context that creates or fetches every service object, partly from the
 * supplied ISandyContext and its bridges. It also serves as the cache, network and alert map, all
 * backed by a single HashMap. After the fields are set, it walks the getters reflectively to index
 * each reachable API object by interface name. Callers obtain it through get, read it through
 * getRuntimeContext, and dispose clears it.
 */
package com.lannotia.sandy.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lannotia.core.logger.ApLog;
import com.lannotia.sandy.core.accounts.Accounts;
import com.lannotia.sandy.core.anchor.AnchorChannel;
import com.lannotia.sandy.core.diag.Diagnostics;
import com.lannotia.sandy.core.genie.Genie;
import com.lannotia.sandy.core.ratings.Ratings;
import com.lannotia.sandy.core.support.Support;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IAlertMap;
import com.lannotia.sandy.sandbag.IBridgeAdapter;
import com.lannotia.sandy.sandbag.ICacheMap;
import com.lannotia.sandy.sandbag.ILogger;
import com.lannotia.sandy.sandbag.IMath;
import com.lannotia.sandy.sandbag.INetworkMap;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.ISandyContext;
import com.lannotia.sandy.sandbag.IStopwatch;
import com.lannotia.sandy.sandbag.ITask;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.accounts.IAccounts;
import com.lannotia.sandy.sandbag.analytics.IAnalytics;
import com.lannotia.sandy.sandbag.connect.IConnector;
import com.lannotia.sandy.sandbag.diag.IDiagnostics;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.genie.IGenie;
import com.lannotia.sandy.sandbag.interactive.IInteractive;
import com.lannotia.sandy.sandbag.iqi.IIqi;
import com.lannotia.sandy.sandbag.ratings.IRatings;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.sandy.sandbag.support.ISupport;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RuntimeContext implements IRuntimeContext, ICacheMap, INetworkMap, IAlertMap {	
	private static final String TAG = "RuntimeContext";
	/**
	 * Set by the first get and cleared by dispose.
	 */
	private static RuntimeContext runtimeContext = null;
	HashMap<Integer, IBridgeAdapter> sandyBridges = null;
	private ITask task = null;
	private ILogger logger = null;
	private IMath math = null;
	private IDiagnostics diagnostics = null;
	private IGenie genie = null;
	private ISupport support = null;
	private IAccounts accounts = null;
	private IEnrollment enrollment = null;
	private IConnector connector = null;
	private IAnalytics analytics = null;
	private IIqi iqi = null;
	private String sessionId = null;
	private DiagnosticsController diagnosticsController = null;
	private GenieController genieController = null;
	private StopWatch stopWatch = null;
	private ISandyContext sandyContext = null;
	/**
	 * Maps fully qualified type names to the object serving that API; filled once by
	 * createSandBagApiMap at the end of construction.
	 */
	private HashMap<String, Object> sandbagApiMap = new HashMap<String, Object>();
	
	/**
	 * Backs all three of ICacheMap, INetworkMap and IAlertMap, because each of their accessors
	 * returns this object.
	 */
	private Map<String, Object> cache = new HashMap<String, Object>();
	
    public final static int DevDiagnostics = 32775;
    public final static int DevGenie = 32777;
	
	private IRatings ratings = null;
	
	
	/**
	 * The bridges have to be read before the two controllers, which take the bridges stored under
	 * DevDiagnostics and DevGenie. createSandBagApiMap runs last because it calls the getters and
	 * needs every field already set.
	 */
	private RuntimeContext ( String sessionId, ISandyContext sandyContext, String logFile ) {		
		this.sessionId = sessionId;
		this.logger = new Logger(logFile);
		this.math = new Math ();
		this.task = new Task ();
		this.sandyContext = sandyContext;		
		this.sandyBridges = sandyContext.getBridges();
		this.diagnosticsController = new DiagnosticsController(this.sandyBridges.get(DevDiagnostics));
		this.diagnostics = new Diagnostics(this.diagnosticsController, this.sandyContext);		
		AnchorChannel.setSandyContext(sandyContext);
		this.support = new Support( sandyContext.getContext());
		this.accounts = new Accounts(sandyContext);
		this.enrollment = sandyContext.getEnrollment ();
		this.analytics = sandyContext.getAnalytics ();
		this.iqi = sandyContext.getIqi ();
		this.connector = sandyContext.getConnector ();
		this.genieController = new GenieController(this.sandyBridges.get(DevGenie));
		this.genie = new Genie( this.sandyContext, this.genieController);
		this.stopWatch = new StopWatch();
		this.ratings = new Ratings(this.sandyContext);
		
		createSandBagApiMap();
	}

	/**
	 * Only the first call builds the context; later calls return the same object and ignore their
	 * arguments until dispose clears it.
	 */
	public static RuntimeContext get( String sessionId, ISandyContext sandyContext, String logFile ) {
		if ( runtimeContext == null )
			runtimeContext = new RuntimeContext(sessionId, sandyContext, logFile);	
		return runtimeContext;
	}	
	
	/**
	 * Returns null before the first get and after dispose.
	 */
	public static RuntimeContext getRuntimeContext() {
			return runtimeContext;
    }		
	
	public void dispose() {
		runtimeContext = null;
	}

	@Override
	public ITask getTask() {		
		return task;
	}

	@Override
	public ILogger getLogger() {
		return logger;
	}

	@Override
	public IMath getMath() {
		return math;
	}

	@Override
	public IStopwatch getStopwatch() {
		return stopWatch;
	}

	@Override
	public boolean isDebugEnabled() {
		return false;
	}

	@Override
	public IDiagnostics getDiagnostics() {		
		return diagnostics;
	}

	@Override
	public IGenie getGenie() {
		return genie;
	}

	@Override
	public ISupport getSupport() {		
		return support;
	}

	@Override
	public IAnalytics getAnalytics() {		
		return analytics;
	}

	@Override
	public IIqi getIqi() {	
		return iqi;
	}

	@Override
	public IAccounts getAccounts() {		
		return accounts;
	}

	@Override
	public IEnrollment getEnrollment() {
		return enrollment;		
	}

	@Override
	public IInteractive getInteractive() {
		return sandyContext.getInteractive();
	}

	@Override
	public IConnector getConnector() {
		return connector;
	}
	
	@Override
	public IRatings getRatings() {
		return ratings;
	}

	@Override
	public DataArray<KeyValuePair> getAboutValues() {
		DataArray<KeyValuePair> aboutValues = new DataArray<KeyValuePair>();
		PackageManager pkgManager = sandyContext.getContext().getPackageManager();
		String pkgName = sandyContext.getContext().getPackageName();
		String versionName = null;
	    try {	        
	        PackageInfo packageInfo = pkgManager.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
	        versionName = packageInfo.versionName;
	    } catch ( Exception ex ) {
	    	ApLog.printStackTrace(ex);	    	
	    }
	    // The Version entry appears only when the package lookup yields a name, while the Bundle
	    // Id entry below is always added.
	    if ( versionName != null )
	    	aboutValues.addItem( new KeyValuePair("Version", versionName) );
		
		aboutValues.addItem(new KeyValuePair( new string("Bundle Id"), enrollment.getBundleId() ));
		return aboutValues;
	}
	
	/**
	 * The cache, network and alert maps are all this same object, so they share one key space.
	 */
	public ICacheMap getCacheMap() {
		return this;
	} 
	
	public INetworkMap getNetworkMap() {
		return this;
	}
	
	public IAlertMap getAlertMap () {
		return this;
	}
	
	/*
	 * IMap
	 * ====	 
	 */
	public Object get(String key) {		
		return cache.get(key);
	}

	public void put(String key, Object value) {		
		cache.put(key, value);
	}

	public void remove (String key) {		
		cache.remove(key);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		cache.clear();
	}
	
	/**
	 * Takes a fully qualified name such as that of IRuntimeContext's Class; returns null for any
	 * type the reflective walk did not reach.
	 */
	public Object getApiObjectFromTypeName(String apiTypeName) {
		return sandbagApiMap.get(apiTypeName);
	}
	
	private void createSandBagApiMap() {
		// This object is registered under its concrete class name, since the walk below only
		// records the objects returned by getters.
		this.sandbagApiMap.put(this.getClass().getName(), this);
		recursiveCreateSandBagApiMap(this);
	}

	private void recursiveCreateSandBagApiMap(Object sandbagApi) {
		// Only the first interface that the runtime class declares is searched; for this class
		// that is IRuntimeContext. If a returned object implements no interface, this indexing
		// throws, and the caller's catch handles it after that object was already stored.
		Method[] allApiMethods = sandbagApi.getClass().getInterfaces()[0].getMethods();
		ArrayList<Method> apiReturningMethods = new ArrayList<Method>();

		// Prune to methods that return an interface and take no parameters
		for (int i = 0; i < allApiMethods.length; i++) {
			// Interface-typed getters that take no parameters are treated as accessors for
			// sub-APIs.
			if (allApiMethods[i].getReturnType().isInterface()
					&& allApiMethods[i].getGenericParameterTypes().length == 0) {
				apiReturningMethods.add(allApiMethods[i]);
			}
		}

		for (int i = 0; i < apiReturningMethods.size(); i++) {
			Method apiReturnMethod = apiReturningMethods.get(i);
			Log.d("Runtime", String.format("%s::%s", sandbagApi.getClass(),
					apiReturnMethod.getName()));

			try {
				String apiTypeName = apiReturnMethod.getReturnType().getName();
				// Skipping types already mapped stops recursion through cycles and keeps the first
				// object found for each type.
				if (sandbagApiMap.containsKey(apiTypeName)) {
					continue;
				}

				// A null argument array invokes the getter with no arguments; a non-null result is
				// stored under the declared return type rather than its runtime class, then walked
				// in turn.
				Object apiObject = apiReturnMethod.invoke(sandbagApi, null);
				if (apiObject != null) {
					sandbagApiMap.put(apiTypeName, apiObject);
					recursiveCreateSandBagApiMap(apiObject);
				} else {
					Log.e(TAG, "Got null api object for : " + apiTypeName);
				}
			} catch (Exception ex) {
				// The failure is logged and the loop goes on, so later getters are still walked.
				ApLog.printStackTrace(ex);
				Log.e(TAG, ex.getMessage(), ex);
			}
		}
	}
}
