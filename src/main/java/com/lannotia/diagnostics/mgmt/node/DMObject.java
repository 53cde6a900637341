/*
 * Base class for management-tree nodes that answer get, set and exec commands. get, set and
 * synchronous exec each wrap the request in an inner Task, record it by sequence number in a map
 * shared by all instances, and run it on the diagnostics thread pool, where it calls the
 * subclass's processGet, processSet or four-argument exec; completion is reported through the
 * command callback. Asynchronous exec instead asks EngineConnection to create an agent named by
 * getAgent and hands back a correlation id, and later abort and status calls by case id and
 * correlation context go to the engine. Read, write and execute checks delegate to the subclass's
 * Permissions.
 */
package com.lannotia.diagnostics.mgmt.node;

import android.content.Context;
import android.os.AsyncTask;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.Diagnostics;
import com.lannotia.diagnostics.EngineConnection;
import com.lannotia.diagnostics.StatusCodes;
import com.lannotia.diagnostics.casemgmt.CaseManager;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.tools.IToolService;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DMObject {

	/**
	 * OUT_FILE and PERSIST_VALUE match the names DMAgent uses for its output and persist files.
	 */
	protected static final String IN_FILE="in.bin";
	protected static final String OUT_FILE="out.bin";
	protected static final String PERSIST_VALUE="persist.bin";
	protected Context mContext = null;
	protected IToolService toolService = null;
	protected Node node = null;
	/**
	 * Static and keyed only by seq, so it spans every node; a later put with the same seq replaces
	 * the earlier entry.
	 */
	private static HashMap<Short, Task> runningTasks = new HashMap<>();
	protected DMObject(IToolService service, Node node) {
		super();
		this.toolService = service;
		this.mContext = service.getContext();
		this.node = node;
	}
	
	/**
	 * Returns CaseNotExists when the case is unknown and Completed otherwise. mkdir creates only the last level;
	 * this is the directory that DMAgent writes out.bin and persist.bin into.
	 */
	public final int setContext(String caseId,int correlationId,String context)
	{
		String casePath = CaseManager.getCasePath(mContext, caseId);
		if (casePath == null)
			return StatusCodes.CaseNotExists;
		  File agentPath = new File(casePath + "/" +context );
		  if(!agentPath.exists())
	        {
			  agentPath.mkdir();
	        }
		  // The directory exists before the engine starts the agent, so the agent's createFile can
		  // place its files in casePath/context.
		  EngineConnection.get(mContext).execAgent(correlationId,context);
		
		return StatusCodes.Completed;
	}
	public final void get(String caseId,short seq,CommandResult.ICommandCallback callback)
	{
		Task task=new Task(TaskType.GET,caseId, seq, callback);
		// Registered before execution so abort and getStatus can find the task at once;
		// Task.onPostExecute removes it again.
		runningTasks.put(seq, task);
		task.executeOnExecutor(Diagnostics.THREAD_POOL_EXECUTOR,  new DataRecord[]{});
	}
	
	public final void set(String caseId,short seq,CommandResult.ICommandCallback callback,DataRecord value)
	{
		Task task=new Task(TaskType.SET,caseId, seq, callback);
		runningTasks.put(seq, task);
		task.executeOnExecutor(Diagnostics.THREAD_POOL_EXECUTOR,  new DataRecord[]{value});
	}
	
	public final void exec(final String caseId,final short seq,final CommandResult.ICommandCallback callback,final DataRecord args,final ExecutionPolicy policy) throws Exception
	{
		// Any non-zero policy field, or a subclass that always runs asynchronously, takes the
		// agent path.
		if (policy.isAsync() || isExecAsync())
		{
			if (this.getAgent() == null)
			{
				callback.onCommandCompleted(seq, CommandResult.NOT_SUPPORTED);
			}
			else
			{
				// createAgent runs on its own thread, so exec returns before the correlation id
				// exists and the caller receives it through onCommandInit. No map entry is made,
				// so only abort(caseId, correlationContext) reaches such a run.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						int correlationId = EngineConnection.get(mContext).createAgent(caseId, node.getPath(), getAgent(), policy, args);
						callback.onCommandInit(seq, correlationId);

					}
				});
				thread.start();
			}
		}
		else
		{
			Task task = new Task(TaskType.EXEC, caseId, seq, callback);
			runningTasks.put(seq, task);
			task.executeOnExecutor(Diagnostics.THREAD_POOL_EXECUTOR, new DataRecord[] { args });

		}
		
		
		
	}
	public final int abort(short seq)
	{
		if(runningTasks.containsKey(seq))
		{
			// cancel(true) may interrupt the worker. A cancelled task gets onCancelled instead of
			// onPostExecute, so its entry is not removed; an unknown seq is ignored and 0 is
			// returned in every case.
			runningTasks.get(seq).cancel(true);
		}
		
		
		return 0;
	}
	
	
	public final int abort(String caseId, String correlationContext)
	{
		EngineConnection.get(mContext).abort(caseId,correlationContext);
		return 0;
	}
	public final int getStatus(short seq)
	{
		int status=0;
		// 0 means an unknown seq, and 1 to 3 mean pending, running and finished. Because normal
		// completion removes the entry in onPostExecute, 3 is seen only for cancelled tasks left
		// in the map.
		if(runningTasks.containsKey(seq))
		{
			if(runningTasks.get(seq).getStatus()==AsyncTask.Status.PENDING)
			{
				status=1;
			}
			else if(runningTasks.get(seq).getStatus()==AsyncTask.Status.RUNNING)
			{
				status=2;
			}
			else if(runningTasks.get(seq).getStatus()==AsyncTask.Status.FINISHED)
			{
				status=3;
			}	
		}
			return status;
	}
	
	public final int getStatus(String caseId, String correlationContext)
	{
		return EngineConnection.get(mContext).getStatus(caseId,correlationContext);
	}
	public final boolean canRead()
	{

		return getPermissions().canRead();
	}
	public final boolean canWrite()
	{
		return getPermissions().canWrite();
	}
	public final boolean canExecute()
	{
		return getPermissions().canExecute();
	}

	
	/**
	 * An inner class, so doInBackground calls the enclosing node's abstract methods.
	 */
	private class Task extends AsyncTask<DataRecord, Void, Void> {

		private TaskType taskType = TaskType.NONE;
		String caseId=null;
		CommandResult.ICommandCallback callback = null;

		short seq;

		private Task(TaskType taskType,String caseId,  short seq, CommandResult.ICommandCallback callback) {

			super();
			this.seq = seq;
			this.taskType = taskType;
			this.callback = callback;
			this.caseId=caseId;

		}

		@Override
		protected Void doInBackground(DataRecord... args) {
			long currentTime = System.currentTimeMillis();
			switch (taskType) {
			case GET:
				processGet( seq, callback);
				break;
			case SET:
				processSet(seq, callback, args[0]);
				break;

			// An exception from the subclass exec is logged and turned into an ERROR completion
			// for this seq.
			case EXEC:
				
				try {
					exec(caseId, seq, callback, args[0]);
				} catch (Exception e) {
					ApLog.printStackTrace(e);
					e.printStackTrace();
					callback.onCommandCompleted(seq, CommandResult.ERROR);
				}

				break;

			default:
				break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after doInBackground; boxing seq gives a key equal to the
			// Short used by put.
			runningTasks.remove(Short.valueOf(seq));
		}
	}

	private enum TaskType {
		NONE, GET, SET, EXEC
	}
	
	public final Node getNode()
	{
		return node;
	}
	
	public final String getName()
	{
		return node.getName();
	}
	
	public final String getId()
	{
		return node.getId();
	}
	
	/**
	 * The child's path is this node's path; createOnlyChildsNode below differs only in forcing
	 * dynamic to true.
	 */
	protected Node createGetSetNode(String name,String id,String classPath,boolean dynamic)
	{		
	Node dmNode=Node.create( name, node.getPath(), id);
	dmNode.setDynamic(dynamic);
	dmNode.setClassPath(classPath);
	return dmNode;
	}
	
	protected Node createOnlyChildsNode(String name,String id,String classPath)
	{		
	Node dmNode=Node.create( name, node.getPath(), id);
	dmNode.setDynamic(true);
	dmNode.setClassPath(classPath);
	return dmNode;
	}
	
	 public abstract Permissions getPermissions() ;
	public abstract void exec(String caseId,short seq, CommandResult.ICommandCallback callback,DataRecord args) throws Exception;

	protected abstract void processGet(short seq, CommandResult.ICommandCallback callback);

	protected abstract void processSet( short seq,  CommandResult.ICommandCallback callback, DataRecord value);
	public abstract AsyncTask newPostTask(final String caseId, final String correlationId,final CommandResult.ICommandCallback callback);
	public abstract void getDynamicChildren(Context context,ConcurrentHashMap<String, Node> children);
	public abstract boolean isExecAsync();
	public abstract boolean isPersist();
	/**
	 * A null agent name makes asynchronous exec complete at once with NOT_SUPPORTED.
	 */
	public abstract String getAgent();
}
