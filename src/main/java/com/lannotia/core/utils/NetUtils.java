/*
 * Scans socket-table text for listening ports owned by a given uid, and reports whether a network
 * connection is active and whether it is Wi-Fi. findPortsByUid reads the file line by line and
 * splits each line into space-separated columns. It adds matching ports to a list supplied by the
 * caller and returns either a count or a negative error code. waitAndGetConnectionState is a
 * blocking poll: it first calls ApDataRestriction.checkAndUpdate, then checks ConnectivityManager
 * once a second until a network appears or about three minutes pass.
 */
package com.lannotia.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lannotia.core.logger.ApLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The error constants match the literal values that findPortsByUid returns.
 */
public class NetUtils {
    public static final int TCP_FILE_NOT_FOUND_ERROR = -1;
    public static final int TCP_FILE_READ_ERROR = -2;
    public static final int TCP_PORT_NOT_FOUND_ERROR = -4;

    /**
     * Returns the size of list after the scan, so entries the caller added earlier are included in
     * the count. Returns -4 if the list ends up empty, -1 if the file cannot be opened, and -2 if
     * a read fails while the list is still empty.
     */
    public static int findPortsByUid(String fname, int uid, boolean hex, ArrayList<Integer> list) {
        int status;
        File file = new File(fname);
        BufferedReader readerTcp = null;
        try {
            boolean endOfFlag = false;
            readerTcp = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            do {
                int uidLocal;
                String line = readerTcp.readLine();
                if (line == null) {
                    endOfFlag = true;
                } else {
                    int port;
                    // Splitting on a single space gives fixed column indices only when fields are
                    // separated by exactly one space.
                    String[] cols = line.trim().split(" ");
                    try {
                        uidLocal = Integer.parseInt(cols[7]);
                    } catch (Exception ex) {
                        ApLog.printStackTrace(ex);
                        // A uid that is missing or cannot be parsed becomes -1, and the uidLocal >
                        // 0 check then skips the line, as it does for uid 0.
                        uidLocal = -1;
                    }
                    if (uidLocal > 0) {
                        // "0A" is the state column value for a listening socket
                        if (uidLocal == uid && cols[3].compareTo("0A") == 0) {
                            try {
                                if (hex) {
                                    // Column 1 holds address:port. In hex mode, "0050" parses as
                                    // 80.
                                    port = Integer.parseInt(cols[1].split(":")[1], 16);
                                } else {
                                    // Integer.decode reads a leading 0 as octal and 0x as hex, so
                                    // "0050" gives 40 and "80" gives 80.
                                    port = Integer.decode(cols[1].split(":")[1]);
                                }
                                list.add(Integer.valueOf(port));
                            } catch (Exception ex2) {
                                // A malformed port skips only that line; the scan goes on.
                                ApLog.printStackTrace(ex2);
                            }
                        }
                    }
                }
            } while (!endOfFlag);
            readerTcp.close();
            if (list.size() <= 0) {
                return -4;
            }
            status = list.size();
        } catch (FileNotFoundException e) {
            ApLog.printStackTrace(e);
            return -1;
        } catch (IOException e2) {
            ApLog.printStackTrace(e2);
            // The reader is closed here as well, because an exception skips the close after the
            // loop.
            if (readerTcp != null) {
                try {
                    readerTcp.close();
                } catch (IOException e3) {
                    ApLog.printStackTrace(e3);
                }
            }
            if (list.size() <= 0) {
                return -2;
            }
            status = list.size();
        }
        return status;
    }

    /**
     * Returns "Not Available" when there is no ConnectivityManager or no active network.
     */
    public static String getActiveConnection(Context context) {
        String ret = "Not Available";
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                // Every active type other than TYPE_WIFI is reported as "Mobile".
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    ret = "WiFi";
                } else {
                    ret = "Mobile";
                }
            }
        }
        return ret;
    }

    public static boolean isActiveConnectionWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        if (cm == null || cm.getActiveNetworkInfo() == null) {
            return false;
        }
        return cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Blocks the calling thread for up to about 180 seconds, so it must not run on the UI thread.
     */
    public static boolean waitAndGetConnectionState(Context mContext) {
        NetworkInfo info = null;
        int loop = 0;
        long timeoutMs = 180000;
        ApDataRestriction.get(mContext).checkAndUpdate();
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService("connectivity");
        do {
            ApLog.d("waiting to get connectivity _loop = ", loop);
            // The loop breaks once loop reaches 180 (180 * 1000 >= 180000), so there are at most
            // 180 polls, each one after a 1-second sleep.
            long loopMil = (long) (loop * 1000);
            if (loopMil >= timeoutMs) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt is logged and the loop keeps polling; it does not end the wait.
                ApLog.printStackTrace(e);
            }
            info = cm.getActiveNetworkInfo();
            loop++;
        } while (info == null);
        if (info == null) {
            ApLog.d("NO Connectivity _loop = ", loop);
            return false;
        }
        ApLog.d("Connectivity is UP _loop = ", loop);
        return true;
    }
}
