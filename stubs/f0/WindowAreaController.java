/*
 * Stand-in for androidx.window's WindowAreaController: this platform has no window-area
 * extensions, so a request to present on (b) or move the activity to (c) another area ends at
 * once with an UnsupportedOperationException given to the callback.
 */
package f0;

import android.app.Activity;
import android.os.Binder;

import java.util.concurrent.Executor;

import callbacks.CheckerCallback;
import monitoring.RearScreenCallback;

public final class WindowAreaController {

    public void b(Binder token, Activity activity, Executor executor, final CheckerCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSessionEnded(new UnsupportedOperationException("no window areas"));
            }
        });
    }

    public void c(Binder token, Activity activity, Executor executor, final RearScreenCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSessionEnded(new UnsupportedOperationException("no window areas"));
            }
        });
    }
}
