package com.dortatix.diagnostics;

/**
 * A Runnable for the tests' timers and posts: whatever mce_run throws goes to the handler instead
 * of ending the executor's or the main thread.
 */
public abstract class MCERunnable implements Runnable {
    private final Thread.UncaughtExceptionHandler m_handler;

    public MCERunnable(Thread.UncaughtExceptionHandler handler) {
        m_handler = handler;
    }

    public abstract void mce_run();

    @Override
    public final void run() {
        try {
            mce_run();
        } catch (Throwable t) {
            if (m_handler != null) {
                m_handler.uncaughtException(Thread.currentThread(), t);
            }
        }
    }
}
