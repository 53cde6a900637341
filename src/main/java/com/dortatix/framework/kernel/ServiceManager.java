/*
 * Keeps one process-wide registry of services loaded by reflection, started one after another in
 * ServiceName order, with each one's status tracked and broadcast to monitors. The static
 * initialize creates the singleton and builds a promise chain in which each service starts only
 * after its predecessor's initialize promise settles. getService reads the map that
 * registerService fills and loads a missing service on demand. monitor hands out promises that
 * first get a status snapshot and then every change sent through notifyMonitors.
 */
package com.dortatix.framework.kernel;

import android.content.Context;
import android.util.Log;

import com.dortatix.framework.services.Service;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import config.ServiceBlocklist;

import promise.Promise;
import promise.PromiseForwarder;
import promise.TriggerHandler;

import org.json.JSONException;
import org.json.JSONObject;

import logging.LogFormatter;

public class ServiceManager implements IServiceRegisterHandler {

    /**
     * Set once by the static initialize; until then getService and getServiceMap return null.
     */
    private static ServiceManager mInstance;

    public static ServiceManager getInstance() {
        return mInstance;
    }

    /**
     * Declaration order is start order, and each name also gives the package and class that
     * initializeService loads.
     */
    public enum ServiceName {
        Configuration,
        Host,
        Logging,
        Device,
        PackageManager,
        Keystore,
        Auth,
        Diagnostics,
        JarvisRouter,
        Audio,
        Connectivity,
        Location,
        Sensor,
        Storage,
        Display,
        Power,
        Update,
        Guidance,
        Camera,
        HID,
        Notification,
        DataStore,
        Transfer,
        ThirdPartyConfiguration,
        ExternalFlow,
        Permission
    }

    public enum ServiceStatus {
        PENDING_START,
        STARTING,
        STARTED,
        STOPPING,
        STOPPED
    }

    private ServiceManager(Context context) {
        this.mContext = context;
    }

    /**
     * Keys are whatever name a service passes to registerService.
     */
    private final ConcurrentHashMap<String, Service> mServicesMap = new ConcurrentHashMap<String, Service>();

