/*
 * Clears the cache files of one package, named by getId(), as a synchronous execute command whose
 * result arrives through a PackageManager observer. When the clear-cache privilege check fails,
 * the command completes at once with NOT_SUPPORTED and nothing is deleted.
 */
package com.lannotia.diagnostics.modules.objects.apps;

import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.CommandResult.ICommandCallback;
import com.lannotia.diagnostics.mgmt.node.ExecuteSyncOnlyDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.tools.IToolService;

/**
 * Clear Cache
 * Deletes the cache files of the selected application.
 */
public class ApplicationClearCache extends ExecuteSyncOnlyDMObject {

    /**
     * Set on each privileged execute just before the deletion request is made.
     */
    PackageManager pm;

    public ApplicationClearCache(IToolService toolService, Node node) {
        super(toolService, node);
    }

    @Override
    public void execute(String caseId, final short seqNo, final ICommandCallback callback,
                        DataRecord parameters) throws Exception {

        if (AppUtils.checkClearCachePrivileged(mContext)) {
            pm = mContext.getPackageManager();
            // Deletion is asynchronous. The completion is sent from the observer once it reports
            // its outcome, after execute has returned; a failed deletion completes as ERROR.
            pm.deleteApplicationCacheFiles(getId(),
                    new IPackageDataObserver.Stub() {
                        @Override
                        public void onRemoveCompleted(String packageName,
                                                      boolean succeeded) {
                            if (succeeded) {
                                // Success carries no data, so the completed result is created with
                                // null.
                                callback.onCommandCompleted(seqNo, CommandResult.createCompleted(null));
                            } else {
                                callback.onCommandCompleted(seqNo, CommandResult.ERROR);
                            }
                        }
                    });
        } else {
            // Without the privilege no deletion is requested and no observer is created.
            callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
        }
    }
}
