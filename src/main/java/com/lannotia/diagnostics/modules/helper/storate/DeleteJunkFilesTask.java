/*
 * Deletes the files listed in a tree of JunkFilesData nodes, walking the tree depth first. Each
 * node with a valid, existing path is removed with File.delete. If that fails, the MediaStore
 * entry for the same path is deleted through the ContentResolver as a fallback. Child nodes are
 * then processed the same way.
 */
package com.lannotia.diagnostics.modules.helper.storate;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.diagnostics.modules.data.JunkFilesData;

import java.io.File;

public class DeleteJunkFilesTask {
    public void deleteFiles(Context ctx_, final JunkFilesData node) {
        if (node != null) {
            if (StringUtils.isValid(node.jPath)) {
                File file = new File(node.jPath);
                if (file != null && file.exists()) {
                    try {
                        // delete returns false instead of throwing when the file cannot be
                        // removed, and that result is what triggers the fallback.
                        boolean deleted = file.getAbsoluteFile().delete();
                        if (deleted)
                            ApLog.d("Deleted File name = " + node.jName + "   size = " + node.jSize);
                        else {
                            DeleteJunkFilesTask.deleteFileUsingContentResolver(ctx_, file);
                            ApLog.d("File Delete fail : " + node.jPath);
                        }
                    } catch (Exception ex) {
                        ApLog.e("Delete File exception = " + ex.toString());
                    }
                }
            }
            // Children are visited even when this node's own deletion failed or it has no path.
            if (node.jChildren != null && node.jChildren.size() > 0) {
                for (JunkFilesData child : node.jChildren) {
                    deleteFiles(ctx_, child);
                }
            }
        }
    }
    /**
     * Deletes the external MediaStore entries whose DATA column equals the file's absolute path.
     * It issues the same delete a second time if the file still exists, and returns true only when
     * the file is gone afterwards.
     */
    public static boolean deleteFileUsingContentResolver(Context ctx_, File file_){
        boolean isFileDeleted = true;
        final String where = MediaStore.MediaColumns.DATA + "=?";
        final String[] selectionArgs = new String[]{
                file_.getAbsolutePath()
        };
        final ContentResolver contentResolver = ctx_.getContentResolver();
        final Uri filesUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete( filesUri, where, selectionArgs );
        if (file_.exists()) {
            contentResolver.delete( filesUri, where, selectionArgs );
        }
        isFileDeleted = file_.exists() ? false : true;
        return isFileDeleted;
    }
}
