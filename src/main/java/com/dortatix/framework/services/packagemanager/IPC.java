package com.dortatix.framework.services.packagemanager;

/**
 * The packageManager service's request codes, as the client sends them to ServiceManager.serviceCall (one
 * number per request).
 */
public final class IPC {

    private IPC() {
    }

    public static final class protocol {

        private protocol() {
        }

        public static final class request {

            private request() {
            }

            public static final int CHECK_FOR_UPDATES = 1;
            public static final int LIST_APPS = 2;
            public static final int INSTALL_APP = 3;
            public static final int GET_PACKAGE_INFO = 4;
            public static final int APPLY_CHANGES = 5;
            public static final int GET_DESCRIPTOR = 6;
            public static final int IS_ADMIN_ENABLED = 7;
            public static final int IS_DEVICE_SECURED = 8;
            public static final int DELETE_APP = 9;
            public static final int GET_PACKAGE_NAME = 10;
            public static final int IS_SYSTEM_APP = 11;
            public static final int FORCE_CLOSE_APP = 12;
            public static final int GET_RUNNING_SERVICES = 13;
            public static final int GET_APP_ICON = 14;
            public static final int GET_ACCOUNT_BY_PACKAGE_NAME = 15;
        }

        /** Names of the methods the requests call. */
        public static final class MethodNames {

            private MethodNames() {
            }

            public static final String checkServerUpdates = "checkServerUpdates";
            public static final String getInstalledApplications = "getInstalledApplications";
            public static final String installApp = "installApp";
            public static final String getPackageInfo = "getPackageInfo";
            public static final String applyChanges = "applyChanges";
            public static final String getDescriptor = "getDescriptor";
            public static final String isAdminEnabled = "isAdminEnabled";
            public static final String isDeviceSecured = "isDeviceSecured";
            public static final String deleteApp = "deleteApp";
            public static final String getPackageName = "getPackageName";
            public static final String isSystemApp = "isSystemApp";
            public static final String forceCloseApp = "forceCloseApp";
            public static final String getRunningServices = "getRunningServices";
            public static final String getAppIcon = "getAppIcon";
            public static final String getAccountByPackageName = "getAccountByPackageName";
            public static final String getApplicationPath = "getApplicationPath";
        }

        /** Keys of the request parameters in the client's JSON. */
        public static final class ParameterNames {

            private ParameterNames() {
            }

            public static final String appName = "appName";
            public static final String appPath = "appPath";
            public static final String applicationName = "applicationName";
            public static final String packageName = "packageName";
            public static final String updatePath = "updatePath";
            public static final String deleteList = "deleteList";
            public static final String packageDescriptor = "packageDescriptor";
            public static final String packageNames = "packageNames";
        }
    }
}
