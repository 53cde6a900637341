/*
 * Keeps one bridge per module id in a static map and, on creation, starts a LooperThread and binds
 * to the tool service component that ToolCollections resolves for that id. When the bind
 * completes, onServiceConnected hands the service a local Messenger backed by the looper's handler
 * and receives the service's Messenger in return. Inbound BEARER_MSG messages then arrive in
 * handleMessage and go to the registered OnBearerMessageReceived, while sendBearerMessage forwards
 * outbound bytes through the service's Messenger. The service's Messenger stays null until the
 * bind succeeds, so sends made earlier are dropped. dispose removes the bridge from the map,
 * unbinds and quits the looper.
 */
package com.lannotia.smartcare.sandybridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lannotia.core.LooperThread;
import com.lannotia.core.logger.ApLog;
import com.lannotia.messages.ToolMessages;
import com.lannotia.sandy.sandbag.IBridgeAdapter;
import com.lannotia.sandy.sandbag.OnBearerMessageReceived;
import com.lannotia.tools.IToolBinder;
import com.lannotia.tools.ToolCollections;

import java.util.concurrent.ConcurrentHashMap;

public class SandyBridge implements IBridgeAdapter, ServiceConnection, LooperThread.IHandlerMessageCallback
{
	/**
	 * Keyed by the module id cast to int, so two long ids with the same low 32 bits share one
	 * bridge.
	 */
	private static ConcurrentHashMap<Integer, SandyBridge> bridgeMap = new ConcurrentHashMap<Integer, SandyBridge>();

	private Context mContext = null;
	/**
	 * Null until onServiceConnected obtains the service's Messenger; isSandyConnected and
	 * sendBearerMessage both test it.
	 */
	private Messenger sandyMessenger = null;
	/**
	 * Local Messenger given to the service so it can post BEARER_MSG messages back onto the looper
	 * thread.
	 */
	private Messenger messenger = null;
	private LooperThread handler = null;
	private OnBearerMessageReceived onBearerMessageReceived = null;
	private boolean isDisposing = false;
	
	private long moduleId;
	
	@Override
	public int getModuleId()
	{
		return (int)moduleId;
	}
	
	private ComponentName toolServiceClass;
	
	private SandyBridge(Context context, long InModuleId)
	{
		mContext = context;
		toolServiceClass = ToolCollections.get(context, (int)InModuleId);
		// The looper is started before binding because its handler later backs the local Messenger
		// created in onServiceConnected.
		handler = new LooperThread(this);
		handler.start();
		// Set before connectSandy so the id is available when onServiceConnected registers with
		// the tool binder.
		moduleId = InModuleId;
		connectSandy();
	}

	/**
	 * Synchronized so the containsKey check and the put cannot interleave and create two bridges
	 * for one id. Returns null when the id has no tool. For example, an id absent from
	 * ToolCollections only logs an error and yields null.
	 */
	public static synchronized SandyBridge getBridge(Context context, long moduleId)
	{
		SandyBridge bridge = null;
		if(ToolCollections.contains(context, (int)moduleId))
		{
			if(!bridgeMap.containsKey((int)moduleId))
			{
				bridgeMap.put((int)moduleId, new SandyBridge(context, moduleId));
			}
			
			bridge = bridgeMap.get((int)moduleId);
		}
		else
		{
			ApLog.e("Expected Tool is not available");
		}
		
		return bridge;
	}
	
	private void connectSandy()
	{
        //Connect to Service
        Intent intent = new Intent();
        intent.setComponent(toolServiceClass);
        mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			// Only what == ToolMessages.BEARER_MSG is handled and all other message codes are ignored. The payload is
			// read from the bearer_message bundle key.
			case ToolMessages.BEARER_MSG:
				{
					Bundle bundle = msg.getData();
					
				    // A bundle without the bearer_message key is ignored without logging.
				    if(bundle.containsKey("tool.msg.arg.bearer_message"))
				    {
				    	try
				    	{
				    		if(onBearerMessageReceived != null)
				    		{
				    			onBearerMessageReceived.onBearerMessageReceived(bundle.getByteArray("tool.msg.arg.bearer_message"));
				    		}
				    		else
				    		{
				    			ApLog.e("BearerMessage handler from Core is not available");
				    		}
				    	}
				    	catch(ClassCastException ex)
				    	{
				    		ApLog.printStackTrace(ex);
				    	}
				    }
				}
				break;
		}
	}

	public boolean isSandyConnected()
	{
		return sandyMessenger != null;
	}
	
	@Override
	public void sendBearerMessage(byte[] bearerMsg)
	{
		try
		{
			// Before the service connects, or after dispose, the bytes are silently discarded.
			if(sandyMessenger != null)
			{
				sandyMessenger.send(ToolMessages.createBearerMessage(bearerMsg));
			}
		}
		catch(RemoteException ex)
		{
			ApLog.printStackTrace(ex);
		}
	}

	@Override
	public void setOnBearerMessageReceived(OnBearerMessageReceived onBearerMessageReceived)
	{
		this.onBearerMessageReceived = onBearerMessageReceived;
	}
	
	@Override
	public void dispose()
	{
		// The isDisposing flag makes dispose run only once. The bridge leaves bridgeMap, so the
		// next getBridge for the id binds a new one.
		if(!isDisposing)
		{
			isDisposing = true;
			// The two-argument remove deletes the entry only if it still maps to this instance, so
			// a newer bridge for the same id is left in place.
			bridgeMap.remove((int)moduleId, this);
			// Disconnect from Sandy Service
			mContext.unbindService(this);
	        if (sandyMessenger != null)
	        {
	        	sandyMessenger = null;
	            messenger = null;
	        }
	        // Quitting the looper ends the thread, so this bridge can no longer receive messages.
	        if (handler.getHandler() != null)
	        {
	        	handler.getHandler().getLooper().quit();
	        }
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		try
		{
			IToolBinder toolBinder = IToolBinder.Stub.asInterface(service);
			
            if (toolBinder != null)
            {
                //Add the module that I want to send data to.
                messenger = new Messenger(handler.getHandler());
                // Registers the local Messenger under this module id and takes the service's
                // Messenger for that id in return.
                sandyMessenger = toolBinder.getMessenger((int)moduleId, messenger);
                
                ApLog.i("Sandy Messenger" + sandyMessenger.toString());
            }
            
            // A missing binder or a null Messenger is turned into a RemoteException, which the
            // catch below logs; isSandyConnected then stays false.
            if(sandyMessenger == null)
            {
            	throw new RemoteException("The requested tool could not be found");
            }
		}
		catch(Exception ex)
		{
			ApLog.printStackTrace(ex);
		}
	}
}
