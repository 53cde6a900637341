package com.dortatix.framework.services.device;

import android.util.Log;

import com.dortatix.framework.services.Service;
import com.dortatix.framework.services.device.execute.ExecuteInternal;
import com.dortatix.framework.services.device.execute.SuggestionInternal;
import com.dortatix.framework.services.device.settings.SettingsInternal;

import java.lang.reflect.Method;

import org.json.JSONArray;

import logging.LogFormatter;
import promise.Promise;
import result.ResultCode;

/**
 * The device service: runs the device actions (EXECUTE, by key, see IPC.execute), reads and
 * changes the device settings (GET_SETTING / SET_SETTING name the setting as SettingsInternal
 * does: "ScreenOffTimeout" reaches getScreenOffTimeout and setScreenOffTimeout) and carries out
 * suggestions. A diagnostic test started here gets the next test number; skipping or cancelling
 * without a number acts on the latest one.
 */
public class Device extends Service {

    private ExecuteInternal mExecute;
    private SettingsInternal mSettings;
    private int mTestNumber = 0;

    @Override
    public void setServiceName() {
        mServiceName = "device";
    }

    @Override
    public void setServiceMethodsMap() {
        mServiceMethodsMap.put(IPC.protocol.request.EXECUTE, "execute");
        mServiceMethodsMap.put(IPC.protocol.request.GET_SETTING, "getSetting");
        mServiceMethodsMap.put(IPC.protocol.request.SET_SETTING, "setSetting");
        mServiceMethodsMap.put(IPC.protocol.request.HANDLE_SUGGESTION, "handleSuggestion");

        mNativeMethodParamNames.put("execute", new String[]{"key", "params"});
        mNativeMethodParamNames.put("getSetting", new String[]{"setting"});
        mNativeMethodParamNames.put("setSetting", new String[]{"setting", "value"});
        mNativeMethodParamNames.put("handleSuggestion", new String[]{"key", "values"});

        mNativeMethodParamTypes.put("execute", new Class[]{int.class, JSONArray.class});
        mNativeMethodParamTypes.put("getSetting", new Class[]{String.class});
        mNativeMethodParamTypes.put("setSetting", new Class[]{String.class, String.class});
        mNativeMethodParamTypes.put("handleSuggestion", new Class[]{int.class, JSONArray.class});
    }

    @Override
    public Promise internalServiceInitialize() {
        mExecute = new ExecuteInternal(mContext);
        return Promise.resolved(true);
    }

    /** Runs the action of the key with its [{"key","value"}] parameters; unknown keys reject "notSupported". */
    public Promise execute(int key, JSONArray params) {
        Promise promise = new Promise();
        short type = (short) key;
        switch (key) {
            case IPC.execute.START_DIAGNOSTIC_TEST:
            case IPC.execute.START_DIAGNOSTIC_TEST_FAKE:
                mExecute.startDiagnosticTest(type, params, promise, ++mTestNumber);
                break;
            case IPC.execute.SKIP_DIAGNOSTIC_TEST:
                mExecute.diagnosticTestAbort(type, params, promise, mTestNumber, true);
                break;
            case IPC.execute.CANCEL_DIAGNOSTIC_TEST:
                mExecute.diagnosticTestAbort(type, params, promise, mTestNumber, false);
                break;
            case IPC.execute.ANSWER_DIAGNOSTIC_TEST:
                mExecute.diagnosticTestAnswer(type, params, promise);
                break;
            case IPC.execute.FACTORY_RESET:
                mExecute.executeFactoryReset(type, params, promise, false, mTestNumber);
                break;
            case IPC.execute.WIPE_DEVICE:
                mExecute.executeFactoryReset(type, params, promise, true, mTestNumber);
                break;
            case IPC.execute.OTA_UPDATE:
                mExecute.executeOTAUpdate(type, params, promise);
                break;
            case IPC.execute.PING_TEST:
                mExecute.executePingTest(type, params, promise, mTestNumber);
                break;
            case IPC.execute.SCAN:
                mExecute.executeScan(type, params, promise);
                break;
            case IPC.execute.SEARCH_MARKET:
                mExecute.executeSearchMarket(type, params, promise);
                break;
            case IPC.execute.CLOSE_PROCESS:
                mExecute.executeSystemCloseProcess(type, params, promise);
                break;
            case IPC.execute.UNINSTALL_PACKAGE:
                mExecute.executeUninstallPackage(type, params, promise);
                break;
            case IPC.execute.ADDRESS_INFO:
                mExecute.getAddressInfo(mContext, type, params, promise);
                break;
            case IPC.execute.APPLICATION_ICONS:
                mExecute.getApplicationIcons(type, params, promise);
                break;
            case IPC.execute.MULTIMEDIA:
                mExecute.getMultimedia(type, params, promise);
                break;
            case IPC.execute.RECENT_APPS:
                mExecute.launchRecentApps(type, params, promise);
                break;
            case IPC.execute.OPEN_APP_SETTINGS:
                mExecute.openAppSettings(type, params, promise);
                break;
            case IPC.execute.OPEN_APPLICATION:
                mExecute.openApplicationByPackageName(type, params, promise);
                break;
            case IPC.execute.OPEN_APPLICATION_INFO:
                mExecute.openApplicationInfo(type, params, promise);
                break;
            case IPC.execute.OPEN_BROWSER:
                mExecute.openBrowser(type, params, promise);
                break;
            case IPC.execute.OPEN_DIALER:
                mExecute.openDialer(type, params, promise);
                break;
            case IPC.execute.RESET_APN:
                mExecute.resetApn(type, params, promise);
                break;
            case IPC.execute.START_TRANSFER:
                mExecute.startTransfer(mContext, type, params, promise);
                break;
            case IPC.execute.USAGE_STATS_SCREEN:
                mExecute.startUsageStatsPermissionScreen(type, params, promise);
                break;
            case IPC.execute.ASSERT_PERMISSIONS:
                mExecute.assertPermissions(type, params, promise);
                break;
            case IPC.execute.CREATE_SHORTCUT:
                mExecute.createShortcut(type, params, promise);
                break;
            case IPC.execute.DRAIN_BATTERY:
                mExecute.drainBattery(mContext, type, params, promise);
                break;
            default:
                promise.reject("notSupported");
        }
        return promise;
    }

    public Promise getSetting(String setting) {
        return Promise.resolved(setting(setting, "get", new Class[0]));
    }

    public Promise setSetting(String setting, String value) {
        return Promise.resolved(setting(setting, "set", new Class[]{String.class}, value));
    }

    /** Calls SettingsInternal's prefix+setting (or setting itself) method; an unknown setting is notSupported. */
    private Result setting(String setting, String prefix, Class[] types, Object... args) {
        if (mSettings == null) {
            mSettings = new SettingsInternal(mContext);
        }
        for (String name : new String[]{prefix + setting, setting}) {
            try {
                Method method = SettingsInternal.class.getMethod(name, types);
                if (method.getReturnType() == Result.class) {
                    return (Result) method.invoke(mSettings, args);
                }
            } catch (NoSuchMethodException e) {
                // try the next name
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[Device] (setting) " + name + " failed: " + e));
                return new Result();
            }
        }
        Result result = new Result();
        result.setErrorCode(ResultCode.notSupported);
        return result;
    }

    public Promise handleSuggestion(int key, JSONArray values) {
        Promise promise = new Promise();
        // off the main thread: a settings screen's suggestion waits there for the screen's result
        new Thread(() -> new SuggestionInternal(mContext).handleSuggestion(key, values, promise)).start();
        return promise;
    }
}
