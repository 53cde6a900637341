package com.dortatix.framework.services.device.helpers.connectivity;

import logging.LogFormatter;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dortatix.framework.services.device.helpers.PermissionManager;
import com.dortatix.framework.services.device.helpers.utils.ApplicationUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ConnectivityUsage.
 */
public class ConnectivityUsage
{
	
    /**
     * The Class NetworkStats.
     */
    public class NetworkStats
    {
        
        /** The m_instance. */
        Object m_instance;
        
        /** The network stats_class. */
        Class<?> NetworkStats_class;
        
        /** The network stats_ entry_class. */
        Class<?> NetworkStats_Entry_class;
        
        /**
         * Instantiates a new network stats.
         *
         * @param nClassInstance the n class instance
         */
        public NetworkStats( Object nClassInstance )
        {
            // On failure the class fields stay null, so a later getTotal throws inside its own
            // catch and leaves dataUsage unchanged.
            try
            {
                NetworkStats_class = GetNetworkStatsClass();
                NetworkStats_Entry_class = Class.forName( "android.net.NetworkStats$Entry" );
                m_instance = nClassInstance;
            }
            catch ( Exception ex )
            {
            }
        }
        
        /**
         * Gets the total.
         *
         * @param dataUsage the data usage
         */
        public void getTotal( DataUsage dataUsage )
        {
            try
            {
                NetworkStats_class.getMethod( "getTotal", NetworkStats_Entry_class ).invoke( m_instance, null );
                dataUsage.rxBytes = (Long) NetworkStats_Entry_class.getField( "rxBytes" ).get( m_instance );
                dataUsage.rxPackets = (Long) NetworkStats_Entry_class.getField( "rxPackets" ).get( m_instance );
                dataUsage.txBytes = (Long) NetworkStats_Entry_class.getField( "txBytes" ).get( m_instance );
                dataUsage.txPackets = (Long) NetworkStats_Entry_class.getField( "txPackets" ).get( m_instance );
                
                // Totals are set only after all four fields were read; otherwise dataUsage keeps
                // its earlier values, -1 for a new instance.
                dataUsage.totalBytes = dataUsage.rxBytes + dataUsage.txBytes;
                dataUsage.totalPackets = dataUsage.rxPackets + dataUsage.txPackets;
            }
            catch ( Exception ex )
            {
            }
        }
    }
	
	/**
	 * The Class NetworkStatsService.
	 */
	public class NetworkStatsService
	{
		
		/** The m_instance. */
		Object m_instance;
		
		/** The network template. */
		Class<?> NetworkTemplate;
		
		/** The i network stats service. */
		Class<?> INetworkStatsService;
		
		/** The i network stats session. */
		Class<?> INetworkStatsSession;
		
		/** The m_network tpl. */
		Object m_networkTpl;
		
		/**
		 * Instantiates a new network stats service.
		 */
		public NetworkStatsService()
		{
			try
			{
				NetworkTemplate = Class.forName( "android.net.NetworkTemplate" );
				// Only the first public constructor is used, and its parameter count picks the two
				// or three argument form; the two checks never both match.
				Constructor<?> c = NetworkTemplate.getConstructors()[0];
				// 1 selects the mobile network match rule
				if ( c.getParameterTypes().length < 3 )
				{
				    m_networkTpl = c.newInstance( 1, "" );
                }

				if ( c.getParameterTypes().length >= 3 )
                {
                    m_networkTpl = c.newInstance( 1, "", "" );
                }
				
				Class<?> classServiceManager = Class.forName( "android.os.ServiceManager" );
				Method getService = classServiceManager.getMethod( "getService", String.class );
				// The raw "netstats" binder is turned into an interface through asInterface on the
				// first nested class of INetworkStatsService.
				Object rawBinder = getService.invoke( null, "netstats" );
				
				INetworkStatsService = Class.forName( "android.net.INetworkStatsService" );
				INetworkStatsSession = Class.forName( "android.net.INetworkStatsSession" );
				Class<?> classIface = INetworkStatsService.getClasses()[0];
				Method interfaceAsInterface = classIface.getMethod( "asInterface", android.os.IBinder.class );
				// If any step fails, m_instance stays null and getSummaryForAllUid returns null.
				m_instance = interfaceAsInterface.invoke( null, rawBinder );
			}
			catch ( Exception ex )
			{
			}
		}
		
