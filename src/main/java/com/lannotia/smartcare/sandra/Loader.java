/*
 * Single shared context for the script runtime. It owns the enrollment, connector, analytics and
 * iqi objects, two bridges, and a trace file that is emptied whenever a new instance is built. It
 * turns requests and responses into and out of JSON, with null on any failure. It resolves a
 * runtime context per object-stack key and finds, by reflection, the run method of a class with
 * its nested In and Out types. getRunMethod refreshes the stored runtime context, and
 * getApiObjectFromTypeName reads the latest one. dispose releases the bridges and runtime context
 * and drops the singleton, so the next get builds a new one.
 */
package com.lannotia.smartcare.sandra;

import android.content.Context;
import android.os.Handler;

import com.lannotia.core.logger.ApLog;
import com.lannotia.enrollment.Registration;
import com.lannotia.sandy.core.JsonSerializer;
import com.lannotia.sandy.core.RuntimeContext;
import com.lannotia.sandy.sandbag.IBridgeAdapter;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.ISandyContext;
import com.lannotia.sandy.sandbag.ITutorialManager;
import com.lannotia.sandy.sandbag.analytics.IAnalytics;
import com.lannotia.sandy.sandbag.connect.IConnector;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.interactive.IInteractive;
import com.lannotia.sandy.sandbag.iqi.IIqi;
import com.lannotia.smartcare.analytics.Analytics;
import com.lannotia.smartcare.iqi.Iqi;
import com.lannotia.smartcare.sandybridge.SandyBridge;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;

public class Loader implements ISandyContext {

    private static final String IRUNTIME_CONTEXT_CLASS_NAME = "com.lannotia.sandy.sandbag.IRuntimeContext";
    private static final String TRACE_FILE = "traces.txt";
    /**
     * Singleton slot: set by get and cleared by dispose. Access is not synchronized.
     */
    private static Loader loader = null;
    HashMap<Integer, IBridgeAdapter> bridges = null;
    IEnrollment registration = null;
    IConnector connector = null;
    IAnalytics analytics = null;
    IIqi iqi = null;
    private IRuntimeContext runtimeContext = null;
    private Context mContext = null;
    private String traceFile = null;
    /**
     * Set by dispose and never read in this class.
     */
    private boolean isDisposing = false;
    private ITutorialManager tutorialManager;

    private Loader(Context context, Handler mainThreadHandler) {
        mContext = context;
        this.registration = Registration.getInstance(context);
        this.connector = new Connector(context);
        this.analytics = new Analytics(context);
        this.iqi = new Iqi(context);


        bridges = new HashMap<Integer, IBridgeAdapter>();
        // Exactly two bridges exist, keyed by the DevDiagnostics and DevGenie modes. getBridge
        // returns null for any other mode.
        bridges.put(RuntimeContext.DevDiagnostics, SandyBridge.getBridge(context, RuntimeContext.DevDiagnostics));
        bridges.put(RuntimeContext.DevGenie, SandyBridge.getBridge(context, RuntimeContext.DevGenie));


        try {
            // MODE_PRIVATE creates or truncates the trace file, so every new Loader starts with an empty
            // trace. If close throws, traceFile stays null; if the file cannot be opened it
            // becomes "".
            FileOutputStream fos = mContext.openFileOutput(TRACE_FILE, Context.MODE_PRIVATE);
            fos.close();
            // Absolute path under the app's private files directory, as passed on to
            // RuntimeContext.get.
            traceFile = mContext.getFilesDir().getAbsolutePath() + "/" + TRACE_FILE;
        } catch (FileNotFoundException err) {
            ApLog.printStackTrace(err);
            traceFile = "";
        } catch (IOException err) {
            ApLog.printStackTrace(err);
        }
    }

    /**
     * The context of later calls is ignored until dispose clears the singleton.
     */
    protected static Loader get(Context context, Handler mainThreadHandler) {
        if (loader == null) {
            loader = new Loader(context, mainThreadHandler);
        }

        return loader;
    }

    public SandyRequest deserialize(String requestString) {
        // The cast assumes the serializer returned a SandyRequest. A parse failure gives null.
        return (SandyRequest) deserialize(requestString, SandyRequest.class);
    }

    public Object deserialize(String requestString, Type type) {
        Object object = null;

        try {
            // Any exception, not just a parse error, is logged and turned into a null result.
            object = JsonSerializer.getInstance().deserialize(requestString, type);
        } catch (Exception err) {
            ApLog.printStackTrace(err);
        }
        return object;
    }

    /**
     * Reads the JSON input into the given new In, whose field initialisers have run, so that the
     * fields the input leaves out keep their initial values (Gson alone builds an inner class
     * without running them). Null when the input is absent or can't be read, as deserialize.
     */
    public Object deserializeInto(String requestString, Object into) {
        Object object = null;

        try {
            object = ((JsonSerializer) JsonSerializer.getInstance()).deserializeInto(requestString, into);
        } catch (Exception err) {
            ApLog.printStackTrace(err);
        }
        return object;
    }

    public String serialize(SandyResponse response) {
        return serialize((Object) response);
    }

    public String serialize(Object object) {
        String serializedObject = null;
        try {
            // Null when the serializer throws, so callers must handle a null string.
            serializedObject = JsonSerializer.getInstance().serialize(object);
        } catch (Exception err) {
            ApLog.printStackTrace(err);
        }

        return serializedObject;
    }

