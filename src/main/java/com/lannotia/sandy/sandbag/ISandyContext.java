package com.lannotia.sandy.sandbag;

import android.content.Context;

import com.lannotia.sandy.sandbag.analytics.IAnalytics;
import com.lannotia.sandy.sandbag.connect.IConnector;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.interactive.IInteractive;
import com.lannotia.sandy.sandbag.iqi.IIqi;

import java.util.HashMap;

/**
 * Master context that lets the root app communicate with modules loaded by it.
 */
public interface ISandyContext
{
	/**
	 * Gets the connector.
	 *
	 * @return the connector
	 */
	IConnector getConnector();
	
	/**
	 * Gets the enrollment.
	 *
	 * @return the enrollment
	 */
	IEnrollment getEnrollment();
	
	/**
	 * Gets the interactive.
	 *
	 * @return the interactive
	 */
	IInteractive getInteractive();
	
	/**
	 * Gets the iqi.
	 *
	 * @return the iqi
	 */
	IIqi getIqi();
	
	/**
	 * Gets the analytics.
	 *
	 * @return the analytics
	 */
	IAnalytics getAnalytics();
	
	/**
	 * Gets the bridge.
	 *
	 * @param module the module
	 * @return the bridge
	 */
	IBridgeAdapter getBridge(int module);
	
	/**
	 * Gets the bridges.
	 *
	 * @return the bridges
	 */
	HashMap<Integer, IBridgeAdapter> getBridges();
	
	/**
	 * Gets the context.
	 *
	 * @return the context
	 */
	Context getContext();
	
	/**
	 * Gets the tutorial manager.
	 *
	 * @return the tutorial manager
	 */
	ITutorialManager getTutorialManager();
}
