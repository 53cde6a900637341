package com.dortatix.framework.kernel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dortatix.frameworkhost.FrameworkHostService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import promise.Promise;
import promise.TriggerListener;

/**
 * Starts the kernel as the app does (FrameworkHostService) and plays the web bridge's part: calls
 * ServiceManager.serviceCall, collects a request's events and waits for its outcome.
 */
public final class KernelTestSupport {

    private KernelTestSupport() {
    }

    public interface Setup {
        void run(Context context) throws Exception;
    }

    public static void startKernel() throws Exception {
        startKernel(null);
    }

    /**
     * A first start: the app's files are cleared (they outlive a test here), setup may put files
     * in place, then the kernel starts. The kernel's statics outlive a test in Robolectric's class
     * loader too: they are cleared first.
     */
    public static void startKernel(Setup setup) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        deleteChildren(context.getFilesDir());
        if (setup != null) {
            setup.run(context);
        }
        setStatic(ServiceManager.class, "mInstance", null);
        setStatic(FrameworkHostService.class, "starting", false);
        FrameworkHostService.startedFlag.value = Boolean.FALSE;
        FrameworkHostService.startPromise = new Promise();
        FrameworkHostService.kernelCallback = null;
        Robolectric.buildService(FrameworkHostService.class).create().startCommand(0, 1);
        waitFor(() -> (Boolean) FrameworkHostService.startedFlag.value);
    }

    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteChildren(child);
                child.delete();
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** A request as the bridge sees it: its events and its outcome. */
    public static final class Call {
        public final Promise promise;
        public final List<Object> events = new ArrayList<>();
        private final Object[] outcome = new Object[1];
        private Boolean rejected;

        Call(Promise promise) {
            this.promise = promise;
            promise.addTriggerListener(new TriggerListener<Object>() {
                @Override
                public void onTrigger(Object event) {
                    synchronized (events) {
                        events.add(event);
                    }
                }
            });
            promise.done(value -> settle(value, false)).fail(reason -> settle(reason, true));
        }

        private synchronized void settle(Object value, boolean isRejection) {
            outcome[0] = value;
            rejected = isRejection;
        }

        private synchronized Boolean rejected() {
            return rejected;
        }

        /** Waits for the outcome; fails if it was a rejection. */
        public Object value() throws Exception {
            waitFor(() -> rejected() != null);
            if (rejected()) {
                throw new AssertionError("rejected: " + outcome[0]);
            }
            return outcome[0];
        }

        /** Waits for the outcome; fails unless it was a rejection. */
        public Object reason() throws Exception {
            waitFor(() -> rejected() != null);
            if (!rejected()) {
                throw new AssertionError("resolved: " + outcome[0]);
            }
            return outcome[0];
        }

        public boolean settled() {
            return rejected() != null;
        }

        /** Waits until count events have come. */
        public List<Object> events(int count) throws Exception {
            waitFor(() -> {
                synchronized (events) {
                    return events.size() >= count;
                }
            });
            synchronized (events) {
                return new ArrayList<>(events);
            }
        }

        /** Sends the client's notification {"notification":{"name":name}}. */
        public void notifyClient(String name) throws Exception {
            promise.sendNotification(new JSONObject().put("notification", new JSONObject().put("name", name)));
        }
    }

    public static Call call(String service, int code, JSONObject params) {
        return new Call(ServiceManager.serviceCall(service, code, params == null ? "{}" : params.toString()));
    }
}
