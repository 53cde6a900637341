package com.lannotia.sanskripts.sandy.events;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdate;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdateResult;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.enrollment.PackageUpdate;

import java.net.HttpURLConnection;

public class InteractiveAutoUpdate {

    public class Out {
    }

    public class In {
        public int updateType = 0;
    }

    public int run(IRuntimeContext ctx, In args, Out out) {
        if (!ctx.isDebugEnabled()) {
            // Enroll if not already enrolled
            EnrollmentStatus status = ctx.getEnrollment().getEnrollStatus();
            // A null status is treated the same as NotEnrolled.
            if ((status == null) || (status.state == EnrollmentStatus.State.NotEnrolled)) {
                ctx.getEnrollment().enroll();
                ctx.getEnrollment().getSnapshotConfig();
                int policyId = 7;
                ctx.getEnrollment().getPolicy(policyId);
            }
            // The status is read again, so updates run only if the device is Enrolled, whether it
            // already was or has just been enrolled.
            status = ctx.getEnrollment().getEnrollStatus();
            if ((status != null) && (status.state == EnrollmentStatus.State.Enrolled)) {
                PackageUpdate packageUpdateStatus = new PackageUpdate();
                packageUpdateStatus = ctx.getEnrollment().checkPackageUpdate();

                // Importance 0 or 1 takes the package update path. Any other importance, or a null
                // result, falls back to checking the C and D bundles.
                if ((packageUpdateStatus != null) && ((packageUpdateStatus.importance == 1 || packageUpdateStatus.importance == 0))) {
                    ctx.getEnrollment().doUpdate(packageUpdateStatus, true);
                } else {
                    BundleUpdateResult updateStatus = new BundleUpdateResult();
                    updateStatus = ctx.getEnrollment().checkBundleUpdate(IEnrollment.BundleType.C_BUNDLE);
                    // As in CheckUpdate, FORBIDDEN or UNAUTHORIZED gets one repeat check. Each
                    // bundle is updated only when updateAvailable is set, C_BUNDLE before
                    // D_BUNDLE.
                    if ((updateStatus.value.status == HttpURLConnection.HTTP_FORBIDDEN) || (updateStatus.value.status == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                        updateStatus = ctx.getEnrollment().checkBundleUpdate(IEnrollment.BundleType.C_BUNDLE);
                    }
                    // Only path, type and version go into the request, and the type is set
                    // explicitly instead of being read from the check result.
                    BundleUpdate info = new BundleUpdate();
                    if (updateStatus.value.updateAvailable) {
                        info.bundlePath = updateStatus.value.bundlePath;
                        info.bundleType = IEnrollment.BundleType.C_BUNDLE;
                        info.bundleVersion = updateStatus.value.bundleVersion;
                        ctx.getEnrollment().doUpdate(info);
                    }
                    updateStatus = ctx.getEnrollment().checkBundleUpdate(IEnrollment.BundleType.D_BUNDLE);
                    if ((updateStatus.value.status == HttpURLConnection.HTTP_FORBIDDEN) || (updateStatus.value.status == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                        updateStatus = ctx.getEnrollment().checkBundleUpdate(IEnrollment.BundleType.D_BUNDLE);
                    }
                    BundleUpdate info2 = new BundleUpdate();
                    if (updateStatus.value.updateAvailable) {
                        info2.bundlePath = updateStatus.value.bundlePath;
                        info2.bundleType = IEnrollment.BundleType.D_BUNDLE;
                        info2.bundleVersion = updateStatus.value.bundleVersion;
                        ctx.getEnrollment().doUpdate(info2);
                    }
                }
                // Device info is updated after either path. Only updateType 5 also connects, so
                // the default of 0 never connects.
                ctx.getEnrollment().updateDevInfo();
                if (args.updateType == 5) {
                    ctx.getConnector().connect();
                }
            }
        }
        return HttpURLConnection.HTTP_OK;
    }
}
