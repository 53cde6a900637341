/*
 * Stand-in for androidx.window's WindowAreaController: this platform has no window-area
 * extensions, so a request to present on (presentContentOnWindowArea) or move the activity to
 * (transferActivityToWindowArea) another area ends at once with an UnsupportedOperationException
 * given to the callback.
 */
package androidx.window.area;

import android.app.Activity;
import android.os.Binder;

import java.util.concurrent.Executor;

public final class WindowAreaController {

    public void presentContentOnWindowArea(Binder token, Activity activity, Executor executor, final WindowAreaPresentationSessionCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSessionEnded(new UnsupportedOperationException("no window areas"));
            }
        });
    }

    public void transferActivityToWindowArea(Binder token, Activity activity, Executor executor, final WindowAreaSessionCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSessionEnded(new UnsupportedOperationException("no window areas"));
            }
        });
    }
}
