package com.lannotia.diagnostics.modules.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.os.ServiceManager;

import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.AppDataUsageList;
import com.lannotia.diagnostics.modules.data.AppKind;
import com.lannotia.diagnostics.modules.data.AppTrafficInfoData;
import com.lannotia.diagnostics.modules.data.TrafficInfoData;

import java.util.Collections;
import java.util.Comparator;

/**
 * Provides utility methods for components related to the android.net.INetworkStatsSession (summary of network traffic) api
 */
public class NetworkUsageStatsHelper {

    /**
     * Opens a session with the network stats service and forces an update of recent data usage
     *
     * @return the session, or null on failure
     */
    public static INetworkStatsSession refresh() {

        try {
            // This goes through the platform's internal stats service; any failure, such as a
            // missing service or permission, is logged and turns into a null session.
            INetworkStatsService statsService = INetworkStatsService.Stub.asInterface(ServiceManager.getService(Context.NETWORK_STATS_SERVICE));
            // The session is opened before forceUpdate, and callers read from it afterwards.
            INetworkStatsSession statsSession = statsService.openSession();
            // force an update of recent data usage
            statsService.forceUpdate();
            return statsSession;
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
        return null;
    }

    private static void closeSession(INetworkStatsSession statsSession) {
        if (statsSession == null) {
            return;
        }
        try {
            statsSession.close();
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        }
    }

    /**
     * Retrieve data usage for mobile data
     *
     * @return TrafficInfoData
     */
    public static TrafficInfoData getMobileDataStats() {

        return getNetworkStats(true);
    }

    /**
     * Retrieve data usage for wifi data
     *
     * @return TrafficInfoData
     */
    public static TrafficInfoData getWifiStats() {

        return getNetworkStats(false);
    }


    /**
     * Retrieve data usage for a network type
     *
     * @param mobileOther true for mobile false for wifi
     * @return TrafficInfoData
     */
    private static TrafficInfoData getNetworkStats(boolean mobileOther) {
        // The result is null when no session can be opened or a read throws. A null or empty
        // history gives all-zero totals instead.
        TrafficInfoData trafficInfoData = new TrafficInfoData();
        NetworkTemplate right = null;
        if (mobileOther) {
            right = NetworkTemplate.buildTemplateMobileWildcard();
        } else {
            right = NetworkTemplate.buildTemplateWifiWildcard();
        }
        INetworkStatsSession statsSession = null;

        try {
            statsSession = refresh();
            if (statsSession == null) {
                return null;
            }

            // fields: rx/tx bytes and rx/tx packets
            NetworkStatsHistory history = statsSession.getHistoryForNetwork(right, 30);

            int size = 0;
            if (history != null) {
                size = history.size();
            }
            NetworkStatsHistory.Entry entry = null;
            for (int i = 0; i < size; i++) {
                // The previous entry is passed back in to be refilled, so each bucket doesn't
                // allocate a new one.
                entry = history.getValues(i, entry);
                trafficInfoData.totalTxBytes += entry.txBytes;
                trafficInfoData.totalRxBytes += entry.rxBytes;
                trafficInfoData.totalTxPackets += entry.txPackets;
                trafficInfoData.totalRxPackets += entry.rxPackets;
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            trafficInfoData = null;
        } finally {
            closeSession(statsSession);
        }

        return trafficInfoData;
    }

    /**
     * Retrieve data usage for mobile data to filtered by app uid
     *
     * @return AppTrafficInfoData
     */
    public static AppTrafficInfoData getAppMobileDataStats(int appUid) {
        return getAppNetworkStats(appUid, true);
    }

    /**
     * Retrieve data usage for wifi data to filtered by app uid
     *
     * @return AppTrafficInfoData
     */
    public static AppTrafficInfoData getAppWifiDataStats(int appUid) {
        return getAppNetworkStats(appUid, false);
    }


    /**
     * Retrieves usage data by filtering against app uid
     *
     * @param appUid      app identifier
     * @param mobileOther true for mobile false for wifi
     * @return AppTrafficInfoData
     */
    private static AppTrafficInfoData getAppNetworkStats(int appUid, boolean mobileOther) {

        // Each set is read separately and merged with add. Each read fills only the field group
        // that matches its set.
        AppTrafficInfoData appTrafficInfoData = new AppTrafficInfoData();
        INetworkStatsSession statsSession = null;

        try {
            statsSession = refresh();
            //any set has -1 means getting total stats
            if (statsSession == null) {
                // The result is null only when no session can be opened. After an exception, the
                // object already holds whichever sets were added before the failure.
                return null;
            }
            appTrafficInfoData.add(getSpecificNetworkStats(statsSession, appUid, android.net.NetworkStats.SET_ALL, mobileOther));
            appTrafficInfoData.add(getSpecificNetworkStats(statsSession, appUid, android.net.NetworkStats.SET_DEFAULT, mobileOther));
            appTrafficInfoData.add(getSpecificNetworkStats(statsSession, appUid, android.net.NetworkStats.SET_FOREGROUND, mobileOther));
            return appTrafficInfoData;
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);

        } finally {
            closeSession(statsSession);
        }
        return appTrafficInfoData;
    }

    /**
     * Retrieve data usage of one stats set, filtered by app uid
     *
     * @param appUid      app identifier
     * @param mobileOther true for mobile false for wifi
     * @return AppTrafficInfoData
     */
    private static AppTrafficInfoData getSpecificNetworkStats(INetworkStatsSession statsSession, int appUid,
                                                              int set, boolean mobileOther) throws Exception {

        AppTrafficInfoData appTrafficInfoData = new AppTrafficInfoData();
        NetworkTemplate right = null;
        if (mobileOther) {
            right = NetworkTemplate.buildTemplateMobileWildcard();
        } else {
            right = NetworkTemplate.buildTemplateWifiWildcard();
        }
        // tag 0; fields: rx/tx bytes and rx/tx packets
        NetworkStatsHistory history = statsSession.getHistoryForUid(right, appUid, set, 0, 30);
        int size = 0;
        if (history != null) {
            size = history.size();
        }
        NetworkStatsHistory.Entry entry = null;
        for (int i = 0; i < size; i++) {
            entry = history.getValues(i, entry);

            // SET_ALL fills the totals, SET_FOREGROUND the foreground fields, and SET_DEFAULT the
            // background fields. Any other set leaves every field zero.
            if (set == android.net.NetworkStats.SET_ALL) {
                appTrafficInfoData.totalRxBytes += entry.rxBytes;
                appTrafficInfoData.totalTxBytes += entry.txBytes;
                appTrafficInfoData.totalRxPackets += entry.rxPackets;
                appTrafficInfoData.totalTxPackets += entry.txPackets;
            }

            if (set == android.net.NetworkStats.SET_FOREGROUND) {
                appTrafficInfoData.foregroundRxBytes += entry.rxBytes;
                appTrafficInfoData.foregroundTxBytes += entry.txBytes;
                appTrafficInfoData.foregroundRxPackets += entry.rxPackets;
                appTrafficInfoData.foregroundTxPackets += entry.txPackets;
            }

            if (set == android.net.NetworkStats.SET_DEFAULT) {
                appTrafficInfoData.backgroundRxBytes += entry.rxBytes;
                appTrafficInfoData.backgroundTxBytes += entry.txBytes;
                appTrafficInfoData.backgroundRxPackets += entry.rxPackets;
                appTrafficInfoData.backgroundTxPackets += entry.txPackets;

            }
        }

        return appTrafficInfoData;

    }

    /**
     * Retrieve data usage of the user applications on the device
     *
     * @param context     application context
     * @param mobileOther true for mobile false for wifi
     * @return AppDataUsageList
     */
    public static AppDataUsageList getDataUsage(Context context, boolean mobileOther) {

        NetworkTemplate right;
        if (mobileOther) {
            right = NetworkTemplate.buildTemplateMobileWildcard();
        } else {
            right = NetworkTemplate.buildTemplateWifiWildcard();
        }
        PackageManager pm = context.getPackageManager();

        INetworkStatsSession statsSession = null;

        AppDataUsageList appDataUsageList = new AppDataUsageList();
        try {

            statsSession = NetworkUsageStatsHelper.refresh();
            if (statsSession == null) {
                return appDataUsageList;
            }
            // The summary runs from time 0 up to now, so it covers all recorded usage rather than
            // a recent window.
            NetworkStats stats = statsSession.getSummaryForAllUid(right, 0, System.currentTimeMillis(), false);


            for (int i = 0; i < stats.size(); i++) {
                NetworkStats.Entry entry = stats.getValues(i, null);
                AppDataUsageList.AppDataUsage app = new AppDataUsageList.AppDataUsage();
                // A uid that does not map to a single installed package fails the lookup below and
                // in fillUserApp, so it is left out of the list.
                app.packageName = context.getPackageManager().getNameForUid(entry.uid);
                app.traffic.totalTxBytes = entry.txBytes;
                app.traffic.totalRxBytes = entry.rxBytes;
                app.traffic.totalTxPackets = entry.txPackets;
                app.traffic.totalRxPackets = entry.rxPackets;
                try {
                    app.name = pm.getApplicationLabel(pm.getApplicationInfo(app.packageName, PackageManager.GET_UNINSTALLED_PACKAGES)).toString();
                } catch (PackageManager.NameNotFoundException ex) {
                    app.name = "";
                    ApLog.printStackTrace(ex);
                }
                // Only user apps are kept. System apps and entries whose package lookup fails are
                // skipped.
                if (fillUserApp(app, context))
                    appDataUsageList.apps.add(app);
            }

        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
        } finally {
            closeSession(statsSession);
        }
        return appDataUsageList;
    }

    /**
     * Sets the kind of application on a data usage entry
     * @param appDataUsage data usage entry to fill
     * @param context app context
     * @return true if application is a user application
     */
    private static boolean fillUserApp(AppDataUsageList.AppDataUsage appDataUsage, Context context) {

        try {
            // When the lookup throws, app_kind stays unchanged and false is returned.
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(appDataUsage.packageName, PackageManager.GET_META_DATA);

            // Non-system app
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                appDataUsage.app_kind = AppKind.USER.getValue();
                return true;
            }

            // System app
            appDataUsage.app_kind = AppKind.SYSTEM.getValue();
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
        return false;
    }

    /**
     * Retrieves data usage sorted by amount
     *
     * @param context     application context
     * @param mobileOther true for mobile, false for wifi
     * @param count       count of how many items for the list
     * @return AppDataUsageList
     */
    public static AppDataUsageList getTopDataUsage(Context context, boolean mobileOther, int count) {
        AppDataUsageList toplist = new AppDataUsageList();
        AppDataUsageList allList = getDataUsage(context, mobileOther);
        if (allList.apps.size() > 0) {
            // Reversing the ascending comparator puts the heaviest users first. For example, with
            // 5 apps and count 3, the three largest are kept.
            Collections.sort(allList.apps, Collections.reverseOrder(dataUsageComparator));

            // count must not be negative, because subList throws for a negative end index. A count
            // of 0 yields an empty list.
            if (allList.apps.size() > count) {
                toplist.apps.addAll(allList.apps.subList(0, count));
            } else {
                toplist.apps.addAll(allList.apps);
            }
        }

        return toplist;

    }

    /**
     * Orders AppDataUsage ascending by amount of traffic used
     */
    static Comparator<AppDataUsageList.AppDataUsage> dataUsageComparator =
            new Comparator<AppDataUsageList.AppDataUsage>() {
                @Override
                public int compare(AppDataUsageList.AppDataUsage o1, AppDataUsageList.AppDataUsage o2) {
                    // Usage is received plus sent bytes, e.g. 100 + 50 = 150 sorts before 200.
                    // Equal sums compare as 0.
                    double d1 = o1.traffic.totalRxBytes + o1.traffic.totalTxBytes;
                    double d2 = o2.traffic.totalRxBytes + o2.traffic.totalTxBytes;

                    return (d1 < d2) ? -1 : (d1 > d2) ? 1 : 0;
                }
            };

}
