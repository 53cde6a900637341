/*
 * Implements IEnrollment as a process-wide singleton that enrolls the device with a home server,
 * keeps its stored enrollment record, and serves session tokens, handles, policies, device-info
 * uploads and update checks to callers. Enrollment starts from a configured deployment URL, from a
 * user email, or from a pasted message that two regexes parse; each route builds an
 * EnrollmentData, sends it through EnrollWebMessage and then uploads device info. Policy,
 * session-handle, device-info and bundle-check requests first take a token from the shared
 * SessionToken cache. Bundle updates are unzipped under the app files directory, recorded in the
 * SCUEPrefs preferences, and read back later to report the bundle path and version. App updates
 * are downloaded either to a private file or into a PackageInstaller session.
 */
package com.lannotia.enrollment;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.lannotia.core.cert.ApCertHelper;
import com.lannotia.core.cert.ApCertificate;
import com.lannotia.core.exceptions.CryptoException;
import com.lannotia.core.exceptions.InvalidEnrollmentException;
import com.lannotia.core.exceptions.WebException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.BundleUpdateInfo;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.core.modules.data.PackageUpdateInfo;
import com.lannotia.core.session.SessionArgs;
import com.lannotia.core.strings.StringsManager;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.core.utils.DeviceId;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.core.utils.TelephonyUtils;
import com.lannotia.core.utils.WebUtils;
import com.lannotia.enrollment.cert.messages.CertificateWebMessage;
import com.lannotia.enrollment.deviceinfo.Device;
import com.lannotia.enrollment.enroll.messages.EnrollWebMessage;
import com.lannotia.enrollment.enroll.messages.PreEnrollWebMessage;
import com.lannotia.enrollment.enroll.messages.UnenrollWebMessage;
import com.lannotia.enrollment.enroll.messages.VerifyUrlWebMessage;
import com.lannotia.enrollment.mgmt.messages.DeviceInfoUpdateWebMessage;
import com.lannotia.enrollment.mgmt.messages.PolicyWebMessage;
import com.lannotia.enrollment.mgmt.messages.SessionHandleWebMessage;
import com.lannotia.enrollment.updates.messges.CheckBundleWebMessage;
import com.lannotia.enrollment.updates.messges.CheckUpdateWebMessage;
import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdate;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdateResult;
import com.lannotia.sandy.sandbag.enrollment.EnrollmentStatus;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.enrollment.PackageUpdate;
import com.lannotia.sandy.sandbag.interactive.DialogResult;
import com.lannotia.sandy.sandbag.interactive.DialogTemplate;
import com.lannotia.sandy.sandbag.interactive.IDialog;
import com.lannotia.sandy.sandbag.string;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xml.sax.InputSource;

/**
 * Enrollment entry point used by components outside of this project. Also
 * reports the enrollment status.
 */
public class Registration implements IEnrollment {

    /**
     * Matches "<scheme>://<host>[:port]" optionally followed by up to two path segments; group 1
     * is the whole scheme-host-port prefix, group 6 the first segment (the pin) and group 7 the
     * second (the id). Every part is optional, so a wide range of strings match, but a third path
     * segment or a character outside letters, digits, "=" and "-" in a segment makes the match
     * fail.
     */
    private static final String FULL_URL_MSG_PATTERN = "((\\w*)\\://([a-zA-Z0-9\\-\\.]+\\.[a-zA-Z0-9]{2,3})(:?([0-9]*))*)?/?([a-zA-Z0-9=\\-]*)?/?([a-zA-Z0-9=\\-]*)";
    private static final int FULL_URL_MSG_PATTERN_ANCHOR_URL_GROUP = 1;
    private static final int FULL_URL_MSG_PATTERN_ID_GROUP = 7;
    private static final int FULL_URL_MSG_PATTERN_PIN_GROUP = 6;
    /**
     * Same prefix as the full pattern but allows three path segments: group 1 is the resolve URL,
     * group 6 the tiny-URL domain, group 7 the pin and group 8 the id. Any string the full pattern
     * accepts is also accepted here, which is why doMessageEnrollment tests the full pattern
     * first.
     */
    private static final String TINY_URL_MSG_PATTERN = "((\\w*)\\://([a-zA-Z0-9\\-\\.]+\\.[a-zA-Z0-9]{2,3})(:?([0-9]*))*)?/?([a-zA-Z0-9=\\-]*)?/?([a-zA-Z0-9=\\-]*)?/?([a-zA-Z0-9=\\-]*)";
    private static final int TINY_URL_MSG_PATTERN_RESOLVE_URL_GROUP = 1;
    private static final int TINY_URL_MSG_PATTERN_DOMAIN_GROUP = 6;
    private static final int TINY_URL_MSG_PATTERN_PIN_GROUP = 7;
    private static final int TINY_URL_MSG_PATTERN_ID_GROUP = 8;
    /**
     * Created by the first getInstance call and then shared by every caller.
     */
    private static Registration _instance = null;
    /**
     * Token cache built in the constructor from the cryptosuite, timeout and token lifetime read
     * there; every token-using method below goes through it.
     */
    SessionToken sessionToken = null;
    AppUtils appUtils = null;

    ApCertHelper certHelper = null;

    /**
     * Timeout handed to every web message; this default and the other defaults below are replaced
     * by resource values in the constructor.
     */
    int webServiceTimeout = 120000;

    private int enrollCryptosuite = 2;
    private String hashAlg = "HmacSHA256";
    private String enrollCipherAlg = "RSA/ECB/PKCS1Padding";

    private int tokenValidTime = 1800000;

    /**
     * Returned unchanged by getSessionHandleRetryTimeout and getSessionHandleRetryInterval.
     */
    private int sessionHandleRetryTimeout = 180000;
    private int sessionHandleRetryInterval = 5000;

    private Context context;

    /**
     * Resource values are read before the SessionToken cache is built because getInstance takes
     * the cryptosuite, timeout and token lifetime as arguments; built earlier, it would receive
     * the field defaults instead.
     */
    private Registration(Context context) {
        this.context = context;
        webServiceTimeout = context.getResources().getInteger(
                R.integer.web_service_timeout);
        sessionHandleRetryInterval = context.getResources().getInteger(
                R.integer.session_handle_retry_interval);
        sessionHandleRetryTimeout = context.getResources().getInteger(
                R.integer.session_handle_retry_timeout);
        tokenValidTime = context.getResources().getInteger(
                R.integer.session_token_valid_timeout);
        enrollCipherAlg = context.getString(R.string.enrollment_cipher_alg);
        hashAlg = context.getString(R.string.hash_alg);
        enrollCryptosuite = context.getResources().getInteger(
                R.integer.enrollment_cryptosuite);
        sessionToken = SessionToken.getInstance(context, enrollCryptosuite,
                webServiceTimeout, tokenValidTime);
        appUtils = AppUtils.getInstance(context);
        certHelper = ApCertHelper.getInstance(context);
    }

    /**
     * Lazily creates the singleton; the context passed on the first call is the one kept, and
     * later calls ignore their argument.
     */
    public static Registration getInstance(Context context) {
        if (_instance == null)
            _instance = new Registration(context);

        return _instance;
    }

