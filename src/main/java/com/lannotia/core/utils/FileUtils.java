package com.lannotia.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: delete, check, copy and unzip.
 */
public class FileUtils {

    /**
     * Deletes the folder with everything in it. True when it is gone.
     */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete() || !dir.exists();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Copies the stream to its end; closes neither.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Copies inputPath/fileName to outputPath/fileName, making outputPath if needed.
     */
    public static void copy(String inputPath, String fileName, String outputPath) throws IOException {
        new File(outputPath).mkdirs();
        InputStream in = new FileInputStream(new File(inputPath, fileName));
        try {
            OutputStream out = new FileOutputStream(new File(outputPath, fileName));
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Unpacks zipPath/zipName into outputPath, keeping the folders of the archive.
     */
    public static void unzip(String zipPath, String zipName, String outputPath) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(zipPath, zipName)));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(outputPath, entry.getName());
                String base = new File(outputPath).getCanonicalPath();
                String canonical = target.getCanonicalPath();
                if (!canonical.equals(base) && !canonical.startsWith(base + File.separator)) {
                    throw new IOException("Entry outside output folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        copy(zip, out);
                    } finally {
                        out.close();
                    }
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }
}
