/*
 * Collects hardware, radio, battery, network, storage and memory facts about the device and writes
 * them as display strings into the infoMap of an EnrollmentDevInfo.Category, each under a fixed
 * numeric key. One shared instance is built by getInstance. Calling register attaches phone-state
 * listeners, a battery receiver and location updates, which cache their latest readings in
 * instance fields; the add methods then read those fields along with direct system queries.
 * Callers are expected to call register before the add methods and unregister when done. Without
 * register, the signal fields stay at -1 and location stays null, so those entries read "Not
 * Available".
 */
package com.lannotia.enrollment.deviceinfo;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.Display;
import android.view.WindowManager;

import com.lannotia.core.ApNative;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.resources.ApPermissions;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.core.utils.NetUtils;
import com.lannotia.core.utils.TelephonyUtils;
import com.lannotia.enrollment.EnrollmentDevInfo;
import com.lannotia.enrollment.deviceinfo.storage.StorageData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Device {

    public static final String EXTRA_INVALID_CHARGER = "invalid_charger";

    /**
     * Text placed between a number and its unit in temperature and coordinate strings built by
     * getBatteryTemperature and getDms.
     */
    final String dms = "&#x00B0;";
    /**
     * The single shared instance. It is set either on the main thread or from the result of a task
     * that ran there, and it is never cleared.
     */
    private static Device me;

    private Context context;
    private BluetoothAdapter bluetooth;
    private LocationManager lm;
    /**
     * Last fix delivered to locationListener. It stays null until a provider reports, so
     * addCellLocation writes "Not Available" for both coordinates.
     */
    private Location location;
    /**
     * Latest battery-changed intent, kept by batteryListener. addBatteryInformation fills it from
     * the sticky broadcast when no event has arrived yet.
     */
    private Intent battery;

    /**
     * Signal readings in dBm, or the raw platform values for SNR and Ec/Io. Each is written by
     * signalStrengthListener and starts at -1, which valueOf turns into "Not Available". They are
     * reset to -1 when the radio powers off.
     */
    private int gsmSS = -1;
    private int cdmaSS = -1;
    private int evdoSS = -1;
    private int lteSS = -1;
    private int evdoSNR = -1;
    private int mCdmaEcio = -1;
    private int mEvdoEcio = -1;
    /**
     * Storage helper obtained in the constructor. It is disposed in unregister.
     */
    StorageData storageData = null;
    /**
     * Most recent ServiceState from serviceStateListener. It is null until the first callback, and
     * getServiceState reports "Not Available" while it is null.
     */
    private ServiceState service;

    //取得各个网络信号强度的值的getter方法
    public int getGsmSS() {
        return gsmSS;
    }

    public int getCdmaSS() {
        return cdmaSS;
    }

    public int getEvdoSS() {
        return evdoSS;
    }

    public int getLteSS() {
        return lteSS;
    }

    /**
     * Private, so instances are created only through getInstance. The Bluetooth adapter can be
     * null on hardware without Bluetooth, which addBluetoothInformation checks. A failure to get
     * the LocationManager is logged and leaves lm null; register and unregister both check for
     * that.
     */
    private Device(Context context) {
        super();
        this.context = context;
        storageData = StorageData.getInstance(context);
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        try {
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
    }

    /**
     * Returns dText when different is non-null and equals value; otherwise returns the number
     * followed by vText, or nothing if vText is null. The concatenation belongs to the else branch
     * only. For example, valueOf(-85, " dBm", -1, "Not Available") gives "-85 dBm", and
     * valueOf(-1, " dBm", -1, "Not Available") gives "Not Available".
     */
    public String valueOf(int value, String vText, Integer different, String dText) {
        return different != null && value == different ? dText : String.valueOf(value)
                + (vText == null ? "" : vText);
    }

    private String valueOf(boolean value) {
        return value ? "Yes" : "No";
    }

    /**
     * Returns the shared instance and creates it on first use. On a thread with a looper,
     * construction happens in the synchronized block below. On a thread without one, a FutureTask
     * that calls this same method is posted to the main looper. The main thread has a looper, so
     * the task goes straight to the synchronized block, and the calling thread blocks on get until
     * it finishes.
     */
    public static Device getInstance(final Context context) {
        if (me == null && Looper.myLooper() == null) {
            // The phone-state listeners are bound to the looper of the thread that builds them:
            // a caller without one (enrollment run by a script) has the main thread build it,
            // through this method, and waits holding no lock that a main-thread caller needs.
            FutureTask<Device> build = new FutureTask<Device>(new Callable<Device>() {
                @Override
                public Device call() {
                    return getInstance(context);
                }
            });
            new Handler(Looper.getMainLooper()).post(build);
            try {
                // Any failure of the posted construction, including an interrupt while waiting, is
                // rethrown as IllegalStateException wrapping the cause.
                me = build.get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Also covers two looper-less threads that both posted a task. The second task finds me
        // already set and returns it.
        synchronized (Device.class) {
            if (me == null) me = new Device(context);//为设备类创建实例
        }

        return me;
    }

    /**
     * Starts every source of cached readings. Signal-strength and service-state listeners are
     * always attached. The cell-location listener is attached only with coarse location
     * permission. The battery receiver is registered, and location updates are requested per
     * provider according to the permissions held. Call it before the add methods so that the
     * signal, service and location fields have values.
     */
    public void register() {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The listeners are built when the instance is, so their callbacks run on the looper of
        // the thread that constructed the instance, as arranged in getInstance.
        phone.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        phone.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);

        //只有在拥有粗略定位权限时才监听基站位置
        if (AppUtils.checkCoarseLocationPermission(context)) {
            //监听基站位置的变化
            phone.listen(cellStateListener, PhoneStateListener.LISTEN_CELL_LOCATION);
        }

        //电池的状态
        context.registerReceiver(batteryListener, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        try {
            if (lm != null) {
                try {
                    if (AppUtils.checkFineLocationPermission(context) || AppUtils.checkCoarseLocationPermission(context)) {
                        // The network provider needs coarse or fine permission, while GPS below
                        // needs fine permission. Both deliver updates at most every 50000 ms and
                        // only after a move of 500 meters.
                        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 50000, (float) 500.00, locationListener);
                    }
                    if (AppUtils.checkFineLocationPermission(context)) {
                        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50000, (float) 500.00, locationListener);
                    }
                } catch (Exception e) {
                    // A provider that is missing or refused throws here. The error is logged, and
                    // the rest of register has already completed by this point.
                    ApLog.printStackTrace(e);
                }
            }
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
    }

    //清除之前的监听信息
    public void unregister() {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phone.listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
        phone.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
        if (AppUtils.checkFineLocationPermission(context)) {
            phone.listen(cellStateListener, PhoneStateListener.LISTEN_NONE);
        }
        try {
            context.unregisterReceiver(batteryListener);
        } catch (Exception e) {
            ApLog.e(e.getMessage());
        }
        if (lm != null) {
            if (AppUtils.checkFineLocationPermission(context) || AppUtils.checkCoarseLocationPermission(context)) {
                lm.removeUpdates(locationListener);
            }
        }
        // Disposes the storage helper held since construction, which ends the work of this call.
        storageData.dispose();
    }


    /**
     * Keeps only the newest fix. The provider status callbacks are ignored.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            location = loc;
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };


    // 用来监视电池的状态
    BroadcastReceiver batteryListener = new BroadcastReceiver() {
        // Stores the whole battery-changed intent so that addBatteryInformation can read any extra
        // from it later.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) battery = intent;
        }
    };

    // 控制得到各个网络信号强度
    PhoneStateListener signalStrengthListener = new PhoneStateListener() {
        // Runs on every signal-strength change. When the active connection is not Wi-Fi and the
        // phone is roaming, it broadcasts a roaming action limited to this package and to holders
        // of the app permission. It then refreshes each cached reading in turn. Each read sits in
        // its own try block, so a NoSuchMethodError from a method missing on this platform level
        // skips only that one value.
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {

            ApLog.d(" signalStrength called ");
            super.onSignalStrengthsChanged(signalStrength);
            if (!NetUtils.isActiveConnectionWifi(context)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    if (tm.isNetworkRoaming()) {
                        ApLog.d("onSignalStrengthChanged");
                        Intent intent = new Intent();
                        intent.setAction("lannotia.roamingstate");
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent, ApPermissions.getAppPermission());
                    }

                } else {
                    ApLog.d("Not in Roaming");
                }


            }

            //gsm值
            int ss;
            try {
                // A reading of -1 keeps the previous value. A reading below -120 is replaced by
                // one derived from the ASU level as 2 * asu - 113. For example, -125 dBm with ASU
                // 10 becomes -93.
                ss = signalStrength.getGsmDbm();
                if (ss != -1) {
                    if (ss < -120) {
                        ss = ((2 * signalStrength.getGsmAsuLevel()) - 113);
                    }

                    gsmSS = ss;
                }
            } catch (NoSuchMethodError nme) {
                ApLog.e(nme.getMessage());
            }

            try {
                ss = signalStrength.getCdmaDbm(); //cdma值
                if (ss != -1) {
                    if (ss < -120) {
                        ss = ((2 * signalStrength.getCdmaAsuLevel()) - 113);
                    }
                    cdmaSS = ss;
                }
            } catch (NoSuchMethodError nme) {
                ApLog.e(nme.getMessage());
            }

            try {
                ss = signalStrength.getEvdoDbm(); //evdo值
                if (ss != -1) {
                    if (ss < -120) {
                        ss = ((2 * signalStrength.getEvdoAsuLevel()) - 113);
                    }
                    evdoSS = ss;
                }
            } catch (NoSuchMethodError nme) {
                ApLog.e(nme.getMessage());
            }

            try {
                // The same -1 and below -120 rules apply as for GSM. In addition,
                // Integer.MAX_VALUE is never stored, so lteSS keeps its old value when the
                // platform reports no LTE reading.
                ss = signalStrength.getLteDbm();
                if (ss != -1) {
                    if (ss < -120) {
                        ss = ((2 * signalStrength.getLteAsuLevel()) - 113);
                    }
                    if (ss != Integer.MAX_VALUE) {
                        lteSS = ss;
                    }
                }
            } catch (NoSuchMethodError nme) {
                ApLog.e(nme.getMessage());
            }

            // SNR and Ec/Io are stored as reported, without the -1 or range filtering applied to
            // the dBm values.
            try {
                evdoSNR = signalStrength.getEvdoSnr();
            } catch (NoSuchMethodError nme) {
                ApLog.e(nme.getMessage());
            }

            try {
                mCdmaEcio = signalStrength.getCdmaEcio();
            } catch (NoSuchMethodError nme) {
                ApLog.e(nme.getMessage());
            }

            try {
                mEvdoEcio = signalStrength.getEvdoEcio();
            } catch (NoSuchMethodError nme) {
                ApLog.e(nme.getMessage());
            }
        }
    };

    /**
     * Caches every service state for getServiceState.
     */
    PhoneStateListener serviceStateListener = new PhoneStateListener() {
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            service = serviceState;
            // A powered-off radio clears all four dBm readings to -1, so they show "Not Available"
            // until new strengths arrive. SNR and Ec/Io are not cleared.
            if (service.getState() == ServiceState.STATE_POWER_OFF) {
                // Set signals to -1
                gsmSS = -1;
                cdmaSS = -1;
                evdoSS = -1;
                lteSS = -1;
            }
        }
    };

    //基站位置变化时，若处于漫游状态则发出广播
    PhoneStateListener cellStateListener = new PhoneStateListener() {
        // Sends the same roaming broadcast as the signal listener, triggered by cell changes
        // instead. It is only attached when coarse location permission was held at register time.
        @Override
        public void onCellLocationChanged(CellLocation location) {
            ApLog.d("onCellLocationChanged");
            super.onCellLocationChanged(location);
            if (!NetUtils.isActiveConnectionWifi(context)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    if (tm.isNetworkRoaming()) {//判断是否在漫游

                        ApLog.d("onCellLocationChanged");
                        Intent intent = new Intent();
                        intent.setAction("lannotia.roamingstate");
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent, ApPermissions.getAppPermission());
                    }
                } else {
                    ApLog.d("Not in Roaming");
                }
            }
        }
    };

    /**
     * Writes nine battery entries from the cached intent. Missing integer extras read as 0, which
     * the mapping helpers turn into their default texts.
     */
    public void addBatteryInformation(EnrollmentDevInfo.Category category) {
        if (battery == null) {
            // Registering a null receiver registers nothing; it only returns the current sticky
            // battery broadcast. This gives a value when register was not called or no event has
            // arrived yet.
            battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        // With no sticky broadcast available, nothing is written.
        if (battery == null) return;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);//電池剩余容量
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0);//电池最大容量
        int value = -1;
        // Percent is computed with integer math, for example level 45 of scale 100 gives 45 and
        // level 3 of scale 4 gives 75. A scale of 0 leaves -1, which is written as "-1 %".
        if (scale > 0) value = level * 100 / scale;
        int voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);//电池当前的电压
        int celcius = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);//电池的当前温度
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);//获取连接充电器的状态
        int health = battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);//电池的健康程度
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);//电池的充电状态
        String technology = battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);//获取电池的技术

        // The raw level and scale are also stored, alongside the percentage, under separate keys.
        category.infoMap.put(1508, getBatteryHealth(health));
        category.infoMap.put(1506, getBatteryStatus(status));
        category.infoMap.put(1503, String.valueOf(value).concat(" %"));
        category.infoMap.put(1501, String.valueOf(level));
        category.infoMap.put(1502, String.valueOf(scale));
        category.infoMap.put(1507, getBatteryPlugged(plugged));
        category.infoMap.put(1505, getBatteryTemperature(celcius));
        category.infoMap.put(1509, technology);
        category.infoMap.put(1504, String.valueOf(voltage).concat(" mV"));
    }

    //取得温度的方法
    private String getBatteryTemperature(int c) {
        // The extra holds tenths of a degree Celsius. For example, 315 gives 31.5 C and 9 * 31.5 /
        // 5 + 32 = 88.7 F. The format keeps at most two decimals and drops trailing zeros.
        double celcius = (double) c / 10;
        double farenheit = 9 * celcius / 5 + 32;
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(farenheit) + " " + dms + "F" + " " + "/" + " " + df.format(celcius) + " " + dms + "C";
    }

    //    得到电池此时的状态
    private String getBatteryStatus(int status) {
        // Status codes outside the five handled constants, including the 0 default from a missing
        // extra, stay "Not Available".
        String value = "Not Available";//不可用
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                value = "Charging";//充电
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                value = "Discharging";//放电
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                value = "Full";//满的、全部的
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                value = "Not Charging";//停止充电
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                value = "Unknown";//未知的
                break;
        }
        return value;
    }

    //获取充电的方式
    private String getBatteryPlugged(int plugged) {
        // Only AC and USB are named. Any other code, including 0, is reported as "Unplugged".
        String value = "Unplugged";//未接通的
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                value = "AC";
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                value = "USB";
                break;
        }
        return value;
    }

    //获取电池的健康程度
    private String getBatteryHealth(int health) {

        // Health codes not matched below, including the 0 default for a missing extra, stay "Not
        // Available".
        String value = "Not Available";
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_DEAD:
                value = "Dead";//无生命的
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                value = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                value = "Over Heat";//过热
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                value = "Over Voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                value = "Unknown";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                value = "Unspecified Failure";//未指定的失败信息
                break;
        }
        return value;
    }


    /** -------------- WIFI Information Section ------------------ */

    //获取wifi的连接状态
    public void addWirelessLanInformation(EnrollmentDevInfo.Category category) {
        // The Wi-Fi state entry is always written when the manager exists. The connection details
        // below are added only when that state maps to "On" and connection info is available.
        WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wManager != null) {
            category.infoMap.put(1701, getWifiState(wManager.getWifiState()));
            WifiInfo info = wManager.getConnectionInfo();//反回当前连接的wifi
            // The check compares the mapped text, so only WIFI_STATE_ENABLED passes.
            if (info != null && getWifiState(wManager.getWifiState()).compareTo("On") == 0) {
                String bssid = info.getBSSID() == null ? "Not Available" : info.getBSSID();//基地站的SSID
                category.infoMap.put(1702, String.valueOf(bssid));
                category.infoMap.put(1704, String.valueOf(info.getLinkSpeed()).concat(" Mbps"));
                String isScanning = "No";
                if ((String.valueOf(info.getSupplicantState().name())).equalsIgnoreCase("SCANNING"))
                    isScanning = "Yes";
                category.infoMap.put(1705, isScanning);
                category.infoMap.put(1706, info.getMacAddress());
                int wifiSS = info.getRssi();
                // RSSI is floored at -120, so -127 is reported as "-120 dBm".
                if (wifiSS <= -120) wifiSS = -120;
                category.infoMap.put(1707, String.valueOf(wifiSS).concat(" dBm"));
                category.infoMap.put(1708, (info.getSSID() == null) ? "Not Available" : info.getSSID());
                String isHidden = "Off";
                // Compares the text form of the hidden-SSID flag, so only true gives "On".
                if ((String.valueOf(info.getHiddenSSID())).equalsIgnoreCase("True")) isHidden = "On";
                category.infoMap.put(1709, isHidden);
            }
        }
    }

    //判断wifi的连接状态
    private String getWifiState(int state) {
        // Unrecognised state codes remain "Not Available".
        String res = "Not Available";
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLED:
                res = "Off";
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                res = "Turning Off";
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                res = "On";
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                res = "Turning On";
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                res = "Unknown";
                break;
        }
        return res;
    }


    /** -------------- Bluetooth Information Section ------------------ */

    public void addBluetoothInformation(EnrollmentDevInfo.Category category) {
        // Writes nothing when the device has no default adapter.
        if (bluetooth != null) {
            category.infoMap.put(1601, valueOf(bluetooth.isEnabled()));
            category.infoMap.put(1602, valueOf(bluetooth.isDiscovering()));
            String temp_mac = bluetooth.getAddress() == null ? "Not Available" : bluetooth.getAddress();
            // An address of "<UNKNOWN>", in any case, is reported the same way as a null address.
            if (temp_mac.compareToIgnoreCase("<UNKNOWN>") == 0) temp_mac = "Not Available";
            category.infoMap.put(1603, temp_mac);
            category.infoMap.put(1604, bluetooth.getName() == null ? "Not Available" : bluetooth.getName());
            // Writes the connectable and discoverable flags under their own keys.
            addBluetoothScanMode(category, bluetooth.getScanMode());
            category.infoMap.put(1607, getBluetoothState(bluetooth.getState()));
        }
    }

    //蓝牙的连接状态
    private String getBluetoothState(int state) {
        String res = "Not Available";
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                res = "Off";
                break;
            case BluetoothAdapter.STATE_ON:
                res = "On";
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                res = "Turning Off";
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                res = "Turning On";
                break;
        }
        return res;
    }

    //蓝牙的扫描传输模式
    private void addBluetoothScanMode(EnrollmentDevInfo.Category category, int state) {
        // Only the three listed scan modes are mapped. Any other value reports both flags as "No".
        // The list is not read.
        List<Boolean> list = new ArrayList<Boolean>();
        boolean connectable = false;
        boolean discoverable = false;
        switch (state) {
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                connectable = true;
                discoverable = false;
                break;
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                connectable = true;
                discoverable = true;
                break;
            case BluetoothAdapter.SCAN_MODE_NONE:
                connectable = false;
                discoverable = false;
                break;
        }
        category.infoMap.put(1605, valueOf(connectable));
        category.infoMap.put(1606, valueOf(discoverable));
    }

    //取得无线电相关的信息
    public void addRadioInformation(EnrollmentDevInfo.Category category) {
        // Signal entries are written first, from the cached listener fields. Cell identity
        // follows, only with coarse permission and only for GSM or CDMA phones; the cell location
        // is cast according to the phone type. The remaining entries are written for every phone
        // type.
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        addRadioSignalInformation(category, tManager);
        if (AppUtils.checkCoarseLocationPermission(context)) {
            if (tManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {//判断此手机是否是GSM类型
                GsmCellLocation gloc = (GsmCellLocation) tManager.getCellLocation();
                if (gloc != null) {
                    category.infoMap.put(1405, String.valueOf(gloc.getCid()));//获取当前小区基站代号
                    category.infoMap.put(1406, String.valueOf(gloc.getLac()));//获取当前基站的区代号
                }
            } else if (tManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                CdmaCellLocation cloc = (CdmaCellLocation) tManager.getCellLocation();
                if (cloc != null) {
                    category.infoMap.put(1407, String.valueOf(cloc.getBaseStationId()));//取得二进制的基站标识号
                    category.infoMap.put(1408, String.valueOf(cloc.getNetworkId()));//返回用于唯一标识CDMA网络中的运营商的网络ID
                    category.infoMap.put(1409, String.valueOf(cloc.getSystemId()));//取得唯一标识CDMA移动网络系统ID
                }
            }
        }
        // These values come straight from TelephonyManager and the helpers at call time, not from
        // the listeners.
        category.infoMap.put(1410, NetUtils.getActiveConnection(context));//取得当前设备的当前在使用的网络
        category.infoMap.put(1411, TelephonyUtils.getMDN(context));//获取手机号码
        // Country code is uppercased with the English locale, so the result does not depend on the
        // device language.
        category.infoMap.put(1412, tManager.getNetworkCountryIso().toUpperCase(Locale.ENGLISH));//网络所在国家代码
        category.infoMap.put(1413, getSimState(tManager.getSimState()));
        category.infoMap.put(1414, getNetworkType(tManager.getNetworkType()));
        category.infoMap.put(1415, TelephonyUtils.getVoiceMailNumber(context));
        category.infoMap.put(1416, getCallState(tManager.getCallState()));//取得通话状态
        category.infoMap.put(1417, getServiceState());
        category.infoMap.put(1418, valueOf(tManager.isNetworkRoaming()));
        // The network operator string is split by getMCC and getMNC. For example, "310260" gives
        // "310" and "260".
        category.infoMap.put(1419, getMCC(tManager.getNetworkOperator()));
        category.infoMap.put(1420, (getMNC(tManager.getNetworkOperator())));
        addCellLocation(category); //取得经纬度

    }

    /**
     * Latitude and longitude come from the last fix cached by locationListener. They are converted
     * to degrees, minutes and seconds text and written under two keys.
     */
    private void addCellLocation(EnrollmentDevInfo.Category category) { //经纬度
        List<String> list = new ArrayList<String>();
        // Location.convert with FORMAT_SECONDS produces colon-separated text, which getDms then
        // reformats.
        String lat = location == null ? "Not Available" : getDms(Location.convert(location.getLatitude(), Location.FORMAT_SECONDS));//纬度
        String lon = location == null ? "Not Available" : getDms(Location.convert(location.getLongitude(), Location.FORMAT_SECONDS));//经度
        category.infoMap.put(1421, lat);
        category.infoMap.put(1422, lon);
    }

    /**
     * Splits on ':' and rebuilds the value as degrees, minutes with a quote mark, and seconds with
     * a double quote. For example, "37:25:19.07" becomes "37", the marker, " 25' 19.07\"". If the
     * split gives fewer than three parts, the resulting exception returns the input unchanged.
     */
    private String getDms(String latitude) {
        try {
            String[] s = latitude.split(":");//，取出该字符串中的内容
            return s[0] + dms + " " + s[1] + "' " + s[2] + "\"";
        } catch (Exception e) {
            return latitude;
        }
    }

    //取得各个网络信号值
    private void addRadioSignalInformation(EnrollmentDevInfo.Category category, TelephonyManager tManager) {
        // Selects which cached reading is reported as the main signal, based on phone type and
        // network type. The CDMA, SNR and Ec/Io entries are written in every case.
        int nType = tManager.getNetworkType();
        if (tManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) { //判断是哪一种移动电话连接
            if (nType == TelephonyManager.NETWORK_TYPE_LTE) {
                // On a GSM phone on LTE with no LTE reading yet, the GSM value is both reported
                // and stored into lteSS. It remains there until the listener supplies an LTE value
                // or power-off resets it.
                if (lteSS == -1) lteSS = gsmSS;
                category.infoMap.put(1404, valueOf(lteSS, " dBm", -1, "Not Available"));
            } else {
                category.infoMap.put(1403, valueOf(gsmSS, " dBm", -1, "Not Available"));
            }
        } else {
            // On a non-GSM phone, LTE reports lteSS and the CDMA or EVDO family reports evdoSS
            // under the same key GSM uses. Other network types write neither key.
            if (nType == TelephonyManager.NETWORK_TYPE_LTE) {
                category.infoMap.put(1404, valueOf(lteSS, " dBm", -1, "Not Available"));
            } else if (nType == TelephonyManager.NETWORK_TYPE_CDMA || nType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || nType == TelephonyManager.NETWORK_TYPE_EVDO_A || nType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || nType == TelephonyManager.NETWORK_TYPE_EHRPD) {
                category.infoMap.put(1403, valueOf(evdoSS, " dBm", -1, "Not Available"));
            }
        }
        category.infoMap.put(1402, valueOf(cdmaSS, " dBm", -1, "Not Available"));
        category.infoMap.put(1423, valueOf(evdoSNR, " snr", -1, "Not Available"));
        category.infoMap.put(1424, valueOf(mCdmaEcio, " dBm", -1, "Not Available"));
        category.infoMap.put(1425, valueOf(mEvdoEcio, " dBm", -1, "Not Available"));
    }

    //返回信号的强度
    private String getSignalStrength(int dbm) {
        // Treats its argument as an ASU level, converted by toRssi.
        int sigStrength = toRssi(dbm);
        return sigStrength == -1 ? "Not Available" : String.valueOf(sigStrength).concat(" dBm");
    }

    /**
     * Converts ASU to dBm as 2 * asu - 113. For example, 10 gives -93, and 0 and 31 map to -113
     * and -51. ASU 99 returns -1, which getSignalStrength shows as "Not Available".
     */
    private int toRssi(int asu) {
        int rssi = -1;
        switch (asu) {
            case 99:
                break;
            case 0:
                rssi = -113;
                break;
            case 31:
                rssi = -51;
                break;
            default:
                rssi = (2 * asu - 113);
                break;
        }
        return rssi;
    }

    //sim的具体信息获取
    private String getSimState(int state) {
        // SIM states without a case here remain "Not Available".
        String res = "Not Available";
        switch (state) {
            case TelephonyManager.SIM_STATE_ABSENT:
                res = "Absent";
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                res = "Network Locked";
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                res = "PIN Required";
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                res = "PUK Required";
                break;
            case TelephonyManager.SIM_STATE_READY:
                res = "Ready";
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                res = "Unknown";
                break;
        }
        return res;
    }

    //网络连接的方式
    public String getNetworkType(int nType) {
        // Network type codes not listed, including newer ones, map to "Not Available".
        // NETWORK_TYPE_UNKNOWN maps to "Unknown".
        String res = "Not Available";
        switch (nType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                res = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                res = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                res = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                res = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                res = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                res = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                res = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                res = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                res = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                res = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                res = "Unknown";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                res = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                res = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                res = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                res = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                res = "HSPA+";
                break;
        }
        return res;
    }

    //通话方式
    private String getCallState(int cState) {
        // Only the three standard call states are mapped. Anything else stays "Not Available".
        String res = "Not Available";
        switch (cState) {
            case TelephonyManager.CALL_STATE_IDLE:
                res = "Idle";
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                res = "Off Hook";
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                res = "Ringing";
                break;
        }
        return res;
    }

    //获取网络的状态
    private String getServiceState() {
        // Reports "Not Available" until the service-state listener has delivered a state, and for
        // any state not matched below.
        String res = "Not Available";
        if (service != null) {
            switch (service.getState()) {
                case ServiceState.STATE_EMERGENCY_ONLY:
                    res = "The phone is registered and locked. Only emergency numbers are allowed.";
                    break;
                case ServiceState.STATE_IN_SERVICE:
                    res = "In Service";
                    break;
                case ServiceState.STATE_OUT_OF_SERVICE:
                    res = "Out Of Service";
                    break;
                case ServiceState.STATE_POWER_OFF:
                    res = "Radio Turned Off";
                    break;
            }
        }
        return res;
    }

    /**
     * Takes the first three characters. A null or one-character input gives "Not Available". A
     * two-character input makes substring throw, which is logged and also leaves "Not Available".
     */
    private String getMCC(String mcc) {//获取当前的区域标识码
        String res = "Not Available";
        try {
            if (mcc != null && mcc.length() > 1) res = mcc.substring(0, 3);
        } catch (Exception e) {
            ApLog.e(e.getMessage());
        }
        return res;
    }

    /**
     * Takes everything after the third character, so "310260" gives "260" and "31041" gives "41".
     * A two-character input throws inside the try and leaves "Not Available".
     */
    private String getMNC(String mnc) {
        String res = "Not Available";
        try {
            if (mnc != null && mnc.length() > 1) res = mnc.substring(3);
        } catch (Exception e) {
            ApLog.e(e.getMessage());
        }
        return res;
    }

    //取得设备相关的信息
    public void addDeviceInformation(EnrollmentDevInfo.Category category) {
        // Writes build, kernel, root, ADB, identifier and baseband entries. Telephony identifiers
        // and display facts follow, then locale, time zone, screen timeout and app version.
        category.infoMap.put(1001, AppUtils.getDeviceModel());//设备型号
        category.infoMap.put(1004, getManufacturerName());//设备厂商
        category.infoMap.put(1005, "Android " + Build.VERSION.RELEASE);//设备版本号
        category.infoMap.put(1006, getKernelVersion());//内核版本
        category.infoMap.put(1007, AppUtils.softwareVersion);//内部软件版本号
        category.infoMap.put(1008, "Android");//操作系统类型
        category.infoMap.put(1018, valueOf(ApNative.isRooted()));//设备是否已经root
        category.infoMap.put(1013, Build.ID);
        category.infoMap.put(1016, getADBEnabled());//ADB调试是否开启
        category.infoMap.put(1017, getDeviceId());//获得设备的ANDROID_ID
        category.infoMap.put(1019, getBasebandVersion());

        // The subscriber ID and SIM serial are stored exactly as returned, including null.
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Which identifier keys get written depends on the phone type; see addImeiOrMeidAndEsn.
        addImeiOrMeidAndEsn(tManager, category);
        category.infoMap.put(1023, tManager.getSubscriberId());//获取SIM卡的ID
        category.infoMap.put(1024, tManager.getSimSerialNumber());

        // The display obtained here is used for the screen size. getPixelFormat looks the default
        // display up again on its own.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        category.infoMap.put(1002, getScreenSize(display)); //获得屏幕尺寸
        category.infoMap.put(1003, getPixelFormat());//像素格式

        category.infoMap.put(1025, Locale.getDefault().getDisplayLanguage());//获取设备当前的显示语言
        category.infoMap.put(1026, Calendar.getInstance().getTimeZone().getDisplayName());//时区
        category.infoMap.put(1027, getScreenTimeout());//获取屏幕超时
        category.infoMap.put(1028, AppUtils.getInstance(context).getAppVersionName());//获取当前应用的版本号

    }


    //基带版本
    private String getBasebandVersion() {
        // Reads a system property chosen by manufacturer. Any exception on the outer path is
        // logged and yields "Not Available".
        String bver = "Not Available";
        try {
            //判断制造商
            if (Build.MANUFACTURER.equalsIgnoreCase("pantech"))
                bver = SystemProperties.get("ro.product.baseband_ver");
            else {
                // For "lge", its own property is used when non-empty. Otherwise, or if reading it
                // throws, the generic baseband property below is used.
                if (Build.MANUFACTURER.equalsIgnoreCase("lge")) {
                    try {
                        bver = SystemProperties.get("ro.lge.basebandversion");
                        if (bver != null && !bver.isEmpty()) return bver;
                    } catch (Exception ep) {
                    }
                }
                bver = SystemProperties.get("gsm.version.baseband");
            }
        } catch (Exception e) {
            bver = "Not Available";
            ApLog.printStackTrace(e);
        }
        return bver;
    }

    //得到设备的meid或者esn的相关信息
    private void addImeiOrMeidAndEsn(TelephonyManager tManager, EnrollmentDevInfo.Category category) {
        //判断当前GSM|CDMA的类型
        if (tManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            // GSM phones store getDeviceId under one key, with "Not Available" if the call throws.
            // CDMA phones store the helper's ID and a derived ESN under two other keys. Other
            // phone types write none of these.
            try {
                String id = tManager.getDeviceId();
                category.infoMap.put(1020, id);
            } catch (Exception e) {
                category.infoMap.put(1020, "Not Available");
            }
        } else if (tManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            String ID = TelephonyUtils.getDeviceId(context);
            category.infoMap.put(1021, ID);
            // getDeviceId can be null here. getPEsn then throws inside its own try and returns
            // "Not Available".
            String pesn = getPEsn(tManager.getDeviceId());
            category.infoMap.put(1022, pesn);
        }
    }

    /**
     * Produces two lowercase hex digits per byte, high nibble first. For example, byte 0xAB gives
     * "ab".
     */
    private String hex(byte[] data) {
        StringBuffer hex = new StringBuffer();

        for (int i = 0; i < data.length; i++) {
            byte b = (byte) ((data[i] >>> 4) & 0x0F);

            // The loop runs twice per byte. The update step reloads b with the low nibble after
            // the first pass, so a negative byte such as -1 still yields "ff".
            for (int hi = 0; hi <= 1; hi++, b = (byte) (data[i] & 0x0F)) {
                if (b >= 0 && b <= 9) hex.append((char) (b + (byte) '0'));
                else hex.append((char) (b - 10 + (byte) 'a'));
            }
        }
        return (hex.toString());
    }

    /**
     * Reads the MEID and returns the pseudo ESN.
     * 返回伪ESN
     *
     * @param meid The MEID from the TelephonyManager.getDeviceId() call
     * @return The pseudo ESN for the provided MEID
     */
    public String getPEsn(String meid) {
        // Any exception, such as a null MEID or a non-hex pair, leaves "Not Available".
        String res = "Not Available";
        try {
            // Only the first 14 characters are used. They are read as seven two-digit hex pairs,
            // so the MEID must be at least 14 characters.
            if (meid.length() >= 14) {
                int[] buff = new int[7];

                for (int i = 0; i < buff.length; i++) {
                    buff[i] = Integer.parseInt(meid.substring(i * 2, i * 2 + 2), 16);
                }
                // Each parsed value, from 0 to 255, becomes one char. Encoding the result with
                // ISO-8859-1 gives back exactly those seven byte values for hashing.
                String stringData = new String(buff, 0, 7);

                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(stringData.getBytes("iso-8859-1"));

                byte[] sha1Hash = md.digest();

                String pesn = hex(sha1Hash);
                // Keeps the last six hex digits of the SHA-1 digest, uppercased with the English
                // locale.
                pesn = pesn.substring(pesn.length() - 6).toUpperCase(Locale.ENGLISH);

                // The returned value is "80" followed by those six digits, eight characters in
                // all.
                res = "80".concat(pesn);
            } else {
                res = "Not Available";
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Formats width and height with the English locale, for example "720 x 1280", so the digits do
     * not depend on the device language.
     */
    private String getScreenSize(Display display) {
        return String.format(Locale.ENGLISH, "%d x %d", display.getWidth(), display.getHeight());
    }

    /**
     * Maps the display's pixel-format constant to its name. Values not listed stay "Not
     * Available".
     */
    private String getPixelFormat() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        String res = "Not Available";
        switch (display.getPixelFormat()) {
            case PixelFormat.A_8:
                res = "A_8";
                break;
            case PixelFormat.JPEG:
                res = "JPEG";
                break;
            case PixelFormat.L_8:
                res = "L_8";
                break;
            case PixelFormat.LA_88:
                res = "LA_88";
                break;
            case PixelFormat.OPAQUE:
                res = "OPAQUE";
                break;
            case PixelFormat.RGB_332:
                res = "RGB_332";
                break;
            case PixelFormat.RGB_565:
                res = "RGB_565";
                break;
            case PixelFormat.RGB_888:
                res = "RGB_888";
                break;
            case PixelFormat.RGBA_4444:
                res = "RGBA_4444";
                break;
            case PixelFormat.RGBA_5551:
                res = "RGBA_5551";
                break;
            case PixelFormat.RGBA_8888:
                res = "RGBA_8888";
                break;
            case PixelFormat.RGBX_8888:
                res = "RGBX_8888";
                break;
            case PixelFormat.TRANSLUCENT:
                res = "TRANSLUCENT";
                break;
            case PixelFormat.TRANSPARENT:
                res = "TRANSPARENT";
                break;
            case PixelFormat.UNKNOWN:
                res = "UNKNOWN";
                break;
            case PixelFormat.YCbCr_420_SP:
                res = "YCbCr_420_SP";
                break;
            case PixelFormat.YCbCr_422_I:
                res = "YCbCr_422_I";
                break;
            case PixelFormat.YCbCr_422_SP:
                res = "YCbCr_422_SP";
                break;
        }
        return res;
    }

    /**
     * Any failure keeps "Not Available": an unreadable file, a null first line, or fewer than four
     * tokens.
     */
    private String getKernelVersion() {
        String kVersion = "Not Available";

        try {
            // Devices whose manufacturer is "lge" use the regex-based parser. Others take the
            // first line of /proc/version directly.
            if (Build.MANUFACTURER.equalsIgnoreCase("lge")) {
                kVersion = getFormattedKernelVersion();
            } else {
                BufferedReader bReader = new BufferedReader(new FileReader("/proc/version"));
                String[] verArr = bReader.readLine().split(" ");
                bReader.close();
                // Joins the third and fourth space-separated tokens. For "Linux version 3.4.0
                // (user@host) ..." this gives "3.4.0 (user@host)".
                kVersion = verArr[2] + " " + verArr[3];
            }
        } catch (Exception e) {
        }
        return kVersion;
    }

    /**
     * Parses the first line of /proc/version with a regex. A non-matching line gives "Not
     * Available". A null line raises a NullPointerException in the matcher, which falls through to
     * return "Unavailable". An IOException returns "Not Available".
     */
    private String getFormattedKernelVersion() {
        String DEFAULT_VALUE = "Unavailable";
        String procVersionStr;

        try {
            procVersionStr = readLine("/proc/version");

            // The whole line must match. Group 1 is the release, group 3 is the build number after
            // the toolchain parentheses, and group 4 takes the rest after an optional PREEMPT. For
            // example, "Linux version 3.4.0 (a@b) (gcc version 4.6 (GCC) ) #1 SMP ..." gives group
            // 1 "3.4.0" and group 3 "#1".
            final String PROC_VERSION_REGEX =
                    "\\w+\\s+" + /* ignore: Linux */
                            "\\w+\\s+" + /* ignore: version */
                            "([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
                            "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: (xxxxxx@xxxxx.constant) */
                            "\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+" + /* ignore: (gcc ..) */
                            "([^\\s]+)\\s+" + /* group 3: #26 */
                            "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
                            "(.+)$"; /* group 4: date */

            Pattern p = Pattern.compile(PROC_VERSION_REGEX);
            Matcher m = p.matcher(procVersionStr);

            if (!m.matches()) {
                return "Not Available";
            } else if (m.groupCount() < 4) {
                return "Not Available";
            } else {


                // Output is the release, a newline, a fixed builder text, then the build number.
                // For the example above this is "3.4.0\nlge@android-build #1".
                return (new StringBuilder(m.group(1)).append("\n") //$NON-NLS-1$
                        .append("lge@android-build ")   //$NON-NLS-1$
                        .append(m.group(3))).toString();
            }
        } catch (NullPointerException e) {
            // Do Nothing
        } catch (IOException e) {
            // Do Nothing
            return "Not Available";
        }

        return DEFAULT_VALUE;
    }


    /**
     * Returns the first line, or null for an empty file. The reader is closed even when readLine
     * throws, and the exception then propagates to the caller.
     */
    private String readLine(String fileName) throws IOException {
        BufferedReader bReader = new BufferedReader(new FileReader(fileName), 256);
        String val = null;

        try {
            val = bReader.readLine();
        } finally {
            bReader.close();
        }

        return val;
    }


    /**
     * getInt without a default throws when the setting is absent. That is logged and leaves "Not
     * Available". A value of 1 reports "Yes"; any other number reports "No".
     */
    private String getADBEnabled() {
        String adbEnabled = "Not Available";
        try {
            int value = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED);
            adbEnabled = valueOf(value == 1);
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }

        return adbEnabled;
    }

    /**
     * Returns the ANDROID_ID setting as given, so the initial "Not Available" is always
     * overwritten, even by null.
     */
    private String getDeviceId() {
        String deviceId = "Not Available";

        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return deviceId;
    }

    /**
     * The setting holds milliseconds and is shown in whole seconds by integer division. For
     * example, 30000 gives "30 Seconds" and 1500 gives "1 Seconds". A missing setting leaves "Not
     * Available".
     */
    private String getScreenTimeout() {
        String screenTimeout = "Not Available";
        try {
            int value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            screenTimeout = String.valueOf(value / 1000).concat(" Seconds");
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }

        return screenTimeout;
    }

    /**
     * Reports the data partition as total, free and used bytes under id+1, id+2 and id+3.
     */
    public void addPhoneStorageInformation(EnrollmentDevInfo.Category category, int id) {
        addStorage(Environment.getDataDirectory(), id, category);//添加存储信息
    }

    /**
     * Writes total, available and used RAM in bytes under id+1, id+2 and id+3. The increments act
     * on the local copy of id, so the caller's value is unchanged. For example, id 10 fills keys
     * 11, 12 and 13.
     */
    public void addRAMStorage(EnrollmentDevInfo.Category category, int id) {

        // From JELLY_BEAN_MR2 on, MemoryInfo supplies the byte counts directly. Earlier versions
        // parse /proc/meminfo below, which reports kB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            long totalMemory = memInfo.totalMem;//总内存
            long availableMemory = memInfo.availMem;
            category.infoMap.put(++id, totalMemory + " B");//总共
            category.infoMap.put(++id, availableMemory + " B");//可用
            category.infoMap.put(++id, (totalMemory - availableMemory) + " B");//已用
        } else {
            int totalMemint = 0;
            int freeMemint = 0;
            int cachedMemint = 0;
            try {
                try {
                    Runtime currentRuntime = Runtime.getRuntime();
                    // Waits for cat to exit before reading its output, then scans the lines.
                    Process process = currentRuntime.exec("cat /proc/meminfo");
                    process.waitFor(); //导致当前线程等待,直至此Process对象所表示的子进程完成。

                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line = null;
                    boolean memTotalRetrieved = false;
                    boolean memFreeRetreived = false;
                    boolean cachedRetrieved = false;

                    // Each matching line yields the number between the label and "kB". For
                    // example, "MemTotal:  1024000 kB" gives 1024000. Scanning stops once all
                    // three values have been seen.
                    while ((line = reader.readLine()) != null) {
                        if (line.contains("MemTotal:")) {
                            String value = line.substring("MemTotal:".length(), line.length());
                            value = value.trim();
                            value = value.substring(0, value.indexOf("kB")).trim();
                            totalMemint = Integer.parseInt(value);
                            memTotalRetrieved = true;
                        }
                        if (line.contains("MemFree:")) {
                            String value = line.substring("MemFree:".length(), line.length());
                            value.trim();
                            value = value.substring(0, value.indexOf("kB")).trim();
                            freeMemint = Integer.parseInt(value);
                            memFreeRetreived = true;
                        }
                        if (line.contains("Cached:")) {
                            String value = line.substring("Cached:".length(), line.length());
                            value.trim();
                            value = value.substring(0, value.indexOf("kB")).trim();
                            cachedMemint = Integer.parseInt(value);
                            cachedRetrieved = true;
                        }
                        ApLog.d("RAM", "totalMemint = ", totalMemint, " freeMemint = ", freeMemint, " cachedMemint = ", cachedMemint);
                        if (memFreeRetreived && memTotalRetrieved && cachedRetrieved) break;
                    }
                } catch (Exception ex) {
                    // A parse failure ends the scan; only non-numeric errors are logged. Values
                    // not yet read stay 0.
                    if (!(ex instanceof NumberFormatException)) {
                        ApLog.printStackTrace(ex);
                    }
                }
            } catch (Exception e) {
                ApLog.printStackTrace(e);
            }

            // Free plus cached counts as available. For example, 1024000 kB total with 200000 free
            // and 300000 cached gives 1048576000 B total, 512000000 B available and 536576000 B
            // used.
            category.infoMap.put(++id, Double.valueOf(totalMemint * 1024.0).longValue() + " B");
            category.infoMap.put(++id, Double.valueOf((freeMemint + cachedMemint) * 1024.0).longValue() + " B");
            category.infoMap.put(++id, Double.valueOf((totalMemint - (freeMemint + cachedMemint)) * 1024.0).longValue() + " B");
        }
    }

    /**
     * Computes byte totals from StatFs block counts and writes them under id+1, id+2 and id+3. The
     * products use long, so large partitions do not overflow int.
     */
    private void addStorage(File file, int id, EnrollmentDevInfo.Category category) {
        // A null or missing path writes no entries.
        if (file == null || !file.exists()) return;
        StatFs extStats = new StatFs(file.getPath());

        long extTotal;
        long extFree;
        long extUsed;

        long blockSize = extStats.getBlockSize();
        long blockCount = extStats.getBlockCount();
        long availableBlocks = extStats.getAvailableBlocks();

        // For example, block size 4096, 1000 blocks and 250 available give total 4096000, used
        // 3072000 and free 1024000.
        extTotal = blockSize * blockCount;
        extUsed = (blockCount - availableBlocks) * blockSize;
        extFree = blockSize * availableBlocks;

        // Raises the total to at least free plus used, so the reported total is never below the
        // sum of the other two.
        if (extTotal < extFree + extUsed) extTotal = extFree + extUsed;

        category.infoMap.put(++id, Double.valueOf(extTotal).longValue() + " B");
        category.infoMap.put(++id, Double.valueOf(extFree).longValue() + " B");
        category.infoMap.put(++id, Double.valueOf(extUsed).longValue() + " B");
    }

    // === In addition Section === 
    public String getManufacturerName() {
        // Returns Build.MANUFACTURER as is. The fallback text is replaced by that value, even when
        // it is null.
        String manufact = "Not Available";
        try {
            manufact = Build.MANUFACTURER;
        } catch (Exception e) {
        }
        return manufact;
    }

}
