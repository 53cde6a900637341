/*
 * Runs a synchronous command that stops apps and clears their recent-task entries. execute reads a
 * package name from the arguments: a non-empty name targets that package, and an empty one sweeps
 * the running processes that pass a filter. Each chosen package is force-stopped when that
 * privilege check passes, otherwise its background processes are killed, and then
 * removeRecentTasks drops its tasks. The result reaches the caller only through the callback, once
 * per call.
 */
package com.lannotia.diagnostics.modules.objects.dev.memory;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManagerNative;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.STRING_ASCII;
import com.lannotia.tools.IToolService;

import java.util.List;

public class RemoveRecentTasks extends ExecuteSyncOnlyDMObject {

    public RemoveRecentTasks(IToolService serviceProvider, Node moduleNode) {
        super(serviceProvider, moduleNode);
    }

    @Override
    public void execute(String cmdRef, short seqNo, CommandResult.ICommandCallback clbk, DataRecord args) throws Exception {

        try {
            // A missing argument record or payload throws here and ends in the outer catch, which
            // reports ERROR.
            STRING_ASCII pName = (args.getData(STRING_ASCII.class));
            // Without this privilege nothing is stopped and the command answers NOT_SUPPORTED.
            if (AppUtils.checkRealTasksPrivileged(mContext)) {
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                if (pName.getData().length() > 0) {
                    try {
                        // This one package, compared case-insensitively, is never stopped, but its
                        // recent tasks are still removed.
                        if (!pName.getData().equalsIgnoreCase("com.android.chrome")) {
                            if (AppUtils.checkForceStopPackagesPrivileged(mContext))
                                ActivityManagerNative.getDefault().forceStopPackage(pName.getData(), UserHandle.myUserId());
                            else
                                am.killBackgroundProcesses(pName.getData());
                        }
                        removeRecentTasks(pName.getData(), am);
                    } catch (Exception ex) {
                        ApLog.printStackTrace(ex);
                    }
                } else {
                    // Empty name: walk every running process and act on those that pass the
                    // filters below.
                    List<RunningAppProcessInfo> runningApps = ActivityManagerNative.getDefault().getRunningAppProcesses();
                    for (RunningAppProcessInfo appProcess : runningApps) {
                        // only processes that host activities
                        if ((appProcess.flags & RunningAppProcessInfo.FLAG_HAS_ACTIVITIES) != RunningAppProcessInfo.FLAG_HAS_ACTIVITIES) {
                            continue;
                        }
                        // Only background or service importance passes; foreground and visible
                        // processes keep running.
                        if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_BACKGROUND &&
                                appProcess.importance != RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                            continue;
                        }
                        String packagename = appProcess.processName;
                        // Hard-coded system UI, launcher and settings packages are skipped.
                        if (packagename.equalsIgnoreCase("com.android.systemui")) {
                            continue;
                        }
                        if (packagename.equalsIgnoreCase("com.lge.launcher3")) {
                            continue;
                        }
                        if (packagename.equalsIgnoreCase("com.android.settings")) {
                            continue;
                        }
                        if (packagename.startsWith("com.lge") && packagename.contains("settings")) {
                            continue;
                        }
                        // Skips any process whose name is a substring of this app's own package
                        // name; the check runs on the untrimmed process name.
                        if (mContext.getApplicationContext().getPackageName().contains(packagename)) {
                            continue;
                        }
                        // Strips a process suffix, e.g. "com.example:remote" becomes
                        // "com.example", since stopping and task matching work by package.
                        if (packagename.contains(":")) {
                            packagename = packagename.substring(0, packagename.indexOf(":"));
                        }
                        try {
                            if (!packagename.equalsIgnoreCase("com.android.chrome")) {
                                if (AppUtils.checkForceStopPackagesPrivileged(mContext))
                                    ActivityManagerNative.getDefault().forceStopPackage(packagename, UserHandle.myUserId());
                                else
                                    am.killBackgroundProcesses(packagename);
                            }
                            removeRecentTasks(packagename, am);
                        } catch (Exception ex) {
                            ApLog.printStackTrace(ex);
                        }
                    }
                }
                // Completion carries no record and is sent even when some packages failed.
                clbk.onCommandCompleted(seqNo, CommandResult.createCompleted(null));
            } else {
                clbk.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
            }
        } catch (Exception ex) {
            ApLog.printStackTrace(ex);
            clbk.onCommandCompleted(seqNo, CommandResult.ERROR);
        }

    }


    /**
     * With no activityInfo given, resolves the default handler of a MAIN/HOME intent; returns true
     * only when both package and class name match the component, false when nothing resolves.
     */
    private boolean isCurrentHomeActivity(ComponentName component, ActivityInfo activityInfo) {
        if (activityInfo == null) {
            PackageManager pm = mContext.getPackageManager();
            activityInfo = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(pm, 0);
        }
        return activityInfo != null && activityInfo.packageName.equals(component.getPackageName())
                && activityInfo.name.equals(component.getClassName());
    }

    private void removeRecentTasks(String pkgname, ActivityManager am) {
        try {
            // Below API 28 recent tasks are listed and removed by id; on 28 and later this method
            // does nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // Asks for up to the platform maximum with no flags, then removes each task whose
                // base component's package equals pkgname, case-insensitively.
                List<ActivityManager.RecentTaskInfo> rActivityList = am.getRecentTasks(ActivityManager.getMaxRecentTasksStatic(),
                        0);
                for (ActivityManager.RecentTaskInfo appTask : rActivityList) {
                    if (appTask.baseIntent.getComponent().getPackageName().equalsIgnoreCase(pkgname))
                        ActivityManagerNative.getDefault().removeTask(appTask.id);
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a task without a base component, is logged and ends the loop
            // for this package.
            ApLog.printStackTrace(ex);
        }
    }


}
