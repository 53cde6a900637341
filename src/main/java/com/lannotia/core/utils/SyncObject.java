/*
 * Lets one thread block until another signals it, using a private lock object. A release that
 * happens while no thread is waiting is not remembered.
 */
package com.lannotia.core.utils;

public class SyncObject {
    private final Object object = new Object();

    /**
     * A positive tmout waits at most that many milliseconds; zero or a negative value waits until
     * notified. An interrupt is printed and the method returns.
     */
    public void waitFor(int tmout) {
        synchronized (this.object) {
            try {
                if (tmout > 0) {
                    this.object.wait((long) tmout);
                } else {
                    this.object.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        synchronized (this.object) {
            // Wakes a single waiting thread, while releaseAll wakes every waiting thread.
            this.object.notify();
        }
    }

    public void releaseAll() {
        synchronized (this.object) {
            this.object.notifyAll();
        }
    }
}
