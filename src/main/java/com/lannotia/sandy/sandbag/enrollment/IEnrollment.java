/*
 * Declares the enrollment service: enrolling with or without a pair code, reading status, session
 * and identity data, and checking for and applying bundle and package updates. A bundle check
 * returns a BundleUpdateResult and a package check a PackageUpdate, and each can be handed to the
 * matching doUpdate overload. BundleType ties each bundle kind to its directory, zip file,
 * preference keys and property file. PREFS_NAME and AUTO_UPDATE_KEY name a shared preference store
 * and the key inside it for the auto-update setting.
 */
package com.lannotia.sandy.sandbag.enrollment;

import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.interactive.IDialog;
import com.lannotia.sandy.sandbag.string;

public interface IEnrollment {
    public static final String PREFS_NAME = "SCUEPrefs"; // for storing preferences
    public static final String AUTO_UPDATE_KEY = "auto.update.key"; // key for app Update

    /**
     * Update levels are plain ints, so nothing in this interface limits a value to these three.
     */
    public static final int NO_UPDATE_AVAILABLE = 0;
    public static final int CRITICAL_UPDATE_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;

    /**
     * Each kind carries a numeric value and five file or key names; NONE has value 0 and empty
     * strings for all five.
     */
    public enum BundleType {
        NONE(0,"","","","",""),
        C_BUNDLE(1,"bundle","bundle.zip","scue.source.key","version.key","bundle.prop"),
        D_BUNDLE(2,"dbundle","dbundle.zip","dbundle.source.key","dbundle.version.key","dbundle.prop");

        private String bundleDir = "";
        private String bundleZipFile = "";
        private String bundleSourceKey = "";
        private String bunldeVersionKey = "";
        private String bundlePropFile = "";
        private int value;

        private BundleType(int value, String bundleDir,String bundleZipFile, String bundleSourceKey, String bunldeVersionKey, String bundlePropFile) {
            this.value = value;
            this.bundleDir = bundleDir;
            this.bundleZipFile = bundleZipFile;
            this.bundleSourceKey = bundleSourceKey;
            this.bunldeVersionKey = bunldeVersionKey;
            this.bundlePropFile = bundlePropFile;

        }

        /**
         * Maps 1 to C_BUNDLE and 2 to D_BUNDLE; any other value, including 0, falls back to
         * C_BUNDLE, so NONE is never returned.
         */
        @SuppressWarnings("unused")
        public static BundleType getType(int value){
            switch(value) {
                case 1:
                    return C_BUNDLE;
                case 2:
                    return D_BUNDLE;
                default:
                    return C_BUNDLE;
            }
        }

        public String getBundleDir() {
            return this.bundleDir;
        }

        public String getBundleZipFile() {
            return this.bundleZipFile;
        }

        public int getValue() {
            return this.value;
        }

        public String getBundleSourceKey() {
            return this.bundleSourceKey;
        }

        public String getBunldeVersionKey() {
            return this.bunldeVersionKey;
        }

        public String getBundlePropFile() {
            return this.bundlePropFile;
        }

    }

    /**
     * Both overloads report the outcome as an EnrollmentStatus; one supplies a pair code, the
     * other none.
     */
    EnrollmentStatus enroll(string pairCode);
    EnrollmentStatus enroll();


    public EnrollmentStatus getEnrollStatus();


    String getAnchorUrl();

    int getPolicy(int useridentity);

    Bool getSdCardDetailFromDbundle();

    BooleanResult validateEnrolledDevInfo();
    EnrollmentStatus processEnrollMsg(string data);
    boolean isApkUpdateInProgress();
    /**
     * The BundleUpdate inside the returned result has the shape doUpdate(BundleUpdate) takes.
     */
    BundleUpdateResult checkBundleUpdate(BundleType bundle);
    BooleanResult doUpdate(BundleUpdate bundleUpdate);
    PackageUpdate checkPackageUpdate();
    BooleanResult doUpdate(PackageUpdate pkgupd, boolean immediateUpdate);
    void doUpdateAfterDownloadApk(PackageUpdate pkgupd, boolean isCriticalUpdate,
                                   IDialog dialog, boolean showDialog);
    Bool verifyHandle(string handle);

    string getSessionToken();

    string getSessionHandle();
    string getDeviceUUID();
    /**
     * Bundle info comes back in the same BundleUpdateResult shape that update checks use.
     */
    BundleUpdateResult getBundleInfo(BundleType bundleType);
    String getBundleVersion(BundleType mBundleType);
    int getSnapshotConfig();
    void updateDevInfo();

    void updateDevInfoAsync();

    BooleanResult setAutoUpdate(boolean mode);
    string getCsp();

    string getDBundleDir();

    string getBundleId();
}
