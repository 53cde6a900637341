/*
 * Activity that asks the user for runtime permissions and finishes with a result code that
 * describes the outcome. onCreate shows a layout and calls requestRuntimePermissions. That method
 * gets the list to ask for from getRequiredPermissions and either requests it or, when the list is
 * empty, calls onRequestPermissionsResult directly. The callback records whether a denial was
 * permanent and then hands off to checkDone. checkDone picks one of the RESULT_ codes with
 * setResult and finishes the activity.
 */
package com.dortatix.framework.services.device.helpers;

import logging.LogFormatter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import ui.AppLifecycleTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import permissions.PermissionRequester;

import permissionstatus.PermissionStatus;

public class PermissionRuntimeRequest extends AppLifecycleTracker {
    /**
     * Result codes passed to setResult for whoever launched this activity.
     */
    public static int RESULT_REQUESTED_ALL_GRANTED = 0;
    public static int RESULT_REQUESTED_NOT_ALL_GRANTED = 1;
    public static int RESULT_REQUESTED_NONE_GRANTED = 2;
    public static int RESULT_FAILED_TO_QUERY_PERMISSIONS = 3;
    public static int RESULT_DENIED_ALL_NEVER_AGAIN = 4;

    /**
     * Becomes true only once a real request is sent, so the direct call for an empty list skips
     * the grant loop.
     */
    private boolean shouldRequestRuntime = false;
    private boolean userDeniedAllNeverAgain = false;
    /**
     * Counts the permissions sent, taken before the coarse-location addition; checkDone compares
     * it with the recomputed required list.
     */
    private int mNumberOfRequestedPermissions = 0;

    private static final int REQUEST_CODE_RUNTIME_PERMISSIONS = 0;
    private static final int REQUEST_CODE_WRITE_SETTINGS = 1;

    /**
     * Handle activity finished requesting permissions
     * Also support skipping the permission request, by checking
     * the mNumberOfRequestPermissions property, knowing if it is 0
     */
    private void checkDone() {
        // A permanent denial takes precedence over every other outcome.
        if (userDeniedAllNeverAgain) {
            setResult(RESULT_DENIED_ALL_NEVER_AGAIN);
            finish();
            return;
        }

        final int requiredPermissionsLength;

        try {
            // The required list is recomputed here instead of reusing the list computed before the
            // request.
            requiredPermissionsLength = getRequiredPermissions().length;
        } catch (PackageManager.NameNotFoundException e) {
            setResult(RESULT_FAILED_TO_QUERY_PERMISSIONS);
            finish();
            return;
        }

        // An empty required list counts as all granted; this also covers the case where nothing
        // was requested.
        if (requiredPermissionsLength == 0) {
            setResult(RESULT_REQUESTED_ALL_GRANTED);
            finish();
            return;
        }

        // Equal counts are read as nothing granted. For example, asking for 3 and still finding 3
        // required gives RESULT_REQUESTED_NONE_GRANTED, while finding 1 gives
        // RESULT_REQUESTED_NOT_ALL_GRANTED.
        if (mNumberOfRequestedPermissions == requiredPermissionsLength) {
            setResult(RESULT_REQUESTED_NONE_GRANTED);
            finish();
            return;
        }

        setResult(RESULT_REQUESTED_NOT_ALL_GRANTED);
        finish();
    }

    /**
     * @return array of required permissions under the current running OS
     * @throws PackageManager.NameNotFoundException In case querying PackageManager fails
     */
    private String[] getRequiredPermissions() throws PackageManager.NameNotFoundException {
        // The list from PermissionManager defines which permissions may be requested at all.
        String[] resultPermissions = PermissionManager.getRequiredRuntimePermissions(this);
        String[] requestedPermissions = new String[0];

        try {
            // The launcher can narrow the request with a "requirePermissions" string array extra.
            requestedPermissions = getIntent().getStringArrayExtra("requirePermissions");
        } catch (Exception ex) {
            Log.e("mce", LogFormatter.format("[PermissionRuntimeRequest] (getRequiredPermissions) Failed to get required permissions: " + ex));
        }

        // A missing or empty extra means every supported permission is asked for.
        if (requestedPermissions == null || requestedPermissions.length == 0) {
            requestedPermissions = resultPermissions;
        }

        // Making sure permissions that are not required at runtime are not requested
        List<String> supportedPermissions = Arrays.asList(resultPermissions);
        Vector<String> diff = new Vector<>();
        // Keeps the extra's order and drops entries that are not supported. For example, an extra
        // of [CAMERA, X] with supported [CAMERA, LOCATION] yields [CAMERA]; duplicates in the
        // extra are kept.
        for (String requestedPermission : requestedPermissions) {
            if (supportedPermissions.contains(requestedPermission))
                diff.add(requestedPermission);
        }
        return diff.toArray(new String[0]);
    }

    /**
     * Request permissions from user, and wait for user's
     * perms input within a callback
     * In case no permissions are required, avoid asking for
     * them, to be running smoothly independently
     */
    private void requestRuntimePermissions() {
        try {
            String[] requiredPermissions = getRequiredPermissions();
            mNumberOfRequestedPermissions += requiredPermissions.length;
            if (requiredPermissions.length <= 0) {
                onRequestPermissionsResult(REQUEST_CODE_RUNTIME_PERMISSIONS, new String[0], new int[0]);
                // In case the requested permissions array is empty, the request won't be handled,
                // So call the handler straight away
                return;
            }
            shouldRequestRuntime = true;
            // On R and later, a request for fine location alone also gets coarse location, unless
            // coarse is already granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try{
                    ArrayList<String> perms = new ArrayList<>(Arrays.asList(requiredPermissions));
                    if (perms.contains(Manifest.permission.ACCESS_FINE_LOCATION) && (!perms.contains(Manifest.permission.ACCESS_COARSE_LOCATION))) {
                        if (PermissionStatus.check(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                            String[] format = new String[0];
                            requiredPermissions = perms.toArray(format);
                        }
                    }
                } catch (Exception ex) {
                    Log.e("mce", LogFormatter.format("[PermissionRuntimeRequest] (requestRuntimePermissions) failed to handle location permission: " + ex));
                }

                // Both branches send the request; the answer arrives in
                // onRequestPermissionsResult.
                PermissionRequester.requestPermissions(this, requiredPermissions, REQUEST_CODE_RUNTIME_PERMISSIONS);

            } else {
                PermissionRequester.requestPermissions(this, requiredPermissions, REQUEST_CODE_RUNTIME_PERMISSIONS);
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed query of the required list ends the activity right away, with no request
            // sent.
            setResult(RESULT_FAILED_TO_QUERY_PERMISSIONS);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_popupwindow_layout);
        requestRuntimePermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results are checked only after a real request, so the empty direct call skips to
        // checkDone.
        if (shouldRequestRuntime) {
            for (int index = 0; index < permissions.length; index++) {
                String permission = permissions[index];
                // A denial that still allows a rationale clears the flag and stops the scan. A
                // denial without a rationale is marked through
                // PermissionManager.setShouldShowStatus and sets the flag. Example: [denied
                // without rationale, denied with rationale] ends false, while [granted, denied
                // without rationale] ends true.
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    if (PermissionRequester.shouldShowRationale(this, permission)) {
                        userDeniedAllNeverAgain = false;
                        break;
                    } else {
                        PermissionManager.setShouldShowStatus(this, permission);
                        userDeniedAllNeverAgain = true;
                    }

                }
            }
        }
        checkDone();
    }
}
