/*
 * Holds one submitted task together with its reference id, owner id, optional observer and
 * optional queue name. TaskPoolExecutor queues it, and Labor unwraps the task and observer to run
 * them.
 */
package com.lannotia.core.threads;

class FeatureTaskWrapper{
	
	private int aFeatureTaskId;
	
	private int ownerId;
	
	/**
	 * Null means the task is never held back; a queued task whose name is in use on a busy labor
	 * is skipped until that labor frees.
	 */
	private String aQueueName;
	
	private Object aFeatureTask;
	
	private IExecutionObserver  aExecutionObserver;
	
	
	
	public FeatureTaskWrapper(int ownerId , int taskID ){		
		this.aFeatureTaskId = taskID;
		this.ownerId = ownerId;
	}
	
	
	/**
	 * @return the aQueueName
	 */
	public String getaQueueName() {
		return aQueueName;
	}


	/**
	 * @param aQueueName the aQueueName to set
	 */
	public void setaQueueName(String aQueueName) {
		this.aQueueName = aQueueName;
	}


	public Object getaFeatureTask() {
		return aFeatureTask;
	}

	public void setaFeatureTask(Object aFeatureTask) {
		this.aFeatureTask = aFeatureTask;
	}

	public IExecutionObserver getaExecutionObserver() {
		return aExecutionObserver;
	}

	public void setaExecutionObserver(IExecutionObserver aExecutionObserver) {
		this.aExecutionObserver = aExecutionObserver;
	}

	public int getaFeatureTaskId() {
		return aFeatureTaskId;
	}

}
