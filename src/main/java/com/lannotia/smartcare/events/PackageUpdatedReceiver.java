/*
 * Acts only when the app's own package has been replaced by an update. It refreshes stored ratings
 * state and rewrites the home enrollment's policy from the bundled policy.xml asset, then reloads
 * strings from that policy. It then records a software update, restarts SandraService when the
 * stored update priority is immediate, may relaunch the app, and reschedules the background job.
 * The policy, service-start and relaunch steps each have their own try/catch, so a failure in one
 * does not stop the steps after it.
 */
package com.lannotia.smartcare.events;

import android.content.Context;
import android.content.Intent;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.preferences.ApSessionPreferences;
import com.lannotia.core.preferences.UpdatePreferences;
import com.lannotia.core.strings.StringsManager;
import com.lannotia.smartcare.ProActiveUtil;
import com.lannotia.smartcare.R;
import com.lannotia.smartcare.Sandy;
import com.lannotia.smartcare.Ratings.RatingsStoreManager;
import com.lannotia.smartcare.sandra.SandraService;

import java.io.File;
import java.io.InputStream;

import org.xml.sax.InputSource;

public class PackageUpdatedReceiver extends TriggerReceiver {

    private static final String ACTION_MY_PACKAGE_REPLACED = "android.intent.action.MY_PACKAGE_REPLACED";

    @Override
    public void onReceivedTrigger(Context context, Intent intent) {

        // A null intent or action ends the handling here, and the action comparison ignores case.
        if (intent != null && intent.getAction() != null)
            if (intent.getAction().equalsIgnoreCase(ACTION_MY_PACKAGE_REPLACED)) {

                RatingsStoreManager.getInstance(context).onAppUpdate(context);

                /* Reloading the policy.xml once application is updated */
                EnrollmentData homeEnrollment = EnrollmentData.getHomeEnrollment(context);
                // Without a home enrollment there is no enrollment directory, so the policy reload
                // is skipped.
                if (homeEnrollment != null) {
                    try {
                        // The policy path is the app files directory plus the home enrollment's
                        // subdirectory. Any failure in this block is caught and logged, so the later steps
                        // still run.
                        File filePath = new File(context.getFilesDir().getAbsolutePath()
                                + File.separator
                                + homeEnrollment.getFilesDir());
                        ApLog.d("Policy File : ",filePath.getAbsolutePath());
                        InputStream mAsset = context.getAssets().open("policy.xml");
                        InputSource inputSource = new InputSource(mAsset);
                        // Both calls take the same absolute directory: the asset stream is saved
                        // there as policies first, then strings are loaded from it.
                        StringsManager.savePolicies(filePath.getAbsolutePath(), inputSource);
                        StringsManager.loadStrings(filePath.getAbsolutePath());
                    } catch (Exception e) {
                        ApLog.e("Exp:" + e.getMessage());
                    }
                }

                // Recorded whether or not the policy reload succeeded.
                ApSessionPreferences.getInstance(context).writeSoftwareUpdateStatus(true);

                String updatePriorityStatus = UpdatePreferences.getInstance(context).getUpdatePriorityState();
                // The constant is on the left of equals, so a null stored state yields false
                // instead of throwing.
                if (UpdatePreferences.IMMEDIATE_UPDATE.equals(updatePriorityStatus)) {
                    try {
                        Intent sandraServiceStartIntent = new Intent(context, SandraService.class);
                        // Started with the boot trigger source and without a trigger params
                        // bundle, unlike the message-driven starts in TriggerReceiver.
                        sandraServiceStartIntent.putExtra("lannotia.sandy.trigger.source", Sandy.BOOT_TRIGGER);
                        context.startService(sandraServiceStartIntent);
                    } catch (Exception ex) {
                        ApLog.e("Exp:" + ex.getMessage());
                    }

                }

                // The package-name comparison ignores case, and for the one package name listed
                // the whole relaunch step is skipped.
                if (!context.getPackageName().equalsIgnoreCase("com.att.dh")) {
                    try {
                        // A boolean resource decides whether the app is relaunched after an
                        // update.
                        boolean bLaunch = context.getResources().getBoolean(R.bool.launch_after_pkg_update);
                        if (bLaunch) {
                            // getLaunchIntentForPackage returns null for a package with no
                            // launcher activity, and the resulting exception is caught and logged
                            // below.
                            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                            // Keeps the relaunched activity out of the recent-apps list.
                            launchIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            context.startActivity(launchIntent);
                        }
                    } catch (Exception ex) {
                        ApLog.e("Exp:" + ex.getMessage());
                    }
                }

                // The job is scheduled again after each update, as BootReceiver does after boot.
                ProActiveUtil.CreateFirebaseJobScheduler(context);
            }
    }
}
