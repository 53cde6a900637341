/*
 * Brings the app up to date in one pass. Unless an APK update is already in progress, run enrolls
 * the device if needed. Once enrolled, it checks both bundle types and applies any available
 * bundle update, checks for a package update and applies it according to its severity, and then
 * refreshes device info. updateSeverity maps the numeric importance of a package update to a
 * level. Debug mode skips everything, and run returns 200 on every path.
 */
package com.lannotia.att.devicehelp.skripts.enrollment;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdate;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdateResult;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.enrollment.PackageUpdate;

import java.net.HttpURLConnection;

public class AutoUpdate {

	public class In {
		/**
		 * displayDialog matters only for low and high severity updates. false applies them with
		 * doUpdate, and true sends them through doUpdateAfterDownloadApk with the interactive
		 * dialog. silentUpdate is passed through on both paths.
		 */
		public boolean displayDialog;
		public boolean silentUpdate = true;
	}

	public class Out {
	}

	private enum updateSeverity {
		low(0), high(1), veryHigh(
				2), undefined(-1);
		private int severity;

		private updateSeverity(int i) {
			severity = i;
		}

		int getSeverityLevel() {
			return severity;
		}

		/**
		 * Maps 0, 1 and 2 to low, high and veryHigh. Any other number, such as -1 or 3, gives
		 * undefined, and run applies no update for it.
		 */
		static updateSeverity getSeverity(int severityLevel) {
			updateSeverity current = updateSeverity.undefined;
			switch (severityLevel) {
			case 0:
				current = updateSeverity.low;
				break;
			case 1:
				current = updateSeverity.high;
				break;
			case 2:
				current = updateSeverity.veryHigh;
				break;
			default:
				current = updateSeverity.undefined;
				break;
			}

			return current;
		}
	}

	public int run(IRuntimeContext context, In input, Out output) {
		int returnStatus = 200;

		if (!context.isDebugEnabled()) {
			if (!context.getEnrollment().isApkUpdateInProgress()) {
				// get and process the package & bundle update anyway
				EnrollmentStatus enrollmentStatus = context.getEnrollment()
						.getEnrollStatus();
				if (enrollmentStatus == null ||
						enrollmentStatus.state == EnrollmentStatus.State.NotEnrolled) {

					// If there is no enrollment, then try to enroll.
					context.getEnrollment().enroll();
					context.getEnrollment().getSnapshotConfig();
					context.getEnrollment().getPolicy(7);
				}

				// The status is read again because the value returned by enroll() is not used.
				// Only a fresh Enrolled state allows the update checks.
				enrollmentStatus = context.getEnrollment().getEnrollStatus();
				if (enrollmentStatus != null
						&& enrollmentStatus.state == EnrollmentStatus.State.Enrolled) {

					checkBundleUpdate(context);

					PackageUpdate updateStatus = context.getEnrollment().checkPackageUpdate();
					// Low and high importance take the same path. veryHigh always goes through the
					// dialog-based update with true as its last argument, and an undefined level
					// or a null result applies nothing.
					if (updateStatus != null 
							&& (updateSeverity.getSeverity(updateStatus.importance) 
									== updateSeverity.high 
									|| updateSeverity.getSeverity(updateStatus.importance) 
									== updateSeverity.low)) {
						if (!input.displayDialog){
							context.getEnrollment().doUpdate(updateStatus, input.silentUpdate);
						}
						else {
							context.getEnrollment().doUpdateAfterDownloadApk(updateStatus, input.silentUpdate, context.getInteractive().getDialog(), false);
						}			
					}else if (updateStatus != null 
							&& updateSeverity.getSeverity(updateStatus.importance) 
							== updateSeverity.veryHigh) {
						context.getEnrollment().doUpdateAfterDownloadApk(updateStatus, input.silentUpdate, context.getInteractive().getDialog(), true);
					}

					// Device info is refreshed whenever the device is enrolled, whether or not any
					// update was applied.
					context.getEnrollment().updateDevInfo();
				}
			}
		}
		return returnStatus;
	}




	/**
	 * Checks the C bundle, then the D bundle, retrying each check once when the first answer is
	 * HTTP 403 or 401. An available update is applied by copying its path and version into a new
	 * BundleUpdate tagged with that bundle type.
	 */
	private void checkBundleUpdate(IRuntimeContext context){
		BundleUpdateResult updateResult = null;
		updateResult = context.getEnrollment().checkBundleUpdate(IEnrollment.BundleType.C_BUNDLE);
		if(updateResult.value.status== HttpURLConnection.HTTP_FORBIDDEN || updateResult.value.status== HttpURLConnection.HTTP_UNAUTHORIZED){
			// check bundle auth failed, check again 
			updateResult = context.getEnrollment().checkBundleUpdate(IEnrollment.BundleType.C_BUNDLE);			
		}


		BundleUpdate updateInfo = new BundleUpdate();
		if(updateResult.value.updateAvailable==true){

			updateInfo.bundlePath  = updateResult.value.bundlePath;
			updateInfo.bundleType = IEnrollment.BundleType.C_BUNDLE;
			updateInfo.bundleVersion = updateResult.value.bundleVersion;

			context.getEnrollment().doUpdate(updateInfo);
		}

		updateResult = context.getEnrollment().checkBundleUpdate(IEnrollment.BundleType.D_BUNDLE);
		if(updateResult.value.status== HttpURLConnection.HTTP_FORBIDDEN || updateResult.value.status== HttpURLConnection.HTTP_UNAUTHORIZED){
			// check bundle auth failed, check again 
			updateResult = context.getEnrollment().checkBundleUpdate(IEnrollment.BundleType.D_BUNDLE);			
		}


		BundleUpdate dUpdateInfo = new BundleUpdate();
		if(updateResult.value.updateAvailable==true){

			dUpdateInfo.bundlePath  = updateResult.value.bundlePath;
			dUpdateInfo.bundleType = IEnrollment.BundleType.D_BUNDLE;
			dUpdateInfo.bundleVersion = updateResult.value.bundleVersion;

			context.getEnrollment().doUpdate(dUpdateInfo);
		}
	}
}
