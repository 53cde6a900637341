/*
 * Worker thread for TaskPoolExecutor that runs one task at a time. selectTask hands it a wrapper
 * and wakes it. run unwraps the task and observer, runs them through executeTask, clears the slot,
 * goes back to STATE_FREE and calls laborFreed so the executor can give it the next queued task.
 * stopLabor moves it to STATE_CLOSING so the loop ends after its current pass, and stopJob
 * interrupts it and calls the task's onStopped.
 */
package com.lannotia.core.threads;

import com.lannotia.core.logger.ApLog;

class Labor extends Thread {
	static final int STATE_FREE = 10;
	static final int STATE_BUSY = 20;
	static final int STATE_CLOSING = 30;
	int laborState = STATE_FREE;
	private Object afeatureTaskToExecute;
	private TaskPoolExecutor apTaskPoolExecutor;
	/**
	 * Id of the last selected task; it is not reset when the task ends, and laborFreed reads it to
	 * mark that id COMPLETED.
	 */
	public int afeatureTaskId;
	
	public Labor() {
		laborState = STATE_FREE;
	}
	
	/**
	 * Accepts a task only while free, marking itself busy under the lock so two allotments cannot
	 * both take it. Returns false when busy or closing, and the caller then leaves the task
	 * queued.
	 */
	protected synchronized boolean selectTask(Object featureTaskToExecute, int featureTaskId) {
		if (laborState == STATE_FREE) {			
			laborState = STATE_BUSY;
			this.afeatureTaskToExecute = featureTaskToExecute;
			afeatureTaskId = featureTaskId;
			ApLog.i("task selected");			
			notify();
			return true;
		}
		return false;
	}

	/**
	 * The interrupt wakes a blocking wait or sleep in the running task with InterruptedException.
	 * Any exception from onStopped is logged and rethrown to the caller.
	 */
	protected synchronized void stopJob() throws Exception{
		
			try {
				//if job is running, interrupt it
				this.interrupt();
				//then inform the feature task to clear up
				if(afeatureTaskToExecute != null)
					((IFeatureTask)((FeatureTaskWrapper)this.afeatureTaskToExecute).getaFeatureTask()).onStopped();
			} catch (Exception e) {
				ApLog.printStackTrace(e);
				throw e;
			}
		
	}
	public void run() {
		while (laborState != STATE_CLOSING) {		
		
			synchronized (this) {
				try {
					// Waits only when no task has been handed over yet, so a selectTask that ran
					// earlier is seen without waiting; an interrupt here ends the thread.
					if (afeatureTaskToExecute == null) {
						wait();
					}
				} catch (InterruptedException ex) {
					ApLog.printStackTrace(ex);
					break;
				}				
				}
				IExecutionObserver executorObserverToComplete = null;
				Object paramtask=null;
				if (afeatureTaskToExecute != null) {
					
					paramtask = afeatureTaskToExecute;
					if(this.afeatureTaskToExecute instanceof FeatureTaskWrapper ){
						FeatureTaskWrapper aFeatureTaskWrapper = (FeatureTaskWrapper) afeatureTaskToExecute;
						executorObserverToComplete = aFeatureTaskWrapper.getaExecutionObserver();
						paramtask = aFeatureTaskWrapper.getaFeatureTask();
					}
					ApLog.i( " Executing task");
					executeTask(paramtask,executorObserverToComplete);
				} 
				// The slot is cleared before the state returns to free, so queueBusy and stopTask
				// stop matching the finished task.
				afeatureTaskToExecute = null;
				//set the Labor state to free
				synchronized (this) {
					// A labor told to close stays closing, so the while condition ends the loop.
					if (laborState != STATE_CLOSING)
						laborState = STATE_FREE;
				}
				//once free notify the thread manager
				apTaskPoolExecutor.laborFreed(this);
			
		}
		ApLog.i( " exiting run method");
	}

	/**
	 * The observer is told the task was initiated before the run, and completed only if run
	 * returns normally. A RuntimeException is passed to featureTaskErrored and then caught, so the
	 * thread keeps serving.
	 */
	private void executeTask(Object paramTask, IExecutionObserver aExecutionObserverToComplete) {
	
			if(aExecutionObserverToComplete!=null)
				aExecutionObserverToComplete.featureTaskInitiated();
			
			try {
				if(paramTask instanceof Runnable )
					 ((Runnable) paramTask).run();
				else if(paramTask instanceof IFeatureTask )
					((IFeatureTask) paramTask).run();

				
				if(aExecutionObserverToComplete!=null)
					aExecutionObserverToComplete.featureTaskCompleted();

			} catch (RuntimeException rte) {
				ApLog.printStackTrace(rte);
				if(aExecutionObserverToComplete!=null)
					aExecutionObserverToComplete.featureTaskErrored(rte);
				
			}
	
	}


	/**
	 * A thread that has not started yet, or has died, counts as not free.
	 */
	public boolean isLaborFree() {
		return (this.isAlive() && this.laborState == STATE_FREE) ;
	}

	public void setTaskPoolExecutor(TaskPoolExecutor aTaskPoolExecutor) {
	this.apTaskPoolExecutor = aTaskPoolExecutor;	
	}

	public Object getCurrentFeatureTask() {
		return afeatureTaskToExecute;
	}

	/**
	 * Only flags closing and wakes a waiting thread; a task already running keeps going unless
	 * stopJob also interrupts it.
	 */
	public synchronized void stopLabor() {
		laborState = 30;
		ApLog.i( " State is " + laborState);
		notify();
		
	}
}
