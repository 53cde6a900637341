/*
 * Runs submitted tasks on up to DEFAULT_THREADS_IN_POOL Labor threads, with one executor per
 * qualifier kept in a static registry. startAsync wraps a task under a random reference id, marks
 * it PENDING, appends it to a FIFO queue and tries to hand it to a new or free labor. A labor that
 * finishes calls laborFreed, which marks its task COMPLETED and gives it the first queued task
 * whose queue name no busy labor is using, so tasks sharing a name run one after another.
 * getTaskStatus reads the status map; stopTask and stopFeature interrupt labors.
 */
package com.lannotia.core.threads;

import android.content.Context;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.CommonUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This Task Executor is mechanism for parallel execution of tasks
 *
 */
public class TaskPoolExecutor {
	/**
	 * Fixed number of labor slots; when all are busy, further tasks wait in the queue until some
	 * labor calls laborFreed.
	 */
	public static final int DEFAULT_THREADS_IN_POOL = 20;

	public static final HashMap<String, TaskPoolExecutor> instances = new HashMap<String, TaskPoolExecutor>();


	/**
	 * Pending wrappers in arrival order; appends go to the end and allotJobToLabor scans from
	 * index 0.
	 */
	private Vector aFeatureTaskQueue;
	 
	/**
	 * Slots are filled lazily by allotThreadIfLaborThreadsFree, and a slot holds its labor until
	 * startFeature replaces the array.
	 */
	private Labor apLabor[];
	/**
	 * Entries are only added or overwritten, never removed, so used ids stay reserved for
	 * getNextTaskId until startFeature replaces the map.
	 */
	private HashMap<Integer, ETaskStatus> featureTaskIdsList;// key- -> taskId, value -> ETaskStatus for the feature task
	
	protected TaskPoolExecutor() {
		int maxThreadNum = DEFAULT_THREADS_IN_POOL;
		aFeatureTaskQueue = new Vector();
		apLabor = new Labor[maxThreadNum];
		featureTaskIdsList = new HashMap<Integer, ETaskStatus>();


	}
	
	/**
	 * Creates the executor the first time a qualifier is seen; later calls share it. Example:
	 * getInstance(null) and getInstance("") both return the "default" executor.
	 */
	public static TaskPoolExecutor getInstance(String cstQualifier){
		String trueQ = null;
		if(cstQualifier==null||cstQualifier.length()==0){
			trueQ = "default";
		}else
			trueQ = cstQualifier;
		if(!instances.containsKey(trueQ)){
			TaskPoolExecutor temp = new TaskPoolExecutor(); 
			instances.put(trueQ, temp);
		}
		return instances.get(trueQ);
	}
	
	/**
	 * Only drops the registry entry and does not stop its labors. The qualifier is used as given,
	 * so removeInstance(null) leaves "default" in place.
	 */
	public static void removeInstance(String cstQualifier){
		if(instances.containsKey(cstQualifier))
			instances.remove(cstQualifier);
	}
	
	/**
	 * TASK_OBJECT must be an IFeatureTask. The id is returned right after queueing, possibly
	 * before the task starts, for use with getTaskStatus and stopAsync.
	 */
	public int startAsync(Map<String,Object> paramsMap ) {
			
		IFeatureTask aFeatureTask = (IFeatureTask) paramsMap.get(ExecuteMapKeys.TASK_OBJECT);
		IExecutionObserver aExecutionObserverToComplete = null;
		String queueName = null;
				
		if(paramsMap.containsKey(ExecuteMapKeys.EXECUTION_OBSERVER_OBJECT))
			aExecutionObserverToComplete = (IExecutionObserver) paramsMap.get(ExecuteMapKeys.EXECUTION_OBSERVER_OBJECT);
		
		if(paramsMap.containsKey(ExecuteMapKeys.QUEUE_NAME)){
			queueName = (String) paramsMap.get(ExecuteMapKeys.QUEUE_NAME);
			ApLog.i(" queue Name"+queueName);
		}
		
		int taskRefernceId = getNextTaskId();
		
		// The branches differ only in which optional parts the wrapper carries; owner id is always
		// 0.
		if(aExecutionObserverToComplete!=null && queueName!=null)
			execute(aFeatureTask, 0, taskRefernceId, aExecutionObserverToComplete, queueName);
		else if(aExecutionObserverToComplete!=null)
			execute(aFeatureTask, 0, taskRefernceId, aExecutionObserverToComplete);
		else if(queueName!=null)
			execute(aFeatureTask, 0, taskRefernceId, null, queueName);
		else
			execute(aFeatureTask, 0, taskRefernceId);
		
		
		return taskRefernceId;
	}
	
	public void stopAsync(int featureTaskReferenceId){
		stopTask(featureTaskReferenceId);
	}
	
