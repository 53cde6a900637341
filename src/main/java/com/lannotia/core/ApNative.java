package com.lannotia.core;

import com.lannotia.core.logger.ApLog;

public class ApNative {

    static {
        // Load failures are only logged. Later native calls then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("lannotia");
        } catch (UnsatisfiedLinkError e) {
            ApLog.printStackTrace(e);
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
    }

    private static native int checkRootStatus();

    public static boolean isRooted() {
        int status = checkRootStatus();
        // Only native status codes 1 through 4 count as rooted. Zero, negatives and 5 or more do
        // not.
        return status > 0 && status < 5;
    }

    public static native long measureDirSize(String path);

    public static native int compare(byte[] oldBytes, byte[] newBytes, int newSize, int[] result);
}
