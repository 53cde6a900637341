package com.lannotia.sandy.sandbag;

import com.lannotia.sandy.sandbag.accounts.IAccounts;
import com.lannotia.sandy.sandbag.analytics.IAnalytics;
import com.lannotia.sandy.sandbag.connect.IConnector;
import com.lannotia.sandy.sandbag.diag.IDiagnostics;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.genie.IGenie;
import com.lannotia.sandy.sandbag.interactive.IInteractive;
import com.lannotia.sandy.sandbag.iqi.IIqi;
import com.lannotia.sandy.sandbag.ratings.IRatings;
import com.lannotia.sandy.sandbag.support.ISupport;

/**
 * Wrapper for common supported across modules
 */
public interface IRuntimeContext
{
    
	/**
	 * Return the maps
	 */
	
	/**
	 * Gets the cache map.
	 *
	 * @return the cache map
	 */
	ICacheMap getCacheMap();
	
	/**
	 * Gets the network map.
	 *
	 * @return the network map
	 */
	INetworkMap getNetworkMap();
	
	/**
	 * Gets the alert map.
	 *
	 * @return the alert map
	 */
	IAlertMap getAlertMap();
	
	/**
	 * Gets the logger.
	 *
	 * @return the logger
	 */
	ILogger getLogger();
	
	
	/**
	 * Gets the about values.
	 *
	 * @return the about values
	 */
	DataArray<KeyValuePair> getAboutValues();
	
	/**
	 * Checks if debug is enabled.
	 */
	boolean isDebugEnabled();
	
	/**
	 * Return the interfaces for the agent
	 */
	
	/**
	 * Gets the stopwatch.
	 *
	 * @return the stopwatch
	 */
	IStopwatch getStopwatch();
	
	/**
	 * Gets the task.
	 *
	 * @return the task
	 */
	ITask getTask();
	
	/**
	 * Gets the accounts.
	 *
	 * @return the accounts
	 */
	IAccounts getAccounts();
	
	/**
	 * Gets the enrollment.
	 *
	 * @return the enrollment
	 */
	IEnrollment getEnrollment();
	
	/**
	 * Gets the connector.
	 *
	 * @return the connector
	 */
	IConnector getConnector();
	
	/**
	 * Gets the diagnostics.
	 *
	 * @return the diagnostics
	 */
	IDiagnostics getDiagnostics();
	
	
	/**
	 * Gets the iqi.
	 *
	 * @return the iqi
	 */
	IIqi getIqi();
	
	/**
	 * Gets the support.
	 *
	 * @return the support
	 */
	ISupport getSupport();
	
	/**
	 * Gets the analytics.
	 *
	 * @return the analytics
	 */
	IAnalytics getAnalytics();
	
	/**
	 * Gets the ratings.
	 *
	 * @return the ratings
	 */
	IRatings getRatings();
	
	/**
	 * Gets the interactive.
	 *
	 * @return the interactive
	 */
	IInteractive getInteractive();
	
	/**
	 * Gets the genie.
	 *
	 * @return the genie
	 */
	IGenie getGenie();
	
	/**
	 * Dispose the runtime context.
	 */
	void dispose();

	/**
	 * Gets the math.
	 *
	 * @return the math
	 */
	IMath getMath();
}
