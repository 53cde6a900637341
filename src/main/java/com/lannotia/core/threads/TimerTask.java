/*
 * Wraps a Runnable in an IFeatureTask that runs it on a timer; the constructor picks the inner
 * task, and run and onStopped only forward to it. The (Runnable, long) form runs and pauses in a
 * loop, the (long, Runnable) form waits once and runs once, and the (int, Runnable, long) form
 * waits and then loops. Interrupting the running thread ends each form, because its sleep then
 * throws.
 */
package com.lannotia.core.threads;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.CommonUtils;

public class TimerTask implements IFeatureTask{
    /**
     * Set by every constructor, so run and onStopped never see it null.
     */
    private IFeatureTask task;

    public TimerTask(final Runnable runnable, final long period){
        task = new IFeatureTask() {
            @Override
            public void run() {
                // The runnable runs first and the sleep comes after, so the first run is
                // immediate; an exception thrown by the runnable is not caught and ends the loop.
                do {
                    try {
                        runnable.run();
                        Thread.sleep(period);         //1000 milliseconds is one second.
                    } catch(InterruptedException ex) {
                        ApLog.printStackTrace(ex);
                        CommonUtils.get().printStacktrace(ex, getClass().getSimpleName());
                        return;
                    }
                } while (!Thread.currentThread().isInterrupted());
            }

            @Override
            public void onStopped() {
            }
        };
    }

    public TimerTask(final long delay, final Runnable runnable){
        task = new IFeatureTask() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);         //1000 milliseconds is one second.
                    runnable.run();
                } catch(InterruptedException ex) {
                    ApLog.printStackTrace(ex);
                    CommonUtils.get().printStacktrace(ex, getClass().getSimpleName());
                    // Calls the inner task's own onStopped, which does nothing, not the one on
                    // TimerTask.
                    onStopped();
                }
            }

            @Override
            public void onStopped() {
            }
        };
    }

    public TimerTask(final int delay, final Runnable runnable, final long period){
        task = new IFeatureTask() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);         //1000 milliseconds is one second.
                    do {
                        runnable.run();
                        Thread.sleep(period);         //1000 milliseconds is one second.
                    } while (!Thread.currentThread().isInterrupted());
                } catch(InterruptedException ex) {
                    ApLog.printStackTrace(ex);
                    CommonUtils.get().printStacktrace(ex, getClass().getSimpleName());
                    // Clears the thread's interrupt status before run returns.
                    Thread.interrupted();
                }
            }

            @Override
            public void onStopped() {
            }
        };
    }

    @Override
    public void run() {
        task.run();
    }

    @Override
    public void onStopped() {
        task.onStopped();
    }
}
