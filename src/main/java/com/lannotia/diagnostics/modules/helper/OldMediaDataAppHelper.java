package com.lannotia.diagnostics.modules.helper;

import android.os.Environment;

import com.lannotia.diagnostics.modules.data.OldMediaData;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Provides utility methods for retrieving old media data
 */
public class OldMediaDataAppHelper {

    // Media files found under the DCIM folder
    private static ArrayList<File> imageFileList = new ArrayList<File>();
    private static ArrayList<File> videoFileList = new ArrayList<File>();

    /**
     * Retrieve and count media data
     *
     * @param day age in days; not applied as a filter
     * @return OldMediaData
     */
    public static OldMediaData get(int day) {
        OldMediaData toReturn = new OldMediaData();
        // If the folder is missing or unreadable, listFiles returns null and both counts are 0.
        File pictures = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/");

        // Collect the media files under the DCIM folder
        getfile(pictures, day);

        toReturn.imageFileCount = imageFileList.size();
        toReturn.videoFileCount = videoFileList.size();

        // clear these two lists
        reset();

        return toReturn;
    }

    /**
     * Clear image file list
     * Clear video file list
     */
    private static void reset() {
        imageFileList.clear();
        videoFileList.clear();
    }

    /**
     * Collects media files in a directory and its non-hidden subdirectories
     *
     * @param dir Directory to look in
     * @param day age in days; not applied as a filter
     */
    private static void getfile(File dir, int day) {
        // Hidden directories are not descended into.
        File[] listFile = dir.listFiles();

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -day);
        calendar.getTime();

        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory() && !listFile[i].isHidden()) {
                    getfile(listFile[i], day);
                } else if (listFile[i].getName().toLowerCase(Locale.ROOT).endsWith(".png") || listFile[i].getName().toLowerCase(Locale.ROOT).endsWith(".jpg") || listFile[i].getName().toLowerCase(Locale.ROOT).endsWith(".jpeg") || listFile[i].getName().toLowerCase(Locale.ROOT).endsWith(".gif") || listFile[i].getName().toLowerCase(Locale.ROOT).endsWith(".tiff"))
                    imageFileList.add(listFile[i]);
                else if (listFile[i].getName().toLowerCase(Locale.ROOT).endsWith(".mpg") || listFile[i].getName().toLowerCase(Locale.ROOT).endsWith(".mov") || listFile[i].getName().toLowerCase(Locale.ROOT).endsWith(".wmv") || listFile[i].getName().toLowerCase(Locale.ROOT).endsWith(".rm") || listFile[i].getName().toLowerCase(Locale.ROOT).endsWith(".mvc") || listFile[i].getName().toLowerCase(Locale.ROOT).endsWith(".mp4"))
                    videoFileList.add(listFile[i]);
            }
        }
    }
}