	private int execute(IFeatureTask aFeatureTask, int ownerID, int taskID){
		FeatureTaskWrapper aFeatureTaskWrapper = new FeatureTaskWrapper(ownerID,taskID);
		aFeatureTaskWrapper.setaFeatureTask(aFeatureTask);
		// Status is recorded before queueing, so the id is known before a labor can mark it
		// RUNNING.
		synchronized (featureTaskIdsList) { featureTaskIdsList.put(aFeatureTaskWrapper.getaFeatureTaskId(), ETaskStatus.PENDING); }
		execute(aFeatureTaskWrapper);
		return aFeatureTaskWrapper.getaFeatureTaskId();
	}

	private int execute(IFeatureTask aFeatureTask, int ownerID, int taskID, IExecutionObserver aExecutionObserverToComplete){
		FeatureTaskWrapper aFeatureTaskWrapper = new FeatureTaskWrapper(ownerID,taskID);
		aFeatureTaskWrapper.setaFeatureTask(aFeatureTask);
		aFeatureTaskWrapper.setaExecutionObserver(aExecutionObserverToComplete);
		synchronized (featureTaskIdsList) { featureTaskIdsList.put(aFeatureTaskWrapper.getaFeatureTaskId(), ETaskStatus.PENDING); }
		execute(aFeatureTaskWrapper);
		return aFeatureTaskWrapper.getaFeatureTaskId();
		
	}
	
	private int execute(IFeatureTask aFeatureTask, int ownerID, int taskID, IExecutionObserver aExecutionObserverToComplete,String queueName){
		FeatureTaskWrapper aFeatureTaskWrapper = new FeatureTaskWrapper(ownerID,taskID);
		aFeatureTaskWrapper.setaFeatureTask(aFeatureTask);
		if(aExecutionObserverToComplete!=null)
				aFeatureTaskWrapper.setaExecutionObserver(aExecutionObserverToComplete);
		aFeatureTaskWrapper.setaQueueName(queueName);
		synchronized (featureTaskIdsList) { featureTaskIdsList.put(aFeatureTaskWrapper.getaFeatureTaskId(), ETaskStatus.PENDING); }
		execute(aFeatureTaskWrapper);
		
		return aFeatureTaskWrapper.getaFeatureTaskId();
	}
	
	/**
	 * The task started by this call is not necessarily the new one, since allotJobToLabor takes
	 * the first eligible task in the queue.
	 */
	private void execute(FeatureTaskWrapper aFeatureTaskWrapper) {

		synchronized (aFeatureTaskQueue) {
			// queue up the execution
			aFeatureTaskQueue.addElement(aFeatureTaskWrapper);
		}

		allotThreadIfLaborThreadsFree();

	}

	/**
	 * Hands out at most one task per call: the first empty slot gets a newly started labor,
	 * otherwise the first free labor is used. When all 20 are busy, nothing happens and the task
	 * stays queued.
	 */
	private void allotThreadIfLaborThreadsFree() {

		synchronized (apLabor) {
			for (int i = 0; i < apLabor.length; i++) {
				Labor tLabor = apLabor[i];
				if (tLabor == null) {
					//create new labor since none is present
					tLabor = new Labor();
					tLabor.setTaskPoolExecutor(this);
					// selectTask works on the new labor whether or not run has reached its wait
					// yet, because its state starts as free.
					tLabor.start();
					apLabor[i] = tLabor;
					//allot job to Labor
					allotJobToLabor(tLabor);
					
					break;
				}					
				if ((tLabor != null) && tLabor.isLaborFree()) {
					//allot job to Labor
					allotJobToLabor(tLabor);
					break;
				}
			}
		}

	}

	/**
	 * Only affects a task running on a busy labor; a queued task stays queued and will still run.
	 * The labor marks the id COMPLETED once the interrupted task returns.
	 */
	public void stopTask(int featureTaskReferenceId) {
		//search available labors for the task to stop
		synchronized (apLabor) {
			for (int i = 0; i < apLabor.length; i++) {
				Labor tLabor = apLabor[i];
							
				if ((tLabor != null) && (tLabor.laborState == Labor.STATE_BUSY) && (((FeatureTaskWrapper)tLabor.getCurrentFeatureTask()).getaFeatureTaskId()==featureTaskReferenceId)) {
					try {
						tLabor.stopJob();
						
					} catch (Exception e) {
					ApLog.printStackTrace(e);
					}
				}
						
			}
		}
	}
	
