package com.lannotia.genie.utils;

/**
 * A replacement for C# AutoResetEvent
 * 
 */
public class AutoResetEvent {

	private static final String TAG = "AutoResetEvent";
	private final Object monitor = new Object();
	/**
	 * waitOne and set read and write open under monitor. volatile matters for reset, which writes
	 * without taking the lock.
	 */
	private volatile boolean open = false;

	/**
	 * Create an auto-reset-event with an initial state (true/false are the
	 * values that usually make sense a initial value)
	 * 
	 * @param open
	 *            initial state of the event
	 */
	public AutoResetEvent(boolean open) {
		this.open = open;
	}

	/**
	 * Synchronously and atomically wait for the event to be set. If the event
	 * is set then immediately return. If the event is not set then the calling
	 * thread will synchronously and atomically be placed into a waiting state
	 * until the event becomes set. The thread can become unblocked due to
	 * interruption, <b>WITHOUT</b> the event becoming set.
	 * 
	 * @throws InterruptedException
	 *             if the current thread is interrupted while waiting for the
	 *             event to be set.
	 */
	public void waitOne() throws InterruptedException {

		synchronized (monitor) {

			// open is rechecked after every wake-up, so a spurious wake or a set already taken by
			// another waiter sends the thread back to waiting.
			while (!open) {

				monitor.wait();
			}

			// Clearing open inside the lock lets only one waiter through per set().
			open = false;
		}
	}

	/**
	 * Synchronously and atomically wait for the event to be set. If the event
	 * is set then immediately return. If the event is not set then the calling
	 * thread will synchronously and atomically be placed into a waiting state
	 * until the event becomes set. The thread can become unblocked due to the
	 * millisecond timeout expiring, interruption, or the event becoming set.
	 * 
	 * @param msTimeout
	 *            the millisecond timeout to wait for, specify {@link Long}
	 *            .MAX_VALUE to wait forver
	 * @return true if and only if the return was due to the event becoming set
	 * @throws InterruptedException
	 *             if the current thread is interrupted while waiting for the
	 *             event to be set.
	 */
	public boolean waitOne(long msTimeout) throws InterruptedException {

		boolean signaled = false;
		
		synchronized (monitor) {

			long tBefore = System.currentTimeMillis();

			while (!open) {

				// Elapsed time is measured from the first wait, so all waits share msTimeout.
				long remaining = msTimeout - (System.currentTimeMillis() - tBefore);
				
				if(remaining <= 0){
					//Timeout has occurred
					return signaled;
				}
				
				monitor.wait(remaining);
			}

			open = false;
			signaled = true;
		}
	
		return signaled;
	}

	/**
	 * Opens this event and notifies one blocked thread to continue
	 */
	public void set() {

		synchronized (monitor) {

			open = true;

			// notify wakes at most one waiter. If no thread is waiting, open stays true for the
			// next caller.
			monitor.notify();

		}
	}

	/**
	 * Resets the event to a non-signaled state.
	 */
	public void reset() {
		// This write is made without holding monitor and relies on volatile for visibility.
		open = false;
	}
}
