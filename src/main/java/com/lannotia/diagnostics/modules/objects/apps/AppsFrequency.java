/*
 * Runs a usage-frequency query chosen by the fields of an AppFrequencyArgsData parameter and
 * replies with an AppFrequencyList packed as GZip JSON in UTF-16LE. execute first checks the
 * usage-stats privilege. It then either hands off to getAllAppsAndUnusedAppDetails or picks one
 * AppFrequencyHelper query from the running, interval, count and getsize fields. The callback is
 * completed with the list, with ERROR when the helper returns null or an exception is caught, or
 * with NOT_SUPPORTED when the privilege is missing.
 */
package com.lannotia.diagnostics.modules.objects.apps;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.AppFrequencyArgsData;
import com.lannotia.diagnostics.modules.data.AppFrequencyList;
import com.lannotia.diagnostics.modules.data.AppKind;
import com.lannotia.diagnostics.modules.helper.AppFrequencyHelper;
import com.lannotia.diagnostics.modules.helper.storate.AppsDetailsHelper;
import com.lannotia.tools.IToolService;

/**
 * Apps Frequency
 * This node is to get list of apps frequency usages
 */
public class AppsFrequency extends ExecuteSyncOnlyDMObject {
    public static final String TAG = AppsFrequency.class.getSimpleName();

    public AppsFrequency(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    public void execute(String correleationId, short seqNo, ICommandCallback callback,
                        DataRecord parameters) throws Exception {
        // Without the usage-stats privilege, no arguments are parsed and nothing is queried.
        if (!AppUtils.checkUserStatsPrivileged(mContext)) {
            callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
        } else {
            AppFrequencyList list = null;

            try {
                // Failures while reading the arguments, including a null result whose fields are
                // then read, end in the catch below as ERROR.
                AppFrequencyArgsData appFrequencyArgsData =
                        parameters.getData(AppFrequencyArgsData.class);

                // When this flag is set, every field except interval is ignored and the reply is
                // sent by the helper method.
                if (appFrequencyArgsData.getAllAppsWithUnUsedFlag) {
                    getAllAppsAndUnusedAppDetails(correleationId, seqNo, callback, appFrequencyArgsData);
                } else {
                    int count = appFrequencyArgsData.count;
                    int interval = appFrequencyArgsData.interval;
                    boolean running = appFrequencyArgsData.running;
                    boolean getsize = appFrequencyArgsData.getsize;


                    // In the running-apps branch an interval of -1 becomes 7, so running true with
                    // interval -1 and count 5 calls getUnusedRunningApps with 7 and 5. A count of
                    // 0 or less drops the limit.
                    if (running) {

                        if (interval == -1) {
                            interval = 7;
                        }

                        if (count > 0) {
                            list = AppFrequencyHelper.getUnusedRunningApps(mContext, interval, count,
                                    AppKind.ANY);
                        } else {
                            list = AppFrequencyHelper.getUnusedRunningApps(mContext, interval,
                                    AppKind.ANY);
                        }

                    } else {
                        // count limits the number of entries of the list; interval filters the apps
                        // which aren't used since the specified number of days.

                        if (interval == -1) {
                            // An interval of -1 means no interval filter: the least frequent apps
                            // are returned, limited to count when it is positive.
                            if (count > 0) {
                                list = AppFrequencyHelper.getLeastFrequentApps(mContext, count, AppKind.ANY);
                            } else {
                                list = AppFrequencyHelper.getLeastFrequentApps(mContext, AppKind.ANY);
                            }
                        } else {
                            if (count > 0) {
                                list = AppFrequencyHelper.getLessFrequentApps(mContext, interval, count, AppKind.ANY);
                            } else {

                                // getsize matters only here, with an interval set and no positive
                                // count. Interval 30, count 0 and getsize true call
                                // getLessFrequentAppsWithSize for user apps only, while getsize
                                // false queries any app kind.
                                if (getsize) {
                                    list = AppFrequencyHelper.getLessFrequentAppsWithSize(mContext, interval, AppKind.USER);
                                } else {
                                    list = AppFrequencyHelper.getLessFrequentApps(mContext, interval, AppKind.ANY);
                                }

                            }
                        }
                    }

                    // A null list from any helper is treated as a failure and answered with ERROR.
                    if (list != null) {
                        DataRecord out = new DataRecord(DataRecord.DataEncoding.UTF16LE,
                                DataRecord.DataCompression.GZip,
                                DataRecord.DataSerialization.JSON);
                        out.setData(AppFrequencyList.class, list);
                        callback.onCommandCompleted(seqNo, CommandResult.createCompleted(out));
                    } else {
                        callback.onCommandCompleted(seqNo, CommandResult.ERROR);
                    }
                }
            } catch (Exception ex) {
                ApLog.printStackTrace(ex);
                callback.onCommandCompleted(seqNo, CommandResult.ERROR);
            }
        }
    }

    /**
     * Returns all apps, with the ones unused within the given interval flagged.
     */
    public void getAllAppsAndUnusedAppDetails(String correleationId,
                                              short seqNo, ICommandCallback callback, AppFrequencyArgsData appFrequencyArgsData) {

        AppFrequencyList list = null;
        try {
            int interval = appFrequencyArgsData.interval;

            // interval is passed as given; there is no -1 substitution on this path.
            list = AppsDetailsHelper.getAllAppsWithUnusedAppFlag(mContext, interval, AppKind.ANY);

            if (list != null) {
                DataRecord out = new DataRecord(DataRecord.DataEncoding.UTF16LE,
                        DataRecord.DataCompression.GZip,
                        DataRecord.DataSerialization.JSON);
                out.setData(AppFrequencyList.class, list);
                callback.onCommandCompleted(seqNo, CommandResult.createCompleted(out));
            } else {
                callback.onCommandCompleted(seqNo, CommandResult.ERROR);
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            callback.onCommandCompleted(seqNo, CommandResult.ERROR);
        } catch (Error ex) {
            ApLog.printStackTrace(ex);
        }
    }
}