	/**
	 * NO_STATUS is only the initial value. An id never passed to execute, such as one only drawn
	 * from getNextTaskId, yields INVALID_TASK.
	 */
	public ETaskStatus getTaskStatus(int featureTaskReferenceId) {
		
		ETaskStatus status = ETaskStatus.NO_STATUS;
			synchronized (featureTaskIdsList) {
			if(featureTaskIdsList.containsKey(featureTaskReferenceId))
			status = featureTaskIdsList.get(featureTaskReferenceId);
			else
				status = ETaskStatus.INVALID_TASK;
			}
		return status;		
	}

	/**
	 * Runs on the labor's own thread after it has gone free. The queue lock is taken before the
	 * status lock, in the same order as allotJobToLabor.
	 */
	protected void laborFreed(Labor aLabor) {
		//this will be called once the job assigned to the labour has completed 
		synchronized (aFeatureTaskQueue) {
			synchronized (featureTaskIdsList) {
				featureTaskIdsList.put(aLabor.afeatureTaskId, ETaskStatus.COMPLETED);
			}
		}
		allotJobToLabor(aLabor);
		

	}

	/**
	 * Example: with the queue [A(q1), B(q1), C(no name)] and a labor running q1, A and B are
	 * skipped and C is taken at index 2. The task leaves the queue and turns RUNNING only if
	 * selectTask accepts it.
	 */
	private void allotJobToLabor(Labor aLabor) {
		//allot the labor a new job from queue
		synchronized (aFeatureTaskQueue) {
			if(!aFeatureTaskQueue.isEmpty()){
				Object aTempTask = null;
				int index = 0;
				for ( index = 0; index < aFeatureTaskQueue.size(); index++) {				
					 aTempTask = aFeatureTaskQueue.elementAt(index);
					 if(!(aTempTask instanceof FeatureTaskWrapper)|| (queueBusy(((FeatureTaskWrapper)aTempTask).getaQueueName()))){
						aTempTask = null;
						continue;
					}else
						break;
								
				}
				
				if(aTempTask!=null){					
					if(aLabor.selectTask(aTempTask,((FeatureTaskWrapper)aTempTask).getaFeatureTaskId())){
						synchronized (aFeatureTaskQueue) {
							aFeatureTaskQueue.removeElementAt(index);
						}
						synchronized (featureTaskIdsList) {
							featureTaskIdsList.put(((FeatureTaskWrapper)aTempTask).getaFeatureTaskId(), ETaskStatus.RUNNING);
						}
					}	
				}
			}
		}
			
		

	}

	/**
	 * A null name never blocks. A name is busy when any labor that is not free holds a wrapper
	 * with that name; the labor being allotted is already free, so its own last task does not
	 * count.
	 */
	private boolean queueBusy(String queueName2) {
		
		if(queueName2 == null)
			return false;
		boolean isQueueInUse = false;
		for (int i = 0; i < apLabor.length; i++) {
			Labor tLabor = apLabor[i];
			if ((tLabor != null) && !(tLabor.isLaborFree()) && (tLabor.getCurrentFeatureTask() instanceof FeatureTaskWrapper) && (queueName2.equals(((FeatureTaskWrapper)tLabor.getCurrentFeatureTask()).getaQueueName() ))) {
					isQueueInUse = true;
					break;					
			}
					
		}		
		return isQueueInUse;
	}

	
	/**
	 * Replaces the queue, the slots and the status map with fresh empty ones, so labors in the old
	 * array are no longer reachable from this executor.
	 */
	public void startFeature(Context context) throws Exception {
		// Initialize the task pool executor
		
			
			aFeatureTaskQueue = new Vector();
			int maxThreadNum = DEFAULT_THREADS_IN_POOL;
			apLabor = new Labor[maxThreadNum];
			featureTaskIdsList = new HashMap<Integer, ETaskStatus>();

		
	}

	
	/**
	 * stopLabor runs first, so each labor leaves its loop instead of waiting again; stopJob then
	 * interrupts it and calls onStopped. Failures are logged per labor, so the remaining labors
	 * are still stopped.
	 */
	public void stopFeature() throws Exception {
		// cleanup the task pool executor
		for (int i = 0; i < apLabor.length; i++) {
			Labor tLabor = apLabor[i];
			if (tLabor != null) {
				try {
					tLabor.stopLabor();
					tLabor.stopJob();
					
				} catch (Exception e) {
					ApLog.printStackTrace(e);
					CommonUtils.get().printStacktrace(e, this.getClass().getSimpleName());
				}
			}					
		}

	}
	
	/**
	 * Draws random ints until one is nonzero and not in the status map. The id is not recorded
	 * here; execute records it as PENDING.
	 */
	public int getNextTaskId() {
		int featureTaskId = 0;
		SecureRandom random = new SecureRandom();
		synchronized (featureTaskIdsList) {
		while(featureTaskId ==0||(featureTaskIdsList.containsKey(featureTaskId))){
			featureTaskId = random.nextInt();			
		}
		}
		return featureTaskId;		
	}


}
