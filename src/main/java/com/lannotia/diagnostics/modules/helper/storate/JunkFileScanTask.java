/*
 * Scans external storage for junk files by name and groups them into buckets with summed sizes.
 * travelPath walks the directory tree from the storage root down to SCAN_LEVEL and adds each .log,
 * .tmp or .temp, and thumbnail file to the matching bucket field. get then returns a root node
 * holding the non-empty buckets and their combined size. The buckets live in instance fields, so
 * calling get twice on the same task adds the second scan on top of the first.
 */
package com.lannotia.diagnostics.modules.helper.storate;

import android.content.Context;
import android.os.Environment;

import com.lannotia.diagnostics.modules.data.JunkFilesData;

import java.io.File;
import java.util.ArrayList;

public class JunkFileScanTask {
    /**
     * Maximum depth of travelPath: the root is level 0 and subdirectories are entered only while
     * the level is below this, so directories down to level 4 are listed.
     */
    private final int SCAN_LEVEL = 4;

    JunkFilesData mTempFiles;
    JunkFilesData mThumbNails;
    JunkFilesData mCache;
    JunkFilesData mLogFiles;

    public JunkFileScanTask() {
        mTempFiles = new JunkFilesData();
        mThumbNails = new JunkFilesData();
        mCache = new JunkFilesData();
        mLogFiles = new JunkFilesData();
    }

    public JunkFilesData get(Context ctx_) {
        JunkFilesData junkfilesData = new JunkFilesData();

        File path = Environment.getExternalStorageDirectory();
        if (path != null) {
            travelPath(path, 0);
        }
        junkfilesData.jChildren = new ArrayList();
        // A bucket with zero total size is left out of the result, including one that holds only
        // empty files.
        if (mTempFiles.jSize > 0) {
            junkfilesData.jChildren.add(mTempFiles);
            junkfilesData.jSize += mTempFiles.jSize;
        }
        if (mThumbNails.jSize > 0) {
            junkfilesData.jChildren.add(mThumbNails);
            junkfilesData.jSize += mThumbNails.jSize;
        }
        if (mLogFiles.jSize > 0) {
            junkfilesData.jChildren.add(mLogFiles);
            junkfilesData.jSize += mLogFiles.jSize;
        }
        return junkfilesData;
    }

    private void travelPath(File path, int level_) {
        if (path == null || !path.exists() || level_ > SCAN_LEVEL)
            return;
        JunkFilesData junkinfo;
        File[] filearray = path.listFiles();
        // unreadable directories list as null
        if (filearray == null)
            return;
        for (File file : filearray) {
            if (file.isFile()) {
                String name = file.getName();
                // The checks run in order, so a file matching several patterns goes to the first:
                // a .log file inside a .thumbnails directory counts as a log file.
                if (name.endsWith(".log")) {
                    junkinfo = new JunkFilesData();
                    junkinfo.jSize = file.length();
                    junkinfo.jName = name;
                    junkinfo.jPath = file.getAbsolutePath();
                    junkinfo.jIsChild = false;
                    junkinfo.jIsVisible = true;
                    mLogFiles.jChildren.add(junkinfo);
                    mLogFiles.jSize += junkinfo.jSize;
                } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                    junkinfo = new JunkFilesData();
                    junkinfo.jSize = file.length();
                    junkinfo.jName = name;
                    junkinfo.jPath = file.getAbsolutePath();
                    junkinfo.jIsChild = false;
                    junkinfo.jIsVisible = true;
                    mTempFiles.jChildren.add(junkinfo);
                    mTempFiles.jSize += junkinfo.jSize;
                } else if (name.endsWith(".thumb") || name.endsWith(".thumbnail") || file.getAbsolutePath().contains(".thumbnails")) {
                    junkinfo = new JunkFilesData();
                    junkinfo.jSize = file.length();
                    junkinfo.jName = name;
                    junkinfo.jPath = file.getAbsolutePath();
                    junkinfo.jIsChild = false;
                    junkinfo.jIsVisible = true;
                    mThumbNails.jChildren.add(junkinfo);
                    mThumbNails.jSize += junkinfo.jSize;
                }
            } else {
                // Directories found at level 4 are not entered: root/a/b/c/d is listed, but its
                // subdirectories are not.
                if (level_ < SCAN_LEVEL)
                    travelPath(file, level_ + 1);
            }
        }
    }
}