		/**
		 * Gets the summary for all uid.
		 *
		 * @return the summary for all uid
		 */
		public NetworkStats getSummaryForAllUid()
		{
			NetworkStats nStats = null;
			try
			{
				Method openSession = INetworkStatsService.getMethod( "openSession" );
				Object openSessionResult = openSession.invoke( m_instance );
				Method getSummaryForAllUid = INetworkStatsSession.getMethod( "getSummaryForAllUid", NetworkTemplate, long.class, long.class, boolean.class );
				Method closeSession = INetworkStatsSession.getMethod( "close" );
				// The range Long.MIN_VALUE to Long.MAX_VALUE asks for the whole recorded history.
				// The session is closed only if every earlier step succeeded.
				Object getSummaryForAllUidResult = getSummaryForAllUid.invoke( openSessionResult, m_networkTpl, Long.MIN_VALUE, Long.MAX_VALUE, Boolean.FALSE );
				
				nStats = new NetworkStats( getSummaryForAllUidResult );
				closeSession.invoke( openSessionResult );
			}
			catch ( Exception ex )
			{
			}
			
			return nStats;
		}
	}
	
	/**
	 * A value of -1 in any field means it was never obtained. The private constructor limits
	 * creation to ConnectivityUsage.
	 */
	public class DataUsage
	{
        /** The rx bytes. */
        public long	rxBytes	   = -1;
		
		/** The rx packets. */
		public long	rxPackets  = -1;
		
		/** The tx bytes. */
		public long	txBytes	   = -1;
		
		/** The tx packets. */
		public long	txPackets  = -1;
		
		/** The total bytes. */
		public long	totalBytes = -1;
		
		/** The total packets. */
		public long	totalPackets = -1;

		private DataUsage()
		{
		}
	}
	
	/** The m_ctx context. */
	private final Context	m_ctxContext;
	
	/** The m_jarr last collected. */
	private JSONArray		m_jArrLastCollected;
	
	/** The m_n last collect time. */
	private long           m_nLastCollectTime;
	
	/** The m_thread collect. */
	private Thread         m_threadCollect;
	
	/** The m_netstats. */
	NetworkStatsService	   m_netstats;
	
	/**
	 * Instantiates a new connectivity usage.
	 *
	 * @param ctx the context
	 */
	public ConnectivityUsage( Context ctx )
	{
		m_ctxContext = ctx;
		m_threadCollect = null;
		m_nLastCollectTime = 0;
		
		// Collection starts in the background only when both permissions are granted; otherwise
		// m_nLastCollectTime stays 0.
		if ( PermissionManager.CheckUsageStatsPermission( ctx ) && PermissionManager.hasPermission( ctx, "android.permission.READ_PHONE_STATE" ) )
		{
			m_nLastCollectTime = System.currentTimeMillis();
			CollectAppDataUsage( false, false );
		}
	}

	/**
	 * Collect network data usage statistics for all the apps on the device.
	 *
	 * @param bWaitForResult the b wait for result
	 * @param bUseCache Should we use locally cached results or not
	 * @return the j array
	 */
	private JSONArray CollectAppDataUsage( boolean bWaitForResult, boolean bUseCache )
	{
		// A running collection is waited for and its result returned, whatever bUseCache says, so
		// two collections never overlap.
		if ( m_threadCollect != null && m_threadCollect.isAlive() )
		{
			try
			{
				m_threadCollect.join();
			}
			catch ( InterruptedException e )
			{
				Log.e( "mce", LogFormatter.format( "[ConnectivityUsage] failed to join thread: " + e ) );
			}
		}
		else if ( bUseCache && m_jArrLastCollected != null && m_jArrLastCollected.length() != 0 && ( m_nLastCollectTime == 0 || System.currentTimeMillis() - m_nLastCollectTime < 300000 ) )
		{
			// cached result is still fresh
		}
		else
		{
			// Reached when the cache is not wanted, is empty, or is at least 300000 ms (5 minutes)
			// old.
			m_threadCollect = new Thread()
			{
				@Override
				public void run()
				{
					Log.d( "mce", LogFormatter.format( "Trying to obtain Apps Data Usage" ) );
					// The timestamp is taken at the start, so cache age counts from the start of
					// collection, and the log below reports the run's duration.
					ConnectivityUsage.this.m_nLastCollectTime = System.currentTimeMillis();
					ConnectivityUsage.this.m_jArrLastCollected = ConnectivityUsage.this.ParseAppDataUsage();
					Log.d( "mce", LogFormatter.format( "[ConnectivityUsage] Finished getting Apps Data Usage: " + ( System.currentTimeMillis() - ConnectivityUsage.this.m_nLastCollectTime ) ) );
				}
			};
			
			m_threadCollect.start();
			// Without waiting, the previous result is returned, which is null before the first
			// collection finishes.
			if ( bWaitForResult )
			{
				try
				{
					m_threadCollect.join();
				}
				catch ( InterruptedException e )
				{
					Log.e( "mce", LogFormatter.format( "[ConnectivityUsage] failed to join thread2: " + e ) );
				}
			}
		}
		
		return m_jArrLastCollected;
	}

