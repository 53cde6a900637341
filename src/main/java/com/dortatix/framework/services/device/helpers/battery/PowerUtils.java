package com.dortatix.framework.services.device.helpers.battery;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.LogFormatter;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;

/**
 * The Class PowerUtils.
 */
public class PowerUtils
{
	/** The m_ctx context. */
	Context m_ctxContext;

	/** The m_window mgr. */
	WindowManager m_windowMgr;

	/** The m_keyguard mgr. */
	KeyguardManager m_keyguardMgr = null;

	/** The m_keyguard lock. */
	KeyguardManager.KeyguardLock m_keyguardLock = null;

	/** The m_power mgr. */
	PowerManager m_powerMgr = null;

	/** The m_wake lock. */
	PowerManager.WakeLock m_wakeLock = null;

	/**
	 * The Constructor.
	 *
	 * @param ctx the context
	 */
	public PowerUtils( Context ctx )
	{
		// The keyguard and power managers start null and are fetched from this context on first
		// use.
		m_ctxContext = ctx;
	}

	/**
	 * Gets the keyguard on state.
	 *
	 * @return true, if the keyguard is locked
	 */
	@SuppressWarnings( "deprecation" )
	public boolean GetKeyguardOn()
	{
		// The keyguard manager is fetched once and then shared by GetKeyguardSecure and
		// SetKeyguardOn.
		if ( m_keyguardMgr == null )
		{
			m_keyguardMgr = (KeyguardManager) m_ctxContext.getSystemService( Context.KEYGUARD_SERVICE );
		}

		return m_keyguardMgr.isKeyguardLocked();
	}

	/**
	 * Gets the keyguard secure state.
	 *
	 * @return true, if the keyguard is secure
	 */
	public boolean GetKeyguardSecure()
	{
		if ( m_keyguardMgr == null )
		{
			m_keyguardMgr = (KeyguardManager) m_ctxContext.getSystemService( Context.KEYGUARD_SERVICE );
		}

		return m_keyguardMgr.isKeyguardSecure();
	}

	/**
	 * Check whether the device's screen is on.
	 *
	 * @return true, if screen on
	 */
	public boolean GetScreenOn()
	{
		if ( m_powerMgr == null )
		{
			m_powerMgr = (PowerManager) m_ctxContext.getSystemService( Context.POWER_SERVICE );
		}

		return m_powerMgr.isInteractive();
	}

	/**
	 * Keep device screen turned on state.
	 *
	 * @param bSetOn the b set on
	 * @return always false
	 */
	public boolean KeepDeviceScreenTurnedOn( boolean bSetOn )
	{
		try
		{
			if ( bSetOn )
			{
				SharedPreferences screenKeepOnSP = m_ctxContext.getSharedPreferences( "screenKeepOnSP", Context.MODE_PRIVATE );
				// The activity is launched unless both the stored flag and the static check say it
				// is already running.
				if ( !screenKeepOnSP.getBoolean( "isRunning", false ) || !KeepScreenOn.isKeepScreenOnRunning() )
				{
					Intent keepScreenOnIntent = new Intent( m_ctxContext, KeepScreenOn.class );
					// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
					// non-activity context.
					keepScreenOnIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					m_ctxContext.startActivity( keepScreenOnIntent );
				}
			}
			else
			{
				// Turning the screen-on state off only sends a local broadcast; no activity is
				// started or finished here.
				Intent keepScreenOffIntent = new Intent( "keepDeviceScreenOff" );
				LocalBroadcastManager.getInstance( m_ctxContext ).sendBroadcast( keepScreenOffIntent );
			}
		}
		catch ( Exception ex )
		{
			Log.d( "mce", LogFormatter.format( "[PowerUtils] (KeepDeviceScreenTurnedOn) Exception: " + ex ) );
		}

		// Returns false on every path, including when the request succeeded.
		return false;
	}

	/**
	 * Sets the keyguard on.
	 *
	 * @param bSetOn the b set on
	 * @param bUseKeyguardLock the b use keyguard lock
	 * @return true, if successful
	 */
	public boolean SetKeyguardOn( boolean bSetOn, boolean bUseKeyguardLock )
	{
		// With bUseKeyguardLock false nothing is touched and true is returned.
		boolean bSuccess = true;

		if ( bUseKeyguardLock )
		{
			try
			{
				if ( m_keyguardMgr == null )
				{
					m_keyguardMgr = (KeyguardManager) m_ctxContext.getSystemService( Context.KEYGUARD_SERVICE );
				}

				if ( m_keyguardLock == null )
				{
					// One lock object is kept so that reenableKeyguard acts on the same lock that
					// disabled the keyguard.
					m_keyguardLock = m_keyguardMgr.newKeyguardLock( "mceIOTraceAgent" );
				}

				if ( bSetOn == false )
				{
					m_keyguardLock.disableKeyguard();
				}
				else
				{
					m_keyguardLock.reenableKeyguard();
				}
			}
			catch ( Exception ex )
			{
				Log.d( "mce", LogFormatter.format( "Exception in using Keyguard Manager" ) );

				bSuccess = false;
			}
		}

		return bSuccess;
	}

	/**
	 * Obtain or release a full WakeLock that also wakes the device.
	 *
	 * @param bObtain the b obtain
	 * @return true, if successful
	 */
	public boolean SetWakelock( boolean bObtain )
	{
		boolean bSuccess = false;
		try
		{
			if ( m_powerMgr == null )
			{
				m_powerMgr = (PowerManager) m_ctxContext.getSystemService( Context.POWER_SERVICE );
			}

			if ( m_wakeLock == null )
			{
				// Acquiring this lock also turns the screen on.
				m_wakeLock = m_powerMgr.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "mceIOTraceAgent" );
			}

			// Acquire or release wakelock according to input
			if ( bObtain )
			{
				// The isHeld checks keep acquire and release balanced, since a wake lock is
				// reference counted by default and repeated acquires would need as many releases.
				if ( !m_wakeLock.isHeld() )
				{
					m_wakeLock.acquire();
				}
			}
			else
			{
				if ( m_wakeLock.isHeld() )
				{
					m_wakeLock.release();
				}
			}

			// Only reached without an exception; any failure silently returns false.
			bSuccess = true;
		}
		catch ( Exception e )
		{

		}


		return bSuccess;
	}
}
