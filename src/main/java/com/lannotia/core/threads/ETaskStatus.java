/*
 * Task lifecycle states; isAlive is true only for RUNNING or PENDING.
 */
package com.lannotia.core.threads;

public enum ETaskStatus {
	NO_STATUS,INVALID_TASK,RUNNING, COMPLETED,PENDING;
	
	public boolean isAlive() {
		return this == RUNNING || this == PENDING;
	}
}
