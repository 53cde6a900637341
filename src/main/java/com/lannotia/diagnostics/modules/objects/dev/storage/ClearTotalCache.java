/*
 * Clears application caches on command, choosing a method by privilege. With the clear-cache
 * privilege it asks PackageManager to delete every installed package's cache and reports
 * completion. With only the external-storage write privilege it deletes other apps' external cache
 * directories, found by rewriting its own cache path. Otherwise it reports NOT_SUPPORTED. Each
 * path that returns normally ends in one onCommandCompleted call.
 */
package com.lannotia.diagnostics.modules.objects.dev.storage;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.tools.IToolService;

import java.io.File;
import java.util.List;

public class ClearTotalCache extends ExecuteSyncOnlyDMObject
{
    public ClearTotalCache(IToolService toolService, Node node)
    {
        super(toolService, node);
    }
    
    @Override
    public void execute(String caseId, short commandId, CommandResult.ICommandCallback callback, DataRecord record) throws Exception
    {
        if (AppUtils.checkClearCachePrivileged(mContext))
        {
            PackageManager packageManager = mContext.getPackageManager();
            // The flags only add detail to each PackageInfo, and only packageName is read below.
            List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS
                    | PackageManager.GET_META_DATA);
            
            for (PackageInfo packageInfo : packages)
            {
                try
                {
                    // Failures are logged per package so one refusal does not stop the rest. The
                    // null observer means no per-package result is awaited, so completion is
                    // reported without knowing each outcome.
                    packageManager.deleteApplicationCacheFiles(packageInfo.packageName, null);
                }
                catch (Exception e)
                {
                    ApLog.printStackTrace(e);
                }
            }
            
            callback.onCommandCompleted(commandId, CommandResult.createCompleted(null));
        }
        else if (AppUtils.checkWriteExtStoragePrivileged(mContext))
        {
            File cacheFile = mContext.getExternalCacheDir();
            
            if (cacheFile != null)
            {
                boolean bDeleted = false;
                List<ApplicationInfo> packages = mContext.getPackageManager()
                        .getInstalledApplications(PackageManager.GET_GIDS);
                for (ApplicationInfo pkgInfo : packages)
                {
                    // Derive each app's external cache path from our own by swapping the package name
                    String src = cacheFile.getAbsolutePath().replace(mContext.getPackageName(), pkgInfo.packageName);
                    // String.replace swaps every occurrence of the own package name, so the path
                    // keeps its layout with only the package segment changed, for example pointing
                    // at the same cache folder under another package's directory.
                    File fileSrc = new File(src);
                    // Packages with no such directory are skipped and have no effect on the
                    // result.
                    if (fileSrc.exists() && fileSrc.isDirectory())
                    {
                        boolean bOk = deleteFile(fileSrc);
                        // bDeleted latches true after the first directory that is fully deleted.
                        // Results false, true, false still report completed, while all false or no
                        // directories found reports NOT_SUPPORTED.
                        if (!bDeleted)
                        {
                            bDeleted = bOk;
                        }
                    }
                }
                
                if (bDeleted)
                {
                    callback.onCommandCompleted(commandId, CommandResult.createCompleted(null));
                }
                else
                {
                    callback.onCommandCompleted(commandId, CommandResult.NOT_SUPPORTED);
                }
            }
            else
            {
                callback.onCommandCompleted(commandId, CommandResult.NOT_SUPPORTED);
            }
            
        }
        else
        {
            callback.onCommandCompleted(commandId, CommandResult.NOT_SUPPORTED);
        }
    }
    
    /**
     * Deletes depth-first, removing children before the directory itself. It returns false at the
     * first child that cannot be deleted, leaving later siblings and the parent in place. A null
     * list() result skips straight to deleting the directory, which fails if the directory is not
     * empty.
     */
    private static boolean deleteFile(File file)
    {
        if (file.isDirectory())
        {
            String[] children = file.list();
            if (children != null)
            {
                for (String element : children)
                {
                    boolean ok = deleteFile(new File(file, element));
                    if (!ok)
                    {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }
    
}