	/**
	 * Gets the app data usage above marshmallow.
	 *
	 * @param nAppUid the n app uid
	 * @param dataUsage the data usage
	 * @param dtStart the dt start
	 * @param dtEnd the dt end
	 */
	private void GetAppDataUsageAboveMarshmallow( int nAppUid, DataUsage dataUsage, Date dtStart, Date dtEnd )
	{
		TelephonyManager telephonyManager = (TelephonyManager) m_ctxContext.getSystemService( Context.TELEPHONY_SERVICE );
		
		String sSubscriberId = null;

		try
		{
			// The subscriber ID is read only below Android Q; otherwise null is passed to the
			// query.
			if ( ConnectivityInfo.m_IsDeviceBelowAndroidQ )
			{
				sSubscriberId = telephonyManager.getSubscriberId();
			}
		}
		catch ( Exception ex )
		{
			Log.e( "mce", LogFormatter.format( "[GetAppDataUsageAboveMarshmallow] Exception " + ex ) );
		}

		try
        {
			Object networkStatsManager = m_ctxContext.getSystemService( "netstats" );
			
			Class<?> classNetworkStatsBucket = Class.forName( "android.app.usage.NetworkStats" );
			Method fmethodClose = classNetworkStatsBucket.getMethod( "close" );
			
            Class<?> classNetworkStatsManager = Class.forName( "android.app.usage.NetworkStatsManager" );
            Method fmethodQueryDetailsForUid = classNetworkStatsManager.getMethod( "queryDetailsForUid", int.class, String.class, long.class, long.class, int.class );

			try
			{
				// Queries mobile traffic only, restricted to this UID.
				Object networkStatsResult = fmethodQueryDetailsForUid.invoke( networkStatsManager, ConnectivityManager.TYPE_MOBILE, sSubscriberId, dtStart.getTime(), dtEnd.getTime(), nAppUid );
				// The number of whole days in the window divides the totals into a per-day
				// average. A 7-day window gives 7, while a window under one day gives 0 and the
				// totals are kept as they are.
				long nScale = TimeUnit.MILLISECONDS.toDays( dtEnd.getTime() - dtStart.getTime() );
				getDataFromBucket( networkStatsResult, dataUsage, nScale );
				fmethodClose.invoke( networkStatsResult );
			}
			catch ( Exception ex1 )
			{
				Log.d( "mce", LogFormatter.format( "[ConnectivityUsage] Exception1: " + ex1 ) );
			}
        }
        catch ( Exception ex )
        {
            Log.d( "mce", LogFormatter.format( "[ConnectivityUsage] Exception2: " + ex ) );
        }
	}

	/**
	 * Gets the app data usage under ics.
	 *
	 * @param nAppUid the n app uid
	 * @param dataUsage the data usage
	 * @param nDivisor the n divisor
	 */
	@SuppressLint( "NewApi" )
	private void GetAppDataUsageUnderICS( int nAppUid, DataUsage dataUsage, long nDivisor )
	{
		// TrafficStats reports -1 when a counter is unsupported; only positive values are divided,
		// so -1 survives.
		dataUsage.rxBytes  = TrafficStats.getUidRxBytes( nAppUid );
		dataUsage.txBytes  = TrafficStats.getUidTxBytes( nAppUid );
		dataUsage.rxPackets  = TrafficStats.getUidRxPackets( nAppUid );
		dataUsage.txPackets  = TrafficStats.getUidTxPackets( nAppUid );
		
		if ( nDivisor > 0 )
		{
			if ( dataUsage.txBytes > 0 )
			{
				dataUsage.txBytes  /= nDivisor;
			}
			if ( dataUsage.rxBytes > 0 )
			{
			    dataUsage.rxBytes  /= nDivisor;
			}
			if ( dataUsage.txPackets > 0 )
			{
				dataUsage.txPackets  /= nDivisor;
			}
			if ( dataUsage.rxPackets > 0 )
			{
			    dataUsage.rxPackets  /= nDivisor;
			}
		}
		
		dataUsage.totalBytes = dataUsage.txBytes + dataUsage.rxBytes;
		dataUsage.totalPackets = dataUsage.txPackets + dataUsage.rxPackets;
		
		// Two unsupported counters add up to -2, which is turned back into -1.
		if ( dataUsage.totalBytes == -2 )
		{
			dataUsage.totalBytes  = -1;
		}
		
		if ( dataUsage.totalPackets == -2 )
		{
			dataUsage.totalPackets = -1;
		}
	}
	
