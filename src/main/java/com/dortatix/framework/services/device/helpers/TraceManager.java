/*
 * Blocking first-in, first-out queue of TraceEntry items, shared by producers that call Enqueue
 * and a consumer that calls Dequeue. The object's own monitor is the lock. Enqueue appends an
 * entry and wakes one waiting thread. Dequeue takes the oldest entry, or waits until one arrives.
 */
package com.dortatix.framework.services.device.helpers;

import trace.TraceEntry;

import logging.LogFormatter;

import android.util.Log;

import java.util.Vector;

public class TraceManager {
    Vector<TraceEntry> m_vecQueue = new Vector<TraceEntry>();

    public TraceEntry Dequeue(){
        TraceEntry trcReturn;
        synchronized(this){
            if(m_vecQueue.size() > 0) {
                trcReturn = m_vecQueue.get(0);
                m_vecQueue.remove(0);
            } else {
                try {
                    // After waking, Dequeue calls itself to check again, which also covers a
                    // wakeup that finds the queue empty. An interrupt restores the flag and
                    // returns null.
                    wait();
                } catch (InterruptedException e) {
                    Log.d("mce", LogFormatter.format("Enqueue Exception: " + e));
                    Thread.currentThread().interrupt();
                    return null;
                }
                trcReturn = Dequeue();
            }
        }
        return trcReturn;
    }

    public void Enqueue(int nTrace, Object obInTrace){
        synchronized(this){
            // Re-entering the same monitor in the overload below is allowed, since Java locks are
            // reentrant.
            Enqueue(new TraceEntry(nTrace, obInTrace));
        }
    }

    public void Enqueue(TraceEntry trcIn){
        synchronized(this){
            try {
                m_vecQueue.add(trcIn);
                // notify wakes a single waiter, which matches the one entry just added.
                notify();
            } catch (Exception e){
                Log.d("mce", LogFormatter.format("Enqueue Exception: " + e));
            }
        }
    }
}
