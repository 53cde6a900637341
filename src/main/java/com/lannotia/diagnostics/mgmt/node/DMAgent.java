/*
 * Base class for background agents run as Android AsyncTasks. createAgent loads a subclass by the
 * class name in AgentInfo and calls its (Context, AgentInfo, IStateChangeListener) constructor,
 * which copies the case id, correlation context and arguments. Before running, the agent registers
 * a shutdown receiver that calls the subclass's onPowerDown, and each state change is forwarded to
 * the listener together with the case id and correlation context. Finishing or cancelling
 * unregisters the receiver once and reports Completed or Faulted. Subclasses write results under
 * casePath/correlationContext through getOutputPath and getPersistPath.
 */
package com.lannotia.diagnostics.mgmt.node;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.IStateChangeListener;
import com.lannotia.diagnostics.casemgmt.AgentInfo;
import com.lannotia.diagnostics.casemgmt.CaseManager;
import com.lannotia.diagnostics.messages.data.DataRecord;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class DMAgent extends AsyncTask<DataRecord, Void, Object>   {
	
	

		
	public static class AgentStates
	{
		public static final byte Init=1;
		public static final byte Running=2;
		public static final byte Completed=3;
		public static final byte Faulted=4;
		
		/**
		 * Init counts as running, so 1 and 2 give true while 3 and 4 give false.
		 */
		public static boolean isRunning(int status)
		{
			return (status==Running || status==Init);
		}
		
	}	
	
	public static class AgentExecStates
	{
		public static final byte Executing=1;
		public static final byte Suspended=2;		
	}
	
	
	/**
	 * Receives the shutdown broadcast from Android OS.
	 */
	private BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
		
		
		
		@Override
		public void onReceive(Context ctx, Intent intent) {
			
			String action = intent.getAction();
		
	        if (action.equalsIgnoreCase("android.intent.action.ACTION_SHUTDOWN"))
	        {
	        	onPowerDown();
	        }
			
		}
	};
	
	
	/**
	 * Starts at 0, which matches no AgentStates value.
	 */
	private byte state;
	protected byte execState;
	private String caseId=null;
	protected Context context=null;
	protected String correlationContext=null;
	protected DataRecord args=null;
	private IStateChangeListener stateListener=null;
	
	
	
	
	
	
	public byte getState() {
		return state;
	}
	public void setState(byte state) {
		// A change is stored and published only when the current state is not Init; onCancelled
		// and onPostExecute assign state directly and so bypass this check.
		if(this.state!=AgentStates.Init)
		{
			this.state = state;
			publishProgress();
		}
	}
	
	
	
	
	
	
	
	protected DMAgent(Context ctx,AgentInfo agentInfo,IStateChangeListener listener)
	{
	stateListener=listener;
	
		caseId=agentInfo.getCaseId();
		context=ctx;
		 correlationContext=agentInfo.getCorrelationContext();
		
		
			try {
				// Any exception from getArgs leaves args null, so a subclass can receive no
				// arguments.
				args=agentInfo.getArgs();
			} catch (Exception e) {
				ApLog.printStackTrace(e);
				args=null;
			}
	}
	
	protected abstract void onPowerDown();
	
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Registered before doInBackground starts; the filter's action is the same string that
		// onReceive compares against.
		context.registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		try {
			// Runs on the main thread; a RemoteException from the listener is logged and the state
			// is not sent again.
			stateListener.onStateChanged(caseId,correlationContext,state,execState);
		} catch (RemoteException e) {
			ApLog.printStackTrace(e);		
		}
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// AsyncTask's onCancelled(Object) calls the no-argument onCancelled, so both overrides run
		// on cancellation; nulling the receiver makes the unregister happen once, since
		// unregistering a receiver that is no longer registered throws IllegalArgumentException.
		if(shutdownReceiver!=null)
		{
			context.unregisterReceiver(shutdownReceiver);
			shutdownReceiver=null;
			// An aborted agent reports Faulted, so the listener drops it.
			state=AgentStates.Faulted;
			// Called directly instead of through publishProgress, so the listener hears Faulted
			// synchronously.
			onProgressUpdate();
		}
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(shutdownReceiver!=null)
		{
			context.unregisterReceiver(shutdownReceiver);
			shutdownReceiver=null;
			// A finished agent reports Completed, so the listener drops it.
			state=AgentStates.Completed;
			onProgressUpdate();
		}
	}
	
	@Override
	protected void onCancelled(Object result) {
		super.onCancelled(result);
		if(shutdownReceiver!=null)
		{
			context.unregisterReceiver(shutdownReceiver);
			shutdownReceiver=null;
		}
	}
	
	public static DMAgent createAgent(Context context,AgentInfo agentInfo,IStateChangeListener stateChangeListener)
	{
		DMAgent agent=null;
		
	Class<DMAgent> agentclass;
		try {
			// Any of the caught reflective failures is logged and null is returned; a class that
			// does not extend DMAgent fails at the assignment below with ClassCastException, which
			// is caught as well.
			agentclass = (Class<DMAgent>) Class.forName(agentInfo.getAgentClassPath());
		
		Constructor<DMAgent> ctor = agentclass.getDeclaredConstructor(Context.class,AgentInfo.class,IStateChangeListener.class);
		agent= ctor.newInstance(context,agentInfo,stateChangeListener);
		
		} catch (ClassNotFoundException e) {
			ApLog.printStackTrace(e);
		} catch (ClassCastException e)
		{
			ApLog.printStackTrace(e);
		} catch (InvocationTargetException e) {
			ApLog.printStackTrace(e);
		} catch (NoSuchMethodException e) {
			ApLog.printStackTrace(e);
		} catch (InstantiationException e) {
			ApLog.printStackTrace(e);
		} catch (IllegalAccessException e) {
			ApLog.printStackTrace(e);
		}
		
		return agent;
	}
	
	/**
	 * The file names match DMObject's OUT_FILE and PERSIST_VALUE; the directory that holds them is
	 * made by DMObject.setContext.
	 */
	protected String getOutputPath()
	{
		return createFile("out.bin");
	}

	protected String getPersistPath()
	{
		return createFile("persist.bin");
	}

	/**
	 * Builds the path casePath/correlationContext/fileName and sets the file readable and writable
	 * for its owner only. An existing file is reused as it is. Returns null when the case path is
	 * unknown or createNewFile fails, for example when the parent directory is missing.
	 */
	private String createFile(String fileName)
	{
		String path=null;	
		
		String casePath=CaseManager.getCasePath(context,caseId);
		if(casePath==null)
			return path;
		
		File file=new File(casePath+"/"+correlationContext+"/"+fileName);
		// Permissions are set only when the file is created here; a file already present keeps its
		// own.
		if(!file.exists())
		{
			try {
				file.createNewFile();
				file.setReadable(true, true);
				file.setWritable(true, true);
			} catch (IOException e) {
				ApLog.printStackTrace(e);
				return path;
			}
		}
		path=file.getAbsolutePath();	
	return path;
	}
}