    /**
     * Recursively copies an asset directory to a filesystem path: names containing a dot are
     * copied as files, names without one are descended into as subdirectories. The result is the
     * AND of every copy, so one failed file yields false while the remaining copies still run; any
     * exception returns false.
     */
    private static boolean copyAssetFolder(AssetManager assetManager,
                                           String fromAssetPath, String toPath) {
        try {
            String[] files = assetManager.list(fromAssetPath);
            boolean res = true;

            // mkdirs also creates missing parents; its false result for an already existing
            // directory is ignored.
            new File(toPath).mkdirs();

            for (String file : files)
                if (file.contains(".")) {

                    res &= copyAsset(assetManager, fromAssetPath + "/" + file,
                            toPath + "/" + file);
                } else {

                    res &= copyAssetFolder(assetManager, fromAssetPath + "/"
                            + file, toPath + "/" + file);
                }
            return res;
        } catch (Exception e) {
            ApLog.printStackTrace(e);

            return false;
        }
    }

    /**
     * Streams one asset to a file in 1 KB chunks and returns true only after the whole asset is
     * written and both streams are closed; any exception returns false.
     */
    private static boolean copyAsset(AssetManager assetManager,
                                     String fromAssetPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fromAssetPath);
            // FileOutputStream truncates the file anyway, so createNewFile only matters when the
            // file does not exist yet.
            new File(toPath).createNewFile();
            out = new FileOutputStream(toPath);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            ApLog.printStackTrace(e);