    /**
     * On a miss the service is loaded and the map checked again at once without waiting for its
     * initialize promise, so it is found only if it registered during that call. Any exception
     * yields null.
     */
    public static Service getService(String serviceName) {
        try {
            if (getInstance() != null) {
                if (getInstance().mServicesMap.containsKey(serviceName)) {
                    return getInstance().mServicesMap.get(serviceName);
                } else { // LazyLoad here
                    getInstance().initializeService(serviceName);
                    if (getInstance().mServicesMap.containsKey(serviceName)) {
                        return getInstance().mServicesMap.get(serviceName);
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }

        return null;
    }

    public static ConcurrentHashMap<String, Service> getServiceMap() {
        try {
            if (getInstance() != null) {
                return getInstance().mServicesMap;
            }
        } catch (Exception e) {
            // Do nothing
        }

        return null;
    }

    private final Context mContext;
    private final ConcurrentHashMap<String, ServiceStatus> mServiceStatus = new ConcurrentHashMap<String, ServiceStatus>();
    private final List<Promise> monitorPromises = new ArrayList<>();

    private Promise initializeService(String serviceName) {
        Class serviceClass = null;
        Class[] paramTypes = {};
        Constructor constructor = null;
        Promise servicePromise = null;
        Object[] conParam = {};
        Service serviceInstance = null;

        // The first character is upper-cased and the rest kept. For example, "device" becomes
        // class "com.dortatix.framework.services.device.Device". An empty name throws here, outside the
        // try.
        serviceName = Character.toUpperCase(serviceName.charAt(0)) + serviceName.substring(1);

        // For example, "JarvisRouter" becomes
        // "com.dortatix.framework.services.jarvisrouter.JarvisRouter".
        String serviceFullName = "com.dortatix.framework.services." + serviceName.toLowerCase(Locale.ENGLISH) + "." + serviceName;

        try {
            // Whole-name test, ignoring case, against each list entry. A
            // blocked service is marked STOPPED and resolves with null without being loaded.
            if (isBlocklisted(serviceName)) {
                mServiceStatus.put(serviceName, ServiceStatus.STOPPED);
                notifyMonitors(serviceName, ServiceStatus.STOPPED);
                return Promise.resolved(null);
            }

            serviceClass = Class.forName(serviceFullName);
            // Requires a public no-argument constructor. Any reflection or initialize failure
            // marks the service STOPPED and gives a promise rejected with null.
            constructor = serviceClass.getConstructor(paramTypes);
            serviceInstance = (Service) constructor.newInstance(conParam);
            serviceInstance.setContext(this.mContext);
            // This promise, the service's own, decides when the next service in the startup chain
            // begins.
            servicePromise = serviceInstance.initialize(this);
        } catch (Exception e) {
            mServiceStatus.put(serviceName, ServiceStatus.STOPPED);
            notifyMonitors(serviceName, ServiceStatus.STOPPED);
            servicePromise = Promise.rejected(null);
        }

        return servicePromise;
    }

    /**
     * Entries are read as Objects and compared through String.valueOf.
     */
    private static boolean isBlocklisted(String serviceName) {
        for (Object name : ServiceBlocklist.names) {
            if (String.valueOf(name).equalsIgnoreCase(serviceName)) {
                return true;
            }
        }
        return false;
    }

    private Promise initializeServices() {
        Promise servicePromise = null;

        ServiceName[] services = ServiceName.values();

        for (ServiceName item : services) {
            // Every service is marked pending first, so a monitor's initial snapshot already lists
            // the full set.
            mServiceStatus.put(item.name(), ServiceStatus.PENDING_START);
        }

        mServiceStatus.put(services[0].name(), ServiceStatus.STARTING);
        servicePromise = initializeService(services[0].name());

        for (int i = 1; i < services.length; i++) {
            // A per-iteration copy the anonymous handler can capture, since i changes.
            int idx = i;

            TriggerHandler triggerHandler = new TriggerHandler() {
                @Override
                public Promise onTrigger(Object object) {
                    // A service that was blocked or failed to load stays STOPPED.
                    if (mServiceStatus.get(services[idx - 1].name()) != ServiceStatus.STOPPED) {
                        mServiceStatus.put(services[idx - 1].name(), ServiceStatus.STARTED);
                        notifyMonitors(services[idx - 1].name(), ServiceStatus.STARTED);
                    }

                    mServiceStatus.put(services[idx].name(), ServiceStatus.STARTING);
                    notifyMonitors(services[idx].name(), ServiceStatus.STARTING);

                    // The returned promise becomes the next link, so the following service waits
                    // for this one's initialize.
                    return startService(ServiceManager.this, services[idx].name());
                }
            };

            // Values already present run the handler now, and its promise becomes the next link.
            // Otherwise a fresh promise stands in for it: the PromiseForwarder runs the handler
            // when this link settles and feeds the handler's promise into it.
            synchronized (servicePromise) {
                Promise returnPromise = null;
                Object listener = triggerHandler;

                for (Object value : servicePromise.values) {
                    returnPromise = triggerHandler.onTrigger(value);
                }

                if (returnPromise == null) {
                    returnPromise = new Promise();
                    listener = new PromiseForwarder(returnPromise, triggerHandler);
                }

                servicePromise.listeners.add(listener);
                // The chain advances; after 26 services the result is the 25th handler's link.
                servicePromise = returnPromise;
            }
        }

        return servicePromise;
    }

    private void notifyMonitors(String serviceName, ServiceStatus serviceStatus) {
        JSONObject notification = new JSONObject();
        // A copy, so a notification keeps the statuses as they were when sent. getInstance is
        // used, so mInstance must be set before any service starts.
        Map statusMap = new HashMap<>(getInstance().mServiceStatus);

        try {
            notification.put("name", "change");
            notification.put("status", statusMap);
            notification.put("service", serviceName);
            notification.put("changedTo", serviceStatus);
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("[ServiceManager] (notifyMonitors) Exception: " + e));
        }

        for (Promise monitorPromise : monitorPromises) {
            monitorPromise.notify(notification);
        }
    }

    public static Promise startService(ServiceManager serviceManager, String serviceName) {
        return serviceManager.initializeService(serviceName);
    }

    public static void notifyServiceStatus(ServiceManager serviceManager, String serviceName, ServiceStatus serviceStatus) {
        serviceManager.notifyMonitors(serviceName, serviceStatus);
    }

    public static ConcurrentHashMap getServiceStatus(ServiceManager serviceManager) {
        return serviceManager.mServiceStatus;
    }

    /**
     * An unavailable service gives a rejected promise carrying the notSupported literal.
     */
    public static Promise serviceCall(String serviceName, Integer serviceCode, String serviceCommand) {
        Service serviceInstance = getService(serviceName);

        if (serviceInstance != null) {
            return serviceInstance.call(serviceCode, serviceCommand);
        }

        return Promise.rejected("{serviceResponse:\"notSupported\"}");
    }

    public Promise initialize() {
        return initializeServices();
    }

    /**
     * The snapshot notification is sent before the promise joins the list, so a monitor sees
     * "initial" first, then "change" events.
     */
    public Promise monitor() {
        Promise monitorServicePromise = new Promise();
        JSONObject notification = new JSONObject();
        Map statusMap = new HashMap<>(getInstance().mServiceStatus);

        try {
            notification.put("name", "initial");
            notification.put("status", statusMap);
        } catch (JSONException e) {
            Log.e("mce", LogFormatter.format("[ServiceManager] (monitor) Exception: " + e));
        } finally {
            // Runs in finally so the caller gets a snapshot even if building it fails.
            monitorServicePromise.notify(notification);
        }

        monitorPromises.add(monitorServicePromise);
        return monitorServicePromise;
    }

    @Override
    public void registerService(String serviceName, Service serviceInstance) {
        // Null names or instances are ignored, and the first registration of a name wins.
        if (serviceName != null && serviceInstance != null) {
            if (!mServicesMap.containsKey(serviceName)) {
                mServicesMap.put(serviceName, serviceInstance);
            }
        }
    }

    public static Promise initialize(Context ctx) {
        if (mInstance == null) {
            // The instance is published before the chain starts because notifyMonitors and
            // getService go through getInstance.
            mInstance = new ServiceManager(ctx);
            return mInstance.initializeServices();
        }

        // Later calls do not restart anything and resolve with true, not with the startup chain.
        return Promise.resolved(true);
    }

}