    public synchronized IRuntimeContext getRuntimeContext(String objectStackKey) {

        // Each call replaces the stored context with the one for this key. The trace path may be
        // "" or null if the file could not be prepared.
        runtimeContext = RuntimeContext.get(objectStackKey, this, traceFile);

        return runtimeContext;
    }

    public Object getApiObjectFromTypeName(String typeName) {
        // instanceof is false for null, so this returns null before any getRuntimeContext call and
        // after dispose.
        if (runtimeContext instanceof IRuntimeContext) {
            return ((RuntimeContext) runtimeContext).getApiObjectFromTypeName(typeName);
        }

        return null;
    }

    public Object createInstance(String className) {
        try {
            // Needs an accessible no-argument constructor. A missing class or constructor, or an
            // access failure, is logged and gives null.
            return Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            ApLog.printStackTrace(e);
        } catch (InstantiationException e) {
            ApLog.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ApLog.printStackTrace(e);
        }

        return null;

    }

    public Object createInnerClassObject(Object enClosingClass, String innerClass) {
        try {
            Class c = loadClass(innerClass);
            // A non-static inner class's constructor takes the enclosing instance as its
            // parameter, so the lookup uses the exact runtime class of enClosingClass. For
            // example, an instance of com.x.Probe and "com.x.Probe$In" finds Probe.In(Probe).
            Constructor<?> constructor = c.getDeclaredConstructor(enClosingClass.getClass());
            return constructor.newInstance(enClosingClass);
        } catch (InstantiationException e) {
            ApLog.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ApLog.printStackTrace(e);
        } catch (IllegalArgumentException e) {
            ApLog.printStackTrace(e);
        } catch (InvocationTargetException e) {
            ApLog.printStackTrace(e);
        } catch (NoSuchMethodException e) {
            ApLog.printStackTrace(e);
        }

        return null;
    }

    public Class loadClass(String className) {
        Class retVal = null;

        try {
            retVal = Class.forName(className);
        } catch (ClassNotFoundException err) {
            ApLog.printStackTrace(err);
        }

        return retVal;
    }

    public Method getRunMethod(String objectStackKey, String clazzName) {
        Class inArgClazz = null;
        Class outArgClazz = null;
        Class initialObjectRunContextClazz = null;
        Method runMethod = null;

        // Trimmed because the class name comes in as text. " com.x.Probe " loads com.x.Probe$In,
        // com.x.Probe$Out and com.x.Probe.
        clazzName = clazzName.trim();
        // Also updates the shared runtimeContext field as a side effect.
        IRuntimeContext irc = getRuntimeContext(objectStackKey);
        inArgClazz = loadClass(clazzName + "$In");
        outArgClazz = loadClass(clazzName + "$Out");
        initialObjectRunContextClazz = loadClass(clazzName);
        if (initialObjectRunContextClazz == null) {
            return null;
        }

        // Only interfaces declared directly by the context's class are scanned, matched by name.
        // If none matches, runMethod stays null.
        for (Class aClass : irc.getClass().getInterfaces()) {
            if (aClass.getName().compareTo(IRUNTIME_CONTEXT_CLASS_NAME) == 0) {
                try {
                    // Looks for a method declared on the class itself: run(IRuntimeContext,
                    // Probe$In, Probe$Out). A missing In or Out class passes null here, and the
                    // lookup then fails and is logged.
                    runMethod = initialObjectRunContextClazz.getDeclaredMethod("run", aClass, inArgClazz, outArgClazz);
                } catch (NoSuchMethodException e) {
                    ApLog.printStackTrace(e);
                }

                break;
            }
        }

        return runMethod;

    }

    public void dispose() {
        if (!isDisposing) {
            isDisposing = true;
        }
        // Each bridge is disposed before the map is cleared. Afterwards getBridge returns null for
        // every mode.
        if (bridges.containsKey(RuntimeContext.DevDiagnostics))
            bridges.get(RuntimeContext.DevDiagnostics).dispose();

        if (bridges.containsKey(RuntimeContext.DevGenie))
            bridges.get(RuntimeContext.DevGenie).dispose();

        if (runtimeContext != null) {
            runtimeContext.dispose();
            runtimeContext = null;
        }
        bridges.clear();
        // Dropping the singleton makes the next get build a fresh Loader, which also empties the
        // trace file again.
        loader = null;
    }

    @Override
    public IEnrollment getEnrollment() {
        return this.registration;
    }

    @Override
    public IInteractive getInteractive() {
        // Not owned by the loader. Returns null until Interactive has a "default" instance.
        return Interactive.getDefault();
    }

    @Override
    public IConnector getConnector() {
        return this.connector;
    }

    @Override
    public IIqi getIqi() {
        return this.iqi;
    }

    @Override
    public IAnalytics getAnalytics() {
        return this.analytics;
    }

    @Override
    public IBridgeAdapter getBridge(int mode) {
        return this.bridges.get(mode);
    }

    @Override
    public HashMap<Integer, IBridgeAdapter> getBridges() {
        return this.bridges;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public ITutorialManager getTutorialManager() {
        // Created on first request and kept for the life of this Loader.
        if(tutorialManager==null) {

            tutorialManager = new TutorialManager(getContext());
        }
        return tutorialManager;
    }

}
