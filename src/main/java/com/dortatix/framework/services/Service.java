package com.dortatix.framework.services;

import android.content.Context;
import android.util.Log;

import com.dortatix.framework.kernel.IServiceRegisterHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import logging.LogFormatter;
import promise.Promise;

/**
 * Base of the framework services. A service names itself (setServiceName) and maps each request
 * code to one of its public methods (setServiceMethodsMap): mServiceMethodsMap gives the method's
 * name, mNativeMethodParamNames the JSON keys of its arguments in order and
 * mNativeMethodParamTypes their types. call(code, json) reads the arguments from the request's
 * JSON object and invokes the method, which returns the request's Promise.
 */
public abstract class Service {

    protected Context mContext;
    protected String mServiceName;
    protected final Map<Integer, String> mServiceMethodsMap = new HashMap<>();
    protected final Map<String, String[]> mNativeMethodParamNames = new HashMap<>();
    protected final Map<String, Class[]> mNativeMethodParamTypes = new HashMap<>();
    /** The argument a method may be called without (it then gets null), by the method's name. */
    protected final Map<String, String> mOptionalParamNames = new HashMap<>();

    public abstract void setServiceName();

    public abstract void setServiceMethodsMap();

    public void setContext(Context context) {
        mContext = context;
    }

    public String getServiceName() {
        return mServiceName;
    }

    /** The service's own start; the default has nothing to wait for. */
    public Promise internalServiceInitialize() {
        return Promise.resolved(null);
    }

    /** Names the service, fills its method tables, registers it and starts it. */
    public Promise initialize(IServiceRegisterHandler registerHandler) {
        setServiceName();
        setServiceMethodsMap();
        if (registerHandler != null) {
            registerHandler.registerService(mServiceName, this);
        }
        Promise promise = internalServiceInitialize();
        return promise != null ? promise : Promise.resolved(null);
    }

    /**
     * Runs the method mapped to code with the arguments read from command (a JSON object keyed by
     * the parameter names). An unknown code rejects with {serviceResponse:"notSupported"}, a
     * missing (unless optional) or mistyped argument with "missingParams"; a JSON null is passed as
     * null.
     */
    public Promise call(Integer code, String command) {
        String methodName = code == null ? null : mServiceMethodsMap.get(code);
        if (methodName == null) {
            return Promise.rejected("{serviceResponse:\"notSupported\"}");
        }
        String[] names = mNativeMethodParamNames.get(methodName);
        Class[] types = mNativeMethodParamTypes.get(methodName);
        if (names == null) {
            names = new String[0];
        }
        if (types == null) {
            types = new Class[0];
        }
        Object[] args = new Object[types.length];
        try {
            JSONObject params = command == null || command.isEmpty() ? new JSONObject() : new JSONObject(command);
            for (int i = 0; i < types.length; i++) {
                String name = i < names.length ? names[i] : null;
                args[i] = name != null && name.equals(mOptionalParamNames.get(methodName)) && !params.has(name)
                        ? null : argument(params, name, types[i]);
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[" + mServiceName + "] (call) bad parameters for " + methodName + ": " + e));
            return Promise.rejected("missingParams");
        }
        try {
            Method method = getClass().getMethod(methodName, types);
            Object result = method.invoke(this, args);
            if (result instanceof Promise) {
                return (Promise) result;
            }
            return Promise.resolved(result);
        } catch (InvocationTargetException e) {
            Log.e("mce", LogFormatter.format("[" + mServiceName + "] (call) " + methodName + " failed: " + e.getCause()));
            return Promise.rejected(String.valueOf(e.getCause()));
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[" + mServiceName + "] (call) cannot call " + methodName + ": " + e));
            return Promise.rejected("{serviceResponse:\"notSupported\"}");
        }
    }

    private static Object argument(JSONObject params, String name, Class type) throws Exception {
        if (!type.isPrimitive() && params.opt(name) == JSONObject.NULL) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return params.getInt(name);
        } else if (type == long.class || type == Long.class) {
            return params.getLong(name);
        } else if (type == double.class || type == Double.class) {
            return params.getDouble(name);
        } else if (type == float.class || type == Float.class) {
            return (float) params.getDouble(name);
        } else if (type == short.class || type == Short.class) {
            return (short) params.getInt(name);
        } else if (type == boolean.class || type == Boolean.class) {
            return params.getBoolean(name);
        } else if (type == String.class) {
            return params.opt(name) == JSONObject.NULL ? null : params.getString(name);
        } else if (type == JSONObject.class) {
            return params.opt(name) == JSONObject.NULL ? null : params.getJSONObject(name);
        } else if (type == JSONArray.class) {
            return params.opt(name) == JSONObject.NULL ? null : params.getJSONArray(name);
        }
        return params.opt(name) == JSONObject.NULL ? null : params.get(name);
    }
}
