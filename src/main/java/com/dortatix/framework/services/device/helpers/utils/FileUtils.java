package com.dortatix.framework.services.device.helpers.utils;

import java.io.File;
import java.io.IOException;

/** File path helpers. */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The canonical path of fileName if it lies inside directory (for example a zip entry named
     * "../x" does not); otherwise IOException.
     */
    public static String validateFilenameInDir(String fileName, String directory) throws IOException {
        String canonicalPath = new File(fileName).getCanonicalPath();
        String canonicalDir = new File(directory).getCanonicalPath();
        if (canonicalPath.equals(canonicalDir) || canonicalPath.startsWith(canonicalDir + File.separator)) {
            return canonicalPath;
        }
        throw new IOException("File is outside the target directory: " + fileName);
    }
}
