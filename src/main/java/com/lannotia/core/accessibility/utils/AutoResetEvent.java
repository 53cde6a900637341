/*
 * A one-shot signal between threads. set opens it and wakes one waiter, and the waitOne call that
 * passes closes it again. Each set therefore releases at most one wait, and a set made while
 * nobody waits is kept until the next wait.
 */
package com.lannotia.core.accessibility.utils;

import android.util.Log;

public class AutoResetEvent {
	
	private static  final String TAG = "AutoResetEvent";

    private final Object monitor = new Object();
    private volatile boolean open = false;
    private String name = "";
    
    
    public AutoResetEvent(String name, boolean open) {
    	this.open = open;
    	this.name = name;
    	
    	Log.d(TAG, "new AutoResetEvent(" + this.name + ") instance: " + this.hashCode());
    }

    public void waitOne() throws InterruptedException {
    	
    	Log.d(TAG, "waitOne: " + this.hashCode());
    	
        synchronized(monitor) {
            // The loop re-checks the flag after every wakeup, so a spurious wakeup does not
            // release the waiter.
            while(open==false) {
                monitor.wait();
            }
            open = false;       // close for other behaviours possibly waiting on monitor.
        }
        
        Log.d(TAG, "waitOne DONE: " + this.hashCode());
    }

    public boolean waitOne(long milliseconds) throws InterruptedException {

        Log.d(TAG, "AutoResetEvent(" + this.name + ")::waitOne(" + milliseconds + "): " + this.hashCode());
        
        synchronized(monitor) {
            // all waits share one deadline
            long deadline = System.currentTimeMillis() + milliseconds;
            while(open==false){
                long remaining = deadline - System.currentTimeMillis();
                // The method returns false once the overall timeout has passed.
                if (remaining <= 0) {
                    return false;
                }
                monitor.wait(remaining);
            }
            
            open = false;       // close for other behaviours possibly waiting on monitor.
        }
        
        Log.d(TAG, "AutoResetEvent(" + this.name + ")::waitOne(" + milliseconds + ") DONE: " + this.hashCode());
        
        return true;
    }

    public void set(){
    	
    	Log.d(TAG, "AutoResetEvent(" + this.name + ")::set: " + this.hashCode());
    	
        synchronized(monitor) {
            open = true;
            // notify wakes a single waiter, matching the one waiter that a single open flag can
            // release.
            monitor.notify();
        }
    }

    public void reset() {
        // Closes the flag without taking the monitor; the volatile field makes the write visible
        // to other threads.
        open = false;
    }
}