            return false;
        }
    }

    /**
     * Asks the home server whether a newer bundle of the given type exists, sending the locally
     * installed version from getBundleVersion. Returns null when there is no home enrollment, no
     * session token, no stored certificate, or when the web call throws; otherwise returns the
     * server's answer including its HTTP status code.
     */
    public BundleUpdateInfo doCheckBundleUpdate(BundleType bundleType)
            throws InvalidEnrollmentException {
        ApLog.d("entry");
        EnrollmentData enrollmentData = EnrollmentData
                .getHomeEnrollment(context);
        byte[] token;
        BundleUpdateInfo updateData = null;

        // Without a home enrollment there is no anchor to ask, so null is returned before any
        // token is requested.
        if (enrollmentData == null) {
            ApLog.f("Enrollment with home server not available!!!");
            return updateData;
        }

        // An InvalidEnrollmentException from the cache propagates to the caller; checkBundleUpdate
        // catches it.
        token = sessionToken.getSessionToken(enrollmentData);
        if (token == null) {
            return updateData;
        }

        // The certificate is only checked for presence here; it is not passed to the web message.
        X509Certificate certificate = null;
        try {
            certificate = certHelper.getCertificate(
                    enrollmentData.getPkoid(), enrollmentData.getPkoi());
        } catch (CertificateException e1) {
            ApLog.printStackTrace(e1);
        }
        // A CertificateException was already logged above and also ends up here as a null
        // certificate.
        if (certificate == null) {
            ApLog.f("home certificate not available!!");
            return updateData;
        }

        try {
            updateData = CheckBundleWebMessage.checkUpdate(context,
                    enrollmentData, this.getBundleVersion(bundleType),
                    bundleType, token, webServiceTimeout);

            // A 401 or 403 means the token was rejected; invalidating it for this anchor keeps
            // later calls from reusing the same cached token.
            if (updateData.getStatusCode() == 401
                    || updateData.getStatusCode() == 403) {
                sessionToken
                        .invalidateToken(enrollmentData.getAnchorUrl());
            }

        } catch (WebException e) {
            ApLog.printStackTrace(e);
        }
        return updateData;
    }

    /**
     * Uses the same enrollment and certificate checks as the bundle check, but the app-update
     * query carries no session token; returns null when either check fails or the web call throws.
     */
    public PackageUpdateInfo doCheckUpdate() {

        PackageUpdateInfo updateData = null;
        ApLog.d("entry");

        EnrollmentData enrollmentData = EnrollmentData
                .getHomeEnrollment(context);
        if (enrollmentData == null) {
            ApLog.f("Enrollment with home server not available!!!");
            return updateData;
        }

        X509Certificate certificate = null;
        try {
            certificate = certHelper.getCertificate(
                    enrollmentData.getPkoid(), enrollmentData.getPkoi());
        } catch (CertificateException e1) {
            ApLog.printStackTrace(e1);
        }
        if (certificate == null) {
            ApLog.f("home certificate not available!!");
            return updateData;
        }

        try {
            updateData = CheckUpdateWebMessage.checkUpdate(context,
                    enrollmentData.getAnchorUrl(), webServiceTimeout);
        } catch (WebException e) {
            ApLog.printStackTrace(e);
        }
        return updateData;
    }

    /**
     * Uploads device information for the given enrollment when required and returns whether the
     * upload succeeded, or true when none was needed. With additional_device_info set, Device
     * registration is posted to the main thread first and undone both on the null-token return and
     * in the finally block.
     */
    public boolean doDeviceInfoUpdate(EnrollmentData enrollmentData)
            throws InvalidEnrollmentException {
        boolean result = false;
        Handler tempHandler;

        if (context.getResources().getBoolean(R.bool.additional_device_info)) {
            // register is posted rather than run, so it executes later on the main looper, not on
            // the calling thread.
            tempHandler = new Handler(Looper.getMainLooper());
            tempHandler.post(new Runnable() {

                @Override
                public void run() {
                    Device.getInstance(context).register();
                }
            });
        }

        byte[] token = sessionToken.getSessionToken(enrollmentData);

        // Without a token the upload cannot be authorised, so false is returned after undoing the
        // registration.
        if (token == null) {
            if (context.getResources().getBoolean(
                    R.bool.additional_device_info)) {
                Device.getInstance(context).unregister();
            }
            return result;
        }

        // Three independent triggers: the force_device_info_update resource, the needsUpdate flag
        // on the record, and a change detected by EnrollmentDevInfo; when none holds, the stored
        // info counts as current and the result is true.
        try {
            if (context.getResources().getBoolean(
                    R.bool.force_device_info_update)
                    || enrollmentData.isNeedsUpdate()
                    || EnrollmentDevInfo.checkUpdateRequired(context,
                    enrollmentData)) {
                result = DeviceInfoUpdateWebMessage.update(context,
                        enrollmentData, webServiceTimeout, token);
            } else {
                result = true;
            }
        } catch (WebException e) {
            ApLog.printStackTrace(e);
        } finally {
            if (context.getResources().getBoolean(
                    R.bool.additional_device_info)) {
                Device.getInstance(context).unregister();
            }
        }
        return result;
    }

    /**
     * Resolves a tiny URL through AnchorResolve and returns the anchor URL, or null when the
     * request fails, the answer is empty, or the answer lacks the "anchor:" marker. Example: the
     * answer "anchor:<url>" gives index 0, and substring(0 + 7) returns "<url>"; any text before
     * the marker is dropped.
     */
    public String resolveAnchor(String tinyUrl, String tinyUrlDomain,
                                int webServiceTimeout) {
        String anchor = null;
        AnchorResolve.AnchorResolveRequest anchorResolveRequest = new AnchorResolve.AnchorResolveRequest();
        anchorResolveRequest.domain = tinyUrlDomain;
        AnchorResolve.AnchorResolveResponse response = anchorResolveRequest.execute(tinyUrl, webServiceTimeout);
        if ((response == null) || (response.anchor == null) || (response.anchor.isEmpty())) {
            ApLog.e("Tiny Url Resolve failed");
        } else {
            int index = response.anchor.indexOf("anchor:");
            if (index >= 0) {
                /*
                 * The resolve response has the form anchor:<anchor url>
                 */
                anchor = response.anchor.substring(index + "anchor:".length());
            }
        }
        return anchor;
    }

    /**
     * Pre-enrolls against the configured deployment URL with an optional email. With isResolve
     * true it only reports the anchor URL found, in status.server, and does not enroll; otherwise
     * it enrolls the returned data. Returns null when pre-enrollment yields no data or throws.
     */
    public EnrollmentStatus doAutoEnrollment(String email, boolean isResolve) {
        EnrollmentData enrollmentData = null;
        String deploymentUrl = EnrollmentConfig.get(context).getDeploymentUrl();

        try {
            enrollmentData = PreEnrollWebMessage.preEnroll(context,
                    deploymentUrl, webServiceTimeout, email, isResolve);
        } catch (WebException e) {
            ApLog.printStackTrace(e);
        }

        EnrollmentStatus enrollStatus = null;
        if ((isResolve == true) && (enrollmentData != null)) {
            EnrollmentStatus resolveStatus = new EnrollmentStatus();
            resolveStatus.server = new string(enrollmentData.getAnchorUrl());
            enrollStatus = resolveStatus;
        } else if (enrollmentData != null) {
            enrollStatus = doEnrollment(enrollmentData);
        }

        return enrollStatus;

    }

    /**
     * Sends the enrollment request; a non-null answer is the accepted enrollment, for which device
     * info is uploaded before Enrolled is reported. Every failure path ends as NotEnrolled,
     * including an InvalidEnrollmentException thrown by the device-info step after the server
     * already accepted the enrollment.
     */
    protected EnrollmentStatus doEnrollment(EnrollmentData enrollmentData) {

        EnrollmentStatus status = new EnrollmentStatus();
        EnrollmentData responseEnrollmentData;
        try {
            responseEnrollmentData = EnrollWebMessage.enroll(context,
                    webServiceTimeout, enrollmentData);
            if (responseEnrollmentData == null) {
                status.state = EnrollmentStatus.State.NotEnrolled;
            } else {
                doDeviceInfoUpdate(responseEnrollmentData);
                status.state = EnrollmentStatus.State.Enrolled;
                return status;
            }

        } catch (CryptoException e) {
            ApLog.printStackTrace(e);
        } catch (WebException e) {
            ApLog.printStackTrace(e);
        } catch (InvalidEnrollmentException e) {
            ApLog.printStackTrace(e);
        }

        status.state = EnrollmentStatus.State.NotEnrolled;

        return status;
    }

    /**
     * Builds enrollment data from a full-URL message plus the certificate already fetched for its
     * anchor. The message is matched again here to extract the anchor (group 1), pin (group 6) and
     * id (group 7); the identifiers take the form "<device id>;mdn:<MDN>;", which getEnrollStatus
     * later splits into key-value pairs. Returns null if the message does not match.
     */
    private EnrollmentStatus doEnrollment(@Nullable String tinyUrl, String domain, String message,
                                          ApCertificate pkoi, int WEB_SERVICE_TIMEOUT) {
        EnrollmentData enrollmentData = null;
        EnrollmentStatus status = null;
        Pattern pattern = null;
        Matcher matcher = null;

        pattern = Pattern.compile(FULL_URL_MSG_PATTERN);
        matcher = pattern.matcher(message);
        if (!matcher.matches()) {
            ApLog.e("Unsupported Pattern: ", message);
        } else {
            String id = matcher.group(FULL_URL_MSG_PATTERN_ID_GROUP);
            String pin = matcher.group(FULL_URL_MSG_PATTERN_PIN_GROUP);
            String anchorUrlFromMessage = matcher.group(FULL_URL_MSG_PATTERN_ANCHOR_URL_GROUP);
            enrollmentData = new EnrollmentData(anchorUrlFromMessage, domain, tinyUrl);
            enrollmentData.setId(id);
            enrollmentData.setPin(pin);
            enrollmentData.setPkoi(pkoi.getPkoi());
            enrollmentData.setPkoid(pkoi.getPkoid());
            enrollmentData.setIdentifiers(String.format("%s;mdn:%s;",
                    DeviceId.getUniqueDeviceId(context),
                    TelephonyUtils.getMDN(context)));
            status = doEnrollment(enrollmentData);
        }
        return status;
    }

    /**
     * Asks the server to unenroll, then removes the local record even when the web call threw a
     * WebException.
     */
    public void doUnEnrollment(EnrollmentData enrollmentData) {

        try {
            UnenrollWebMessage.unenroll(context, enrollmentData,
                    webServiceTimeout);
        } catch (WebException e) {
            ApLog.printStackTrace(e);
        }
        enrollmentData.remove(context);

    }

    /**
     * Enrolls from a pasted message. The full-URL form is tried first: the certificate is fetched
     * from its anchor and the private doEnrollment parses the message. A message that only fits
     * the tiny-URL form is resolved through its resolve URL to an anchor, verified there, and
     * enrolled directly. Every failure ends in a NotEnrolled status, so null is never returned.
     */
    public EnrollmentStatus doMessageEnrollment(String message) {
        Pattern pattern = null;
        Matcher matcher = null;
        ApCertificate pkoi = null;
        EnrollmentStatus enrollStatus = null;

        ApLog.d("Message:", message);
        if (Pattern.matches(FULL_URL_MSG_PATTERN, message)) {
            /*
             * Full message: <scheme>://<host>[:port]/<pin>/<id>
             */
            pattern = Pattern.compile(FULL_URL_MSG_PATTERN);
            matcher = pattern.matcher(message);
            // matches() has to run before group(), or group throws IllegalStateException; its
            // result is already known to be true from the Pattern.matches test above.
            matcher.matches();
            String anchorUrl = matcher.group(FULL_URL_MSG_PATTERN_ANCHOR_URL_GROUP);
            try {
                // A null certificate, whether returned or left by a caught WebException, stops the
                // enrollment below.
                pkoi = CertificateWebMessage.getCertificate(context, anchorUrl, 1, webServiceTimeout, false);
            } catch (WebException e) {
                ApLog.printStackTrace(e);
            }
            if (pkoi != null)
                enrollStatus = doEnrollment(null, anchorUrl, message, pkoi, webServiceTimeout);
            else
                ApLog.e("Can't enroll due to certificate invalid for", anchorUrl, "message", message);
        } else if (Pattern.matches(TINY_URL_MSG_PATTERN, message)) {
            /*
             * Tiny url message: <resolve url>/<domain>/<pin>/<id>
             */
            pattern = Pattern.compile(TINY_URL_MSG_PATTERN);
            matcher = pattern.matcher(message);
            // Pattern.matches just succeeded on the same input, so this branch is normally taken;
            // it also prepares the matcher for the group() calls.
            if (!matcher.matches()) {
                ApLog.e("Pattern doesn't match with TINY_URL PATTERN");
            } else {
                String anchor = null;
                String tinyUrlDomain = matcher
                        .group(TINY_URL_MSG_PATTERN_DOMAIN_GROUP);
                String id = matcher.group(TINY_URL_MSG_PATTERN_ID_GROUP);
                String pin = matcher.group(TINY_URL_MSG_PATTERN_PIN_GROUP);
                String webServiceUrl = matcher
                        .group(TINY_URL_MSG_PATTERN_RESOLVE_URL_GROUP);
                // Example: a message "<resolve>/<d>/<p>/<i>" gives webServiceUrl "<resolve>",
                // domain "<d>", pin "<p>", id "<i>", and tinyUrl "<resolve>/<d>", which is stored
                // with the enrollment.
                String tinyUrl = webServiceUrl + "/" + tinyUrlDomain;
                anchor = PreEnrollWebMessage.resolveAnchor(webServiceUrl,
                        tinyUrlDomain, webServiceTimeout);
                if (anchor == null) {
                    ApLog.e("Can't resolve the tiny url ", tinyUrlDomain);
                } else if (!StringUtils.isValid(anchor)) {
                    ApLog.e("resolved anchor url not valid ", anchor);
                } else {
                    ApLog.e("Anchor:", anchor);
                    try {
                        // verify returns the certificate for the resolved anchor; a null result,
                        // including one left by a caught WebException, refuses the enrollment.
                        pkoi = VerifyUrlWebMessage.verify(context, anchor, webServiceTimeout, false);
                    } catch (WebException e) {
                        ApLog.printStackTrace(e);
                    }

                    if (pkoi != null) {
                        EnrollmentData enrollmentData = new EnrollmentData(anchor,
                                tinyUrlDomain, tinyUrl);
                        enrollmentData.setPkoid(pkoi.getPkoid());
                        enrollmentData.setPkoi(pkoi.getPkoi());
                        enrollmentData.setId(id);
                        enrollmentData.setPin(pin);
                        enrollStatus = doEnrollment(enrollmentData);
                    } else {
                        ApLog.e("Can't enroll due to certificate invalid for",
                                anchor, "message", message);
                    }
                }
            }
        } else {
            ApLog.e("Unsupported Pattern ", message);
        }

        // Covers unmatched messages, missing certificates, failed resolution and a null result
        // from the private doEnrollment alike.
        if (enrollStatus == null) {
            enrollStatus = new EnrollmentStatus();
            enrollStatus.state = EnrollmentStatus.State.NotEnrolled;
        }
        return enrollStatus;
    }

    /**
     * True exactly when a home enrollment record is stored.
     */
    public boolean checkHomeEnrollment() {
        EnrollmentData enrollmentData = EnrollmentData
                .getHomeEnrollment(context);
        return (enrollmentData != null);
    }

    public EnrollmentData getHomeEnrollment() {
        EnrollmentData enrollmentData = EnrollmentData
                .getHomeEnrollment(context);
        return enrollmentData;
    }

    /**
     * Fills in the certificate identifiers from the home enrollment only when no tenant is named;
     * with a tenant name the arguments carry just the handle and the reconnect flag.
     */
    public SessionArgs getSessionArgs(String handle, boolean isReconnect,
                                      String tenantName) {
        SessionArgs args = new SessionArgs();
        args.setHandle(handle);
        args.setIsReconnect(isReconnect);
        if (tenantName == null) {
            EnrollmentData enrollmentData = getHomeEnrollment();
            args.setPkoidPkoi(enrollmentData.getPkoid(),
                    enrollmentData.getPkoi());
        }
        return args;
    }

    public int getSessionHandleRetryInterval() {
        return sessionHandleRetryInterval;
    }

    public int getSessionHandleRetryTimeout() {
        return sessionHandleRetryTimeout;
    }

    /**
     * Turns an InvalidEnrollmentException from the cache into a null token for callers that cannot
     * handle the exception.
     */
    public byte[] getSessionToken(EnrollmentData enrollmentData) {
        byte[] token = null;
        try {
            token = sessionToken.getSessionToken(enrollmentData);
        } catch (InvalidEnrollmentException e) {
            ApLog.printStackTrace(e);
        }
        return token;
    }

    /**
     * Fetches a session handle with a token from the cache; returns null when no token is
     * available or the web call throws, while an InvalidEnrollmentException from the cache reaches
     * the caller.
     */
    public String getSessionHandle(EnrollmentData enrollmentData)
            throws InvalidEnrollmentException {
        String handle = null;
        byte[] token = sessionToken.getSessionToken(enrollmentData);
        if (token != null) {
            try {
                handle = SessionHandleWebMessage.get(context, enrollmentData,
                        token, webServiceTimeout);
            } catch (WebException e) {
                ApLog.printStackTrace(e);
            }
        }
        return handle;
    }

    public String getTenantName(String handle) {
        return "";
    }

    /**
     * Downloads the policies for the given version and the current locale and saves them under
     * filesDir/<enrollment files dir>. Three strings are expected; if the array is null or any of
     * indexes 0 to 2 is not a valid string, the bundled policy.xml asset is saved instead.
     */
    public void getPolicy(EnrollmentData enrollmentData, int version)
            throws InvalidEnrollmentException {
        byte[] token = sessionToken.getSessionToken(enrollmentData);
        if (token != null) {
            try {
                String[] policies = PolicyWebMessage
                        .get(enrollmentData.getAnchorUrl(), webServiceTimeout,
                                token, version, StringsManager.getLocale());
                File policyFile = new File(context.getFilesDir()
                        .getAbsolutePath()
                        + File.separator
                        + enrollmentData.getFilesDir());
                ApLog.d("Policy File : ", policyFile.getAbsolutePath());
                // StringUtils.isValid on all three entries decides between the server copy and the
                // bundled asset; the asset stream is closed in the finally block whether saving
                // succeeds or not.
                if ((policies == null) || !StringUtils.isValid(policies[1]) || !StringUtils.isValid(policies[0])
                        || !StringUtils.isValid(policies[2])) {
                    InputStream policyInputStream = null;
                    try {
                        policyInputStream = context.getAssets().open("policy.xml");
                        StringsManager.savePolicies(policyFile.getAbsolutePath(),
                                new InputSource(policyInputStream));
                    } catch (IOException e) {
                        ApLog.printStackTrace(e);
                    } finally {
                        if (policyInputStream != null) {
                            try {
                                policyInputStream.close();
                            } catch (IOException e) {
                                ApLog.printStackTrace(e);
                            }
                        }
                    }
                } else {
                    // The three server policies are saved one after another to the same path, in
                    // index order 1, 0, 2.
                    StringsManager.savePolicies(policyFile.getAbsolutePath(),
                            new InputSource(new StringReader(policies[1])));
                    StringsManager.savePolicies(policyFile.getAbsolutePath(),
                            new InputSource(new StringReader(policies[0])));
                    StringsManager.savePolicies(policyFile.getAbsolutePath(),
                            new InputSource(new StringReader(policies[2])));
                }
            } catch (WebException e) {
                ApLog.printStackTrace(e);
            }
        }
    }

    /**
     * Run on a new thread after a successful enroll(): fetches the version-7 policy for the home
     * enrollment, then calls getSnapshotConfig, keeping this network work off the caller's thread.
     */
    Runnable postEnrol = new Runnable() {
        @Override
        public void run() {
            getPolicy(7);
            getSnapshotConfig();
        }
    };

    /**
     * Returns the handle only when its host and the home anchor host end in the same last two DNS
     * labels, compared ignoring case; returns null otherwise, or when no home enrollment exists.
     * Both hosts must also be well-formed hostnames made of letters, digits and inner hyphens.
     */
    public String verifyHandle(String handle) {
        EnrollmentData enrollment = getHomeEnrollment();
        if (enrollment == null)
            return null;
        // Because group 1 is repeated, it keeps only the last "label." it matched, while group 3
        // holds the final label.
        Pattern pattern = Pattern
                .compile("^(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*([A-Za-z0-9]|[A-Za-z0-9][A-Za-z0-9\\-]*[A-Za-z0-9])$");
        Matcher handleMatcher = pattern
                .matcher(Uri.parse(handle).getHost());
        Matcher anchorMatcher = pattern.matcher(Uri.parse(
                enrollment.getAnchorUrl()).getHost());
        return (handleMatcher.matches() && anchorMatcher.matches()
                && domainOf(handleMatcher).equalsIgnoreCase(
                domainOf(anchorMatcher))) ? handle : null;
    }

    /**
     * Joins the last two labels: for host "a.b.c" group 1 is "b." and group 3 is "c", giving
     * "b.c"; a single-label host "c" has no group 1 and yields just "c".
     */
    private static String domainOf(Matcher matcher) {
        String parent = matcher.group(1);
        return (parent != null ? parent : "") + matcher.group(3);
    }

    /**
     * Interface form: a null or empty value gives False; otherwise True only when the string
     * overload hands back the same handle, which it does exactly when the domains match.
     */
    @Override
    public Bool verifyHandle(string handle) {
        if (handle.value == null || handle.value.isEmpty())
            return Bool.False;
        String result = verifyHandle(handle.value);
        return handle.value.equalsIgnoreCase(result) ? Bool.True
                : Bool.False;
    }

    /**
     * Default bundle location, the asset root, used while no extracted bundle has been recorded in
     * SCUEPrefs.
     */
    private String SCUE_SOURCE_DIR = "file:///android_asset";

    /**
     * Accepts only paths under the asset root or under this app's files directory, and returns
     * null for anything else.
     */
    private String isValidSCUEPath(String SCUEDir) {
        if (SCUEDir.startsWith("file:///android_asset"))
            return SCUEDir;
        if (SCUEDir.startsWith("file://" + context.getFilesDir().getAbsolutePath()))
            return SCUEDir;
        return null;
    }

    /**
     * Returns the D bundle directory, either in the assets or extracted under
     * the app files directory.
     */
    @Override
    public string getDBundleDir() {
        SharedPreferences settings = context.getSharedPreferences("SCUEPrefs", Context.MODE_PRIVATE);
        // Reads the D bundle source that updateBundleDB recorded, defaulting to the asset root;
        // single quotes and ".." sequences are removed before the prefix check.
        string scueDir = new string(settings.getString(IEnrollment.BundleType.D_BUNDLE.getBundleSourceKey(), SCUE_SOURCE_DIR).replace("'", "").replace("..", ""));
        string ret = new string(isValidSCUEPath(scueDir.value));
        if (!ret.value.startsWith("file:///android_asset")) {
            ret.value = Uri.parse(ret.value).getPath();
        }
        ApLog.d("Current DBundleDir : ", ret);
        return ret;
    }

    @Override
    public EnrollmentStatus enroll() {
        // Auto-enrolls without an email; on success postEnrol starts on a background thread, and a
        // null or unenrolled result is replaced by a fresh NotEnrolled status.
        EnrollmentStatus status = doAutoEnrollment(null, false);
        if (null != status && status.isEnrolled())
            new Thread(postEnrol).start();
        else {
            status = new EnrollmentStatus();
            status.state = EnrollmentStatus.State.NotEnrolled;
        }
        return status;
    }

    @Override
    public String getAnchorUrl() {
        // Returns the stored anchor when enrolled; otherwise, if a network is up, asks the
        // deployment server to resolve the anchor without enrolling. Returns "" when neither works
        // or anything throws.
        String anchorUlr = "";
        try {
            EnrollmentStatus status = getEnrollStatus();
            if (status != null && status.state != EnrollmentStatus.State.NotEnrolled) {
                anchorUlr = status.server.toString();
                return anchorUlr;
            } else {
                if (isNetworkAvaialble()) {
                    // isResolve true makes doAutoEnrollment return only the anchor in
                    // status.server, without enrolling.
                    status = doAutoEnrollment(null, true);
                    if (status != null) {
                        anchorUlr = status.server.toString();
                        return anchorUlr;
                    }
                    return "";
                }
            }
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }

        return anchorUlr;
    }

    @Override
    public EnrollmentStatus enroll(string email) {
        // Same flow as enroll(), but the user's email goes to pre-enrollment.
        EnrollmentStatus status = doAutoEnrollment(email.value, false);
        if (null != status && status.isEnrolled()) {
            new Thread(postEnrol).start();
        } else {
            status = new EnrollmentStatus();
            status.state = EnrollmentStatus.State.NotEnrolled;
        }

        return status;
    }

    @Override
    public EnrollmentStatus getEnrollStatus() {
        EnrollmentData enroll;
        EnrollmentStatus status = new EnrollmentStatus();
        // With no record on API 21 or later, in a non-owner user where an active admin is the
        // profile owner, the work-profile account is used for an email enrollment, once per
        // matching admin.
        enroll = EnrollmentData.getHomeEnrollment(context);
        if (null == enroll) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UserHandle handle = android.os.Process.myUserHandle();
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
                        .getSystemService(Context.DEVICE_POLICY_SERVICE);
                List<ComponentName> admins = devicePolicyManager
                        .getActiveAdmins();
                if (!handle.isOwner() && null != admins)
                    for (ComponentName admin : admins) {
                        if (devicePolicyManager
                                .isProfileOwnerApp(admin.getPackageName())) {
                            String account = AppUtils.getInstance(context)
                                    .getWorkProfileAccount();
                            if (StringUtils.isValid(account))
                                enroll(new string(account));
                        }
                    }
            }
        }
        // Read again so that an enrollment made in the block above is reported.
        enroll = EnrollmentData.getHomeEnrollment(context);

        if (null != enroll) {
            status.state = EnrollmentStatus.State.Enrolled;
            status.server = new string(enroll.getAnchorUrl());
            status.identifiers = new DataArray<KeyValuePair>();

            // Identifiers are stored as "key:value;" pieces: "<device id>;mdn:123;" gives key
            // "<device id>" with value "" and key "mdn" with value "123". The empty pieces around
            // semicolons are skipped, and any text after a second colon in a piece is dropped.
            String[] pairs = enroll.getIdentifiers().split(";");
            for (String pair : pairs) {
                if (!pair.isEmpty()) {
                    String[] datapair = pair.split(":");

                    KeyValuePair data = new KeyValuePair();
                    data.key = new string(datapair[0]);
                    data.value = new string(datapair.length > 1 ? datapair[1] : "");

                    status.identifiers.add(data);
                }
            }

        } else {
            status.state = EnrollmentStatus.State.NotEnrolled;
            status.server = new string("");
        }

        return status;
    }

    @Override
    public PackageUpdate checkPackageUpdate() {
        // Checks client support against the home anchor and discards the result, then queries for
        // an app update.
        EnrollmentData homeEnrollment = getHomeEnrollment();
        if (homeEnrollment != null)
            PreEnrollWebMessage.checkClientSupported(context, false, homeEnrollment.getAnchorUrl(), webServiceTimeout);
        PackageUpdateInfo updateInfo = doCheckUpdate();
        PackageUpdate update = new PackageUpdate();
        // Importance -1 marks that no update info could be fetched; otherwise the download URL,
        // version, importance and store flag are copied over.
        if (updateInfo != null) {
            update.importance = updateInfo.getUpdateImportance();
            update.url.value = updateInfo.getDownloadFileUrl();
            update.version.value = updateInfo.getDownloadVersion();
            update.isStoreUrl = updateInfo.isStoreUrl();
        } else {
            update.importance = -1;
        }
        return update;
    }

    @Override
    public BooleanResult doUpdate(PackageUpdate updateInfo, boolean silent) {
        // Downloads the app package. In silent mode on API 21 or later the download streams into a
        // PackageInstaller session for this app's own package and is committed only on HTTP 200;
        // in non-silent mode it goes to the private apk file opened below. Only status 200 resets
        // the app-update preferences.
        BooleanResult result = new BooleanResult();
        FileOutputStream fos;
        try {
            // The private file is opened first in both modes, so failing to open it returns false
            // even for a silent install that writes into the session instead.
            fos = context.openFileOutput("lannotia.apk",
                    Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            ApLog.printStackTrace(e);
            result.value = false;
            return result;
        }
        if (silent) {

            try {
                PackageManager pm = context.getPackageManager();
                /* On API 21+ the APK is streamed into a PackageInstaller session and committed there */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                    params.setAppPackageName(context.getPackageName());
                    PackageInstaller installer = pm.getPackageInstaller();
                    int sessionId = installer.createSession(params);
                    PackageInstaller.Session session = installer.openSession(sessionId);
                    try {
                        // Length -1 declares the size as unknown, so the download can stream any
                        // number of bytes into the session.
                        OutputStream out = session.openWrite(context.getPackageName() + ".apk", 0, -1);
                        try {
                            result.status = WebUtils.downloadFile(updateInfo.url.value, out);
                            session.fsync(out);
                        } finally {
                            out.close();
                        }
                        if (result.status == 200) {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            // The session id serves as the request code, keeping the result
                            // broadcasts of different sessions distinct.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, 0);
                            session.commit(pendingIntent.getIntentSender());
                        }
                    } finally {
                        session.close();
                    }
                }
            } catch (Exception e) {
                ApLog.printStackTrace(e);
            }
            try {
                fos.close();
            } catch (IOException e) {
                ApLog.printStackTrace(e);
            }
        } else {
            try {
                try {
                    result.status = WebUtils.downloadFile(updateInfo.url.value, fos);
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                ApLog.printStackTrace(e);
            }
        }
        if (result.status == 200) {
            AppUpdateManager.getInstance().resetAppUpdatePref(context);
        }
        return result;
    }

    @Override
    public synchronized BundleUpdateResult checkBundleUpdate(BundleType bundleType) {

        BundleUpdateResult result = new BundleUpdateResult();
        result.value.updateAvailable = false;
        try {
            BundleUpdateInfo updateInfo = doCheckBundleUpdate(bundleType);
            result.value.bundleType = bundleType;
            result.value.bundleVersion.value = updateInfo.getBundleVersion();
            result.value.updateAvailable = updateInfo.isUpdateAvailable();
            result.value.bundlePath.value = updateInfo.getBundlePath();
            result.value.status = updateInfo.getStatusCode();
        } catch (InvalidEnrollmentException e) {
            ApLog.printStackTrace(e);
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
        return result;
    }

    @Override
    public BundleUpdateResult getBundleInfo(BundleType bundleType) {

        // Reads the recorded path and version for the type from SCUEPrefs; without a record the
        // path is the asset root and the version comes from getBundleVersion, which is computed
        // even when a recorded version exists.
        BundleUpdateResult result = new BundleUpdateResult();
        SharedPreferences settings = context.getSharedPreferences("SCUEPrefs", Context.MODE_PRIVATE);
        result.value.bundlePath = new string(settings.getString(bundleType.getBundleSourceKey(), "file:///android_asset"));
        result.value.bundleVersion = new string(settings.getString(bundleType.getBunldeVersionKey(), getBundleVersion(bundleType)));

        result.value.bundleType = bundleType;
        return result;
    }

    @Override
    public void updateDevInfo() {
        // An InvalidEnrollmentException triggers a fresh auto-enrollment without an email.
        try {
            doDeviceInfoUpdate(EnrollmentData.getHomeEnrollment(context));
        } catch (InvalidEnrollmentException e) {
            ApLog.printStackTrace(e);
            doAutoEnrollment(null, false);
        }
    }

    @Override
    public void updateDevInfoAsync() {
        // Runs updateDevInfo on a new thread so that its network calls do not block the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateDevInfo();
            }
        }).start();
    }

    @Override
    public BooleanResult setAutoUpdate(boolean autoUpdate) {
        BooleanResult result = new BooleanResult();
        EnrollmentData data = EnrollmentData.getHomeEnrollment(context);
        data.save(context);

        return result;
    }

    @Override
    public synchronized BooleanResult doUpdate(BundleUpdate updateInfo) {
        // Extracts the downloaded bundle zip from the files directory into the type's bundle
        // directory, or into a per-version subdirectory when keep_old_bundles is set, which is the
        // layout getBundleVersion scans. Only a successful extraction is recorded through
        // updateBundleDB.
        BooleanResult result = new BooleanResult();
        String zipPath = context.getFilesDir() + File.separator
                + updateInfo.bundleType.getBundleZipFile();
        // The path is relative; extractBundle resolves it against the zip's parent directory,
        // which is the files directory.
        String extractedPath = updateInfo.bundleType.getBundleDir();
        if (context.getResources().getBoolean(R.bool.keep_old_bundles)) {
            extractedPath = extractedPath + File.separator
                    + updateInfo.bundleVersion;
        }

        result.value = extractBundle(zipPath, extractedPath);
        if (result.value) {
            updateBundleDB(updateInfo.bundleType, extractedPath,
                    updateInfo.bundleVersion.value);
        }
        return result;
    }

    private void updateBundleDB(BundleType bundleType, String bundlePath, String version) {
        final String UPDATE_KEY = "auto.update.key";
        try {
            FileInputStream fis = null;
            String bundleExtractedPath = context.getFilesDir()
                    + File.separator + bundlePath;
            SharedPreferences settings = context.getSharedPreferences("SCUEPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(bundleType.getBundleSourceKey(), "file://" + bundleExtractedPath);
            editor.putString(bundleType.getBunldeVersionKey(), version);
            editor.putBoolean(UPDATE_KEY, true);
            editor.commit();
            EnrollmentData enrollment = getHomeEnrollment();
            try {
                File sharedPreference = new File(context.getApplicationInfo().dataDir + "/shared_prefs/SCUEPrefs.xml");
                enrollment.setBundleUpdatePath(sharedPreference.getAbsolutePath());
                enrollment.save(context);
            } catch (Exception e) {
                ApLog.printStackTrace(e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        ApLog.printStackTrace(e);
                    }
                }
            }
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
    }

    @Override
    public int getPolicy(int version) {
        EnrollmentData enrollmentData = EnrollmentData
                .getHomeEnrollment(context);
        if (enrollmentData != null) {
            try {
                this.getPolicy(enrollmentData, version);
            } catch (InvalidEnrollmentException e) {
                ApLog.printStackTrace(e);
            }
        }

        return 0;
    }

    @Override
    public string getCsp() {
        return null;
    }

    @Override
    public int getSnapshotConfig() {
        return 0;
    }

    @Override
    public EnrollmentStatus processEnrollMsg(string message) {
        // The raw message text goes to doMessageEnrollment, which never returns null.
        return doMessageEnrollment(message.value);
    }

    @Override
    public string getSessionHandle() {
        // Null when not enrolled, when an InvalidEnrollmentException is thrown, or when the handle
        // is not a valid string.
        string handle = null;
        try {
            EnrollmentData enrollment = getHomeEnrollment();
            if (null != enrollment) {
                String value = getSessionHandle(enrollment);
                handle = StringUtils.isValid(value) ? new string(value) : null;
            }
        } catch (InvalidEnrollmentException e) {
            ApLog.printStackTrace(e);
        }

        return handle;
    }

    @Override
    public string getSessionToken() {
        // Invalidates the cached token for the home anchor before asking the cache for one, and
        // returns it as Base64 without line breaks; null when no token is obtained.
        string handle = null;
        byte[] token = null;
        try {
            EnrollmentData homeEnrollment = getHomeEnrollment();
            if (homeEnrollment != null)
                sessionToken.invalidateToken(homeEnrollment.getAnchorUrl());
            token = sessionToken.getSessionToken(homeEnrollment);
            if (token != null) {
                handle = new string(
                        Base64.encodeToString(token, Base64.NO_WRAP));
            }
        } catch (InvalidEnrollmentException e) {
            ApLog.printStackTrace(e);
        }

        return handle;
    }

    @Override
    public string getDeviceUUID() {
        // The UUID of the home enrollment, or null when nothing is enrolled.
        string handle = null;
        String value = null;
        EnrollmentData enrollment = getHomeEnrollment();
        if (null != enrollment) {
            value = enrollment.getUuid();
            handle = new string(value);
        }

        return handle;
    }

    @Override
    public BooleanResult validateEnrolledDevInfo() {
        Handler tempHandler;
        BooleanResult booleanResult = new BooleanResult();

        EnrollmentData enrollmentData = getHomeEnrollment();

        if (context.getResources().getBoolean(R.bool.additional_device_info)) {
            tempHandler = new Handler(Looper.getMainLooper());
            tempHandler.post(new Runnable() {

                @Override
                public void run() {
                    Device.getInstance(context).register();
                }
            });

        }

        try {
            if (EnrollmentDevInfo.isMdnUpdated(context, enrollmentData)) {
                byte[] token = sessionToken.getSessionToken(enrollmentData);
                if (token != null) {
                    booleanResult.value = DeviceInfoUpdateWebMessage.update(context,
                            enrollmentData, webServiceTimeout, token);
                }
            }
        } catch (WebException e) {
            ApLog.printStackTrace(e);
        } catch (InvalidEnrollmentException e) {
            ApLog.printStackTrace(e);
        }

        if (context.getResources().getBoolean(R.bool.additional_device_info)) {
            Device.getInstance(context).unregister();

        }

        return booleanResult;
    }

    /**
     * Unzips zipFileName into bundleDirName, resolved against the zip's own directory. Entries
     * whose name contains "META" are skipped, as are entries whose canonical destination falls
     * outside the bundle directory, such as names containing "../". Nested "scue.zip" and
     * "bundle.prop" entries are extracted again recursively. Returns false on any exception.
     */
    private boolean extractBundle(String zipFileName, String bundleDirName) {
        boolean status = true;
        String testpath = "";
        ZipInputStream zin = null;
        try {
            File test = new File(zipFileName);
            FileInputStream fin = new FileInputStream(zipFileName);
            zin = new ZipInputStream(fin);
            ZipEntry ze = null;

            ze = zin.getNextEntry();

            File file = new File(test.getParentFile().getAbsolutePath()
                    + File.separator + bundleDirName);
            file.mkdirs();
            // The trailing separator keeps a sibling directory such as "bundle2" from passing the
            // startsWith check made for "bundle".
            String baseDir = file.getCanonicalPath() + File.separator;

            while (ze != null) {
                if (ze.getName().contains("META")) {
                    zin.closeEntry();
                    ze = zin.getNextEntry();
                    continue;
                }
                String destPath = test.getParentFile().getAbsolutePath()
                        + File.separator + bundleDirName + File.separator
                        + ze.getName();
                // skip entries that would land outside the bundle directory
                if (!new File(destPath).getCanonicalPath().startsWith(baseDir)) {
                    zin.closeEntry();
                    ze = zin.getNextEntry();
                    continue;
                }
                testpath = destPath;
                if (!ze.isDirectory()) {
                    new File(destPath).createNewFile();
                    extractFile(zin, destPath);
                    if (destPath.endsWith("scue.zip")) {
                        // The target directory is the entry name minus its last four characters,
                        // so a top-level "scue.zip" is extracted into "scue" next to it.
                        extractBundle(destPath, ze.getName().substring(0,
                                ze.getName().length() - 4));
                    } else if (destPath.endsWith("bundle.prop")) {
                        extractBundle(destPath, ze.getName().substring(0,
                                ze.getName().length() - 4));
                    }
                } else {
                    // unzip empty directory (if any)
                    File fmd = new File(destPath);
                    // Directory entries only create the directory; files in them arrive as
                    // separate entries.
                    fmd.mkdirs();
                }
                zin.closeEntry();
                ze = zin.getNextEntry();
            }
            zin.close();

        } catch (Exception e) {
            String message = "scue extract failed: ";
            message += e.getMessage() + ": " + testpath;
            ApLog.printStackTrace(e);
            status = false;
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    ApLog.printStackTrace(e);
                }
            }
        }
        return status;
    }

    /**
     * Copies the current zip entry to a file with a 4 KB buffer; ZipInputStream.read returns -1 at
     * the end of the entry, not of the archive, so the loop stops at the entry boundary and the
     * zip stream stays open for the next entry.
     */
    private void extractFile(ZipInputStream zipInputStream, String destFilePath)
            throws IOException {
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                new FileOutputStream(destFilePath));
        try {
            byte[] bytesIn = new byte[4 * 1024];
            int read = 0;
            while ((read = zipInputStream.read(bytesIn)) != -1) {
                bufferedOutputStream.write(bytesIn, 0, read);
            }
        } finally {
            bufferedOutputStream.close();
        }
    }

    @Override
    public string getBundleId() {
        string handle = null;
        try {
            handle = new string(getBundleVersion(BundleType.C_BUNDLE));
        } catch (Exception e) {
            ApLog.printStackTrace(e);
            handle = new string("");
        }
        return handle;
    }

    @Override
    public String getBundleVersion(final BundleType type) {

        // Reads "version" from the prop file of the newest extracted version directory, or from
        // the assets when no extracted directory exists. The directory with the largest numeric
        // name wins: "1.2" and "2.0" give "2.0". The version is cut to its first two dot fields,
        // so "3.4.17" gives "3.4". Returns "" when the prop file cannot be opened.
        InputStream inputStream = null;
        File extractedFile = new File(context.getFilesDir().getAbsolutePath()
                + "/" + type.getBundleDir());
        if (extractedFile.exists()) {
            // Starting at 0.0 means only names above zero can win; with none, fversion stays empty
            // and the prop path points directly into the bundle directory.
            Double filesVersion = 0.0;
            String fversion = "";
            for (String version : extractedFile.list()) {
                if (Double.compare(Double.valueOf(version), filesVersion) > 0) {
                    filesVersion = Double.valueOf(version);
                    fversion = version;
                }
            }
            File prop = new File(context.getFilesDir().getAbsolutePath() + "/"
                    + type.getBundleDir() + "/" + fversion + "/"
                    + type.getBundlePropFile());
            if (prop.exists()) {
                try {
                    inputStream = new FileInputStream(prop);
                } catch (FileNotFoundException e) {
                    ApLog.printStackTrace(e);
                }
            }
        } else {
            try {
                inputStream = context.getAssets().open(type.getBundlePropFile());
            } catch (IOException e) {
                ApLog.printStackTrace(e);
                return "";
            }
        }
        // An extracted directory without a prop file arrives here with no stream and returns ""
        // instead of falling back to the assets.
        if (inputStream == null) {
            return "";
        }
        Properties bundleprop = new Properties();
        try {
            bundleprop.load(inputStream);
        } catch (IOException e) {
            ApLog.printStackTrace(e);
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            ApLog.printStackTrace(e);
        }
        // The split needs at least two dot fields for the indexes below.
        String versionfields[] = ((String) (bundleprop.get("version")))
                .split("\\.");

        return versionfields[0] + '.' + versionfields[1];

    }

    @SuppressLint("MissingPermission")
    private boolean isNetworkAvaialble() {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr.getActiveNetworkInfo() != null) {
                conMgr.getActiveNetworkInfo().getType();
                return true;
            }
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }

        return false;
    }

    @Override
    public Bool getSdCardDetailFromDbundle() {
        BundleType type = BundleType.D_BUNDLE;
        InputStream inputStream = null;
        Bool isSDCardSupported = Bool.True;
        File extractedFile = new File(context.getFilesDir().getAbsolutePath() + "/" + type.getBundleDir());
        if (extractedFile.exists()) {
            Double filesVersion = 0.0;
            String fversion = "";
            for (String version : extractedFile.list()) {
                if (Double.compare(Double.valueOf(version), filesVersion) > 0) {
                    filesVersion = Double.valueOf(version);
                    fversion = version;
                }
            }
            File prop = new File(context.getFilesDir().getAbsolutePath() + "/" + type.getBundleDir()
                    + "/" + fversion + "/" + type.getBundlePropFile());
            if (prop.exists()) {
                try {
                    inputStream = new FileInputStream(prop);
                } catch (FileNotFoundException e) {
                    ApLog.printStackTrace(e);
                }
            }
        }
        if (null == inputStream) {
            try {
                inputStream = context.getAssets().open(type.getBundlePropFile());
            } catch (IOException e) {
                ApLog.printStackTrace(e);
                return isSDCardSupported;
            }
        }
        Properties bundleprop = new Properties();
        try {
            bundleprop.load(inputStream);
        } catch (IOException e) {
            ApLog.printStackTrace(e);
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            ApLog.printStackTrace(e);
        }
        String _isSDCardSupported = ((String) (bundleprop.get("isSDCardSupported")));
        if (_isSDCardSupported != null && _isSDCardSupported.equalsIgnoreCase("false"))
            isSDCardSupported = Bool.False;
        return isSDCardSupported;
    }

    @Override
    public void doUpdateAfterDownloadApk(PackageUpdate updateInfo, boolean silentUpdate, IDialog dialog, boolean isMandatoryUpdate) {
        if ((null != updateInfo) && (updateInfo.isStoreUrl)) {
            DialogResult OKResult;
            if (isMandatoryUpdate)
                OKResult =
                        dialog.show(
                                new string("App update"),
                                new string("The latest version of Acme Assist is available. We'll take you to the Play Store to download it."),
                                DialogTemplate.OK);
            else
                OKResult = dialog.show(
                        new string("App update"),
                        new string("The latest version of Acme Assist is available. We'll take you to the Play Store to download it."),
                        DialogTemplate.OKLater);
            // Comparing ordinals gives the same result as comparing the enum constants directly.
            if (OKResult.ordinal() == DialogResult.POSITIVE.ordinal()) {
                LaunchPlayStore(updateInfo.url.toString());
            }
        } else if (AppUtils.checkInstallPackagePrivileged(context)) {
            if (AppUpdateManager.getInstance().shouldForceUpdate(context, updateInfo)
                    || isMandatoryUpdate) {
                DialogResult OKResult =
                        dialog.show(new string("Acme Assist Update"),
                                new string("The latest version of Acme Assist is here. Click OK to update your app."), DialogTemplate.OK);
                if (OKResult.ordinal() == DialogResult.POSITIVE.ordinal()) {
                    dialog.show(new string("Acme Assist Install"),
                            new string("App is updating and will restart when complete."), DialogTemplate.None);
                    doUpdate(updateInfo, silentUpdate);
                }
            } else {
                AppUpdateManager.getInstance().doUpdateAfterDownloadApk(
                        context, updateInfo, silentUpdate, dialog);
            }
        } else {
            ApLog.e("No permission for app update");
        }
    }

    private void LaunchPlayStore(String requiredUrl) {
        // FLAG_ACTIVITY_NEW_TASK lets the kept context start an activity even when it is not an
        // Activity; any failure is only logged.
        try {
            Intent i =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(String
                            .valueOf(requiredUrl).trim()));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
    }

    @Override
    public boolean isApkUpdateInProgress() {
        // Reports the in-progress state that AppUpdateManager keeps.
        return AppUpdateManager.getInstance().isApkUpdateInProgress();
    }
}