	/**
	 * Gets the class.
	 *
	 * @param classname the classname
	 * @return the class
	 */
	public static Class<?> GetClass( String classname )
	{
		// Returns null when the class cannot be loaded.
		Class<?> classResult = null;
		try
		{
			classResult = Class.forName( classname );
		}
		catch ( Exception ex )
		{
		}
		
		return classResult;
	}
	
	/**
	 * Gets the network stats class.
	 *
	 * @return the network stats class
	 */
	public static Class<?> GetNetworkStatsClass()
	{
		return GetClass( "android.net.NetworkStats" );
	}

	/**
	 * Gets the apps data usage of the device in json.
	 * 
	 * @return the j array
	 */
	private JSONArray ParseAppDataUsage()
	{
		JSONArray jArrData = new JSONArray();

		HashMap<String, Boolean> hmRunningApps = ApplicationUtils.GetCurrentRunningApps( m_ctxContext );
		HashMap<String, Long> hmLastUsedApshm = ApplicationUtils.GetLastUsedApplications( m_ctxContext );
		List<ApplicationInfo> lstInstalledApps = ApplicationUtils.GetInstalledApps( m_ctxContext, 512 );

		// A fresh service wrapper is built for every parse.
		m_netstats = new NetworkStatsService();
		
		long nElapsedTimeMil = SystemClock.elapsedRealtime();
		long nSmallestElapsedTimeDays = TimeUnit.MILLISECONDS.toDays( nElapsedTimeMil );

		for ( ApplicationInfo appInfo : lstInstalledApps )
		{
			DataUsage dataUsage = new DataUsage();

			JSONObject jAppData = ApplicationUtils.GetApplicationBaseJson( m_ctxContext, appInfo, hmRunningApps, hmLastUsedApshm );

			Date nWeekStart, nWeekEnd = new Date();
			try
			{
				long nInstallTime = jAppData.getLong( "InstallTime" );
				nWeekStart = new Date( nInstallTime );
			}
			catch ( JSONException e )
			{
				Log.d( "mce", LogFormatter.format( "[ConnectivityUsage] Error getting InstallTime" ) );
				nWeekStart = null;
			}

			// The window runs from install time to now, capped at 7 days. An app installed 3 days
			// ago gets a 3-day window, and one installed 30 days ago gets the last 7 days. toDays
			// truncates, so 7 days and 23 hours is not over 7 and is not capped.
			if ( nWeekStart == null || TimeUnit.MILLISECONDS.toDays( nWeekEnd.getTime() - nWeekStart.getTime() ) > 7 )
			{
				Calendar calStart = Calendar.getInstance();
				calStart.setTime( nWeekEnd );
				calStart.add( Calendar.DAY_OF_YEAR, -7 );
				nWeekStart = calStart.getTime();
			}

			GetAppDataUsageAboveMarshmallow( appInfo.uid, dataUsage, nWeekStart, nWeekEnd );

			// Apps whose query failed before any bucket was read still hold -1 and are left out of
			// the array.
			if ( dataUsage.rxBytes >= 0 && dataUsage.txBytes >= 0 && dataUsage.totalBytes >= 0 )
			{
				try
				{
					jAppData.put( "ReceivedBytes", dataUsage.rxBytes );
					jAppData.put( "SentBytes", dataUsage.txBytes );
					jAppData.put( "TotalBytes", dataUsage.totalBytes );
				}
				catch ( Exception ex )
				{
					Log.e( "mce", LogFormatter.format( "[ConnectivityUsage] (ParseAppDataUsage) failed to put result in json " + ex ) );
				}

				jArrData.put( jAppData );
			}
		}

		return jArrData;
	}
	
