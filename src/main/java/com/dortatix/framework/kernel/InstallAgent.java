/*
 * Copies the bundled "configuration" asset tree into the app's files directory on a background
 * thread, unless a stored tag shows it is already installed. initialize reads the "boot" tag file,
 * compares it with FrameworkHostService.pendingTag and then calls copyAssets. copyAssets walks the
 * asset tree through copyFileOrDir and copyFile. The tag is written only after a successful copy,
 * so a failed copy is tried again on a later run. The returned promise resolves with null whether
 * the copy was skipped, succeeded or failed.
 */
package com.dortatix.framework.kernel;

import logging.LogFormatter;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.dortatix.frameworkhost.FrameworkHostService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import promise.Promise;

/**
 * Facilitates first installs by copying bundled assets into the app's files directory.
 */
public class InstallAgent {

    /**
     * Copy assets from the app's assets directory to the given directory.
     * @param ctx Context.
     * @param srcAssetPath Path in assets directory to copy Ex: "images".
     * @param destExternalStoragePath Destination directory.
     */
    public static void copyAssets(Context ctx, String srcAssetPath, String destExternalStoragePath) {
        // Copy failures surface as RuntimeException from copyFile, which initialize catches.
        copyFileOrDir(ctx, srcAssetPath, destExternalStoragePath);
    }

    /**
     * Copy a single file from the app's assets directory to the given directory.
     * @param ctx Context.
     * @param srcAssetFile Path in assets directory to copy Ex: "image.png".
     * @param destExternalStoragePath Destination directory.
     */
    private static void copyFile(Context ctx, String srcAssetFile, String destExternalStoragePath) {
        // The destination keeps the whole asset path, so "configuration/a.json" lands at
        // "<dest>/configuration/a.json"; its parent folder must already exist, which copyFileOrDir
        // ensures.
        AssetManager assetManager = ctx.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(srcAssetFile);
            String newFileName = destExternalStoragePath + "/" + srcAssetFile;
            out = new FileOutputStream(newFileName);
            // The file is copied in 1024-byte chunks, flushing after each one.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
            }
            in.close();
            in = null;
            out.close();
        } catch (Exception e) {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioException) {
                Log.d("mce", LogFormatter.format("[InstallAgent] (copyFile) Failed to close OutputStream: " + ioException));
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioException) {
                Log.d("mce", LogFormatter.format("[InstallAgent] (copyFile) Failed to close InputStream: " + ioException));
            }
            // A non-null output means the destination file was opened, so the partial file is
            // removed before the failure is wrapped and rethrown.
            if (out != null) {
                new File(destExternalStoragePath + "/" + srcAssetFile).delete();
            }
            throw new RuntimeException(e);
        } catch (Throwable e) {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioException) {
                Log.d("mce", LogFormatter.format("[InstallAgent] (copyFile) Failed to close OutputStream: " + ioException));
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioException) {
                Log.d("mce", LogFormatter.format("[InstallAgent] (copyFile) Failed to close InputStream: " + ioException));
            }
            throw e;
        }
    }

    /**
     * Copy a file or directory from the app's assets to the given directory.
     * @param ctx Context.
     * @param assetPath Path in assets directory to copy. Ex:. "images", "image.png"
     * @param baseDir Destination directory.
     */
    private static void copyFileOrDir(Context ctx, String assetPath, String baseDir) {
        // baseDir stays the same through the recursion while assetPath grows. For example,
        // "configuration" with children "a.json" and "sub" creates "<base>/configuration" and then
        // recurses on "configuration/a.json" and "configuration/sub".
        AssetManager assetManager = ctx.getAssets();
        String[] assets = null;
        try {
            assets = assetManager.list(assetPath);
            // A path with no listed children is copied as a file.
            if (assets.length == 0) {
                copyFile(ctx, assetPath, baseDir);
            } else {
                String fullPath = baseDir + "/" + assetPath;
                File dir = new File(fullPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                for (int i = 0; i < assets.length; ++i) {
                    copyFileOrDir(ctx, assetPath + "/" + assets[i], baseDir);
                }
            }
        } catch (IOException ex) {
            // Do nothing
        }
    }

    /**
     * Install necessary data for this application.
     * @param ctx Context.
     */
    public static Promise initialize(Context ctx) {
        // The promise is returned at once; the worker thread completes it.
        Promise deferred = new Promise();

        new Thread(new Runnable() {
            @Override
            public void run() {

                Boolean installData = true;
                // The tag file is "<filesDir>/boot"; its first line holds the tag of the last
                // finished install.
                File installedTagFile = new File(ctx.getFilesDir().getAbsolutePath() + "/boot");

                // Restore installed tag
                if (installedTagFile.exists()) {
                    FileReader fileReader = null;
                    BufferedReader bufferedReader = null;

                    try {
                        fileReader = new FileReader(installedTagFile);
                        bufferedReader = new BufferedReader(fileReader);

                        String installedTag = bufferedReader.readLine();
                        bufferedReader.close();
                        fileReader.close();

                        // Check if already installed
                        if (FrameworkHostService.pendingTag.isEmpty()) {
                            installData = false;
                        } else if (FrameworkHostService.pendingTag.equalsIgnoreCase(installedTag)) {
                            installData = false;
                        }
                    } catch (IOException e) {
                        // Do nothing
                    } finally {
                        try {
                            if (fileReader != null) {
                                fileReader.close();
                            }
                            if (bufferedReader != null) {
                                bufferedReader.close();
                            }
                        } catch (Exception e) {
                            Log.d("mce", LogFormatter.format("[InstallAgent] (initialize) Failed to close steams1: " + e));
                        }
                    }
                } else {
                    try {
                        // A fresh empty tag file means install proceeds. On a later run the empty
                        // file makes readLine return null, which never equals a non-empty
                        // pendingTag.
                        installedTagFile.createNewFile();
                    } catch (IOException e) {
                        // Do nothing
                    }
                }

                if (!installData) {
                    deferred.complete(null);
                    return;
                }

                // Literal array of paths to copy from the APK "assets" folder to the app's local files directory
                String[] pathsToCopy = new String[] {
                        "configuration",
                };

                // This line copies the asset "configuration" folder
                try {
                    copyAssets(ctx, pathsToCopy[0], ctx.getFilesDir().getAbsolutePath());
                } catch (RuntimeException e) {
                    Log.d("mce", LogFormatter.format("[InstallAgent] (initialize) Failed to copy assets: " + e));
                    deferred.complete(null);
                    return;
                }

                // Store installed tag
                if (!FrameworkHostService.pendingTag.isEmpty()) {
                    FileWriter fileWriter = null;
                    BufferedWriter bufferedWriter = null;

                    try {
                        // false overwrites rather than appends, so the file holds only the newest
                        // tag.
                        fileWriter = new FileWriter(installedTagFile, false);
                        bufferedWriter = new BufferedWriter(fileWriter, FrameworkHostService.pendingTag.length());

                        bufferedWriter.write(FrameworkHostService.pendingTag);
                        bufferedWriter.close();
                        fileWriter.close();
                    } catch (Exception e) {
                        //nothing
                    } finally {
                        try {
                            if (bufferedWriter != null) {
                                bufferedWriter.close();
                            }
                            if (fileWriter != null) {
                                fileWriter.close();
                            }
                        } catch (IOException e) {
                            Log.d("mce", LogFormatter.format("[InstallAgent] (initialize) Failed to close steams2: " + e));
                        }
                    }
                }

                deferred.complete(null);
            }
        }).start();

        return deferred;
    }

}