	/**
	 * Gets the data from bucket.
	 *
	 * @param networkStatsNBucket the network stats n bucket
	 * @param dataUsage the data usage
	 * @param nScale the n scale
	 * @return the data from bucket
	 */
	private static DataUsage getDataFromBucket( Object networkStatsNBucket, DataUsage dataUsage, long nScale )
	{
		long bTx = 0;
		long bRx = 0;
		long pTx = 0;
		long pRx = 0;

		try
		{
			Class<?> class_networkstats_bucket = Class.forName( "android.app.usage.NetworkStats$Bucket" );
			Method fmethodBucketGetTxBytes 	= class_networkstats_bucket.getMethod( "getTxBytes" );
			Method fmethodBucketGetRxBytes 	= class_networkstats_bucket.getMethod( "getRxBytes" );
			Method fmethodBucketGetTxPackets 	= class_networkstats_bucket.getMethod( "getTxPackets" );
			Method fmethodBucketGetRxPackets 	= class_networkstats_bucket.getMethod( "getRxPackets" );

			Class<?> classNetworkStatsBucket = Class.forName( "android.app.usage.NetworkStats" );
			Method queryHasNextBucket 		= classNetworkStatsBucket.getMethod( "hasNextBucket" );
			Method queryGetNextBucket 		= classNetworkStatsBucket.getMethod( "getNextBucket", class_networkstats_bucket );

			while ( (Boolean) ( queryHasNextBucket ).invoke( networkStatsNBucket ) ) 
			{
				// Each bucket is read into a new instance, and all buckets are summed.
				Object nextBucketResult = class_networkstats_bucket.newInstance();
				queryGetNextBucket.invoke( networkStatsNBucket, nextBucketResult );
				
				bTx += (Long) fmethodBucketGetTxBytes.invoke( nextBucketResult );
				bRx += (Long) fmethodBucketGetRxBytes.invoke( nextBucketResult );

				pTx += (Long) fmethodBucketGetTxPackets.invoke( nextBucketResult );
				pRx += (Long) fmethodBucketGetRxPackets.invoke( nextBucketResult );
			}
		}
		catch ( Exception ex )
		{
			// An exception partway through the loop keeps the sums so far, and they are still
			// written to dataUsage.
			Log.d( "mce", LogFormatter.format( "[ConnectivityUsage] Exception3: " + ex ) );
		}

		// Integer division truncates; for example 20 bytes over 7 days gives 2.
		if ( nScale > 0 )
		{
			bRx = bRx / nScale;
			bTx = bTx / nScale;
			
			pRx = pRx / nScale;
			pTx = pTx / nScale;
		}

		dataUsage.txBytes = bTx;
		dataUsage.rxBytes = bRx;

		dataUsage.txPackets = pTx;
		dataUsage.rxPackets = pRx;

		dataUsage.totalBytes = bTx + bRx;
		dataUsage.totalPackets = pTx + pRx;

		return dataUsage;
	}

	/**
	 * Toggle gps.
	 *
	 * @param context the context
	 * @param bEnable the b enable
	 * @return state change for GPS
	 */
	@SuppressLint( "InlinedApi" )
	public static short toggleGPS( Context context, boolean bEnable ) 
	{		
		// Returns 10 when the location settings screen was opened because the gps provider state
		// does not match bEnable, and 0 otherwise.
		short nChangeResult = 0;
		
		Intent i = new Intent( "android.location.GPS_ENABLED_CHANGE" );
		i.putExtra( "enabled", bEnable );
		context.sendBroadcast( i );

		Intent poke = new Intent();
		poke.setClassName( "com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider" );
		poke.addCategory( Intent.CATEGORY_ALTERNATIVE );
		poke.setData( Uri.parse( "3" ) );
		context.sendBroadcast( poke );

		// the least we can do is put up settings dialog.
		String allowed = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED );

		// Checked right after the broadcasts, so a change they cause may not show yet.
		if ( ( bEnable && !allowed.contains( "gps" ) ) || ( !bEnable && allowed.contains( "gps" ) ) )
		{
			Intent gpsOptionsIntent = ApplicationUtils.GetActivityIntent( new ComponentName( "com.android.settings", "com.android.settings.Settings$LocationSettingsActivity" ) );
			context.startActivity( gpsOptionsIntent );
			nChangeResult = 10;
		}
		
		return nChangeResult;
	}

	/**
	 * Gets the updated app data usage of the device in json.
	 * 
	 * @return the j array
	 */
	public JSONArray GetAppDataUsage()
	{
		// Always waits for a fresh collection and ignores the cache, unless one is already
		// running, in which case that run's result is returned.
		return CollectAppDataUsage( true, false );
	}
}
