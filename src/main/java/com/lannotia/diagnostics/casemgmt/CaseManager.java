/*
 * Manages case folders under the app's files directory at diagnostics/cases and remembers which
 * case is current. Each case id names one subfolder: openCase creates it, beginCase and endCase
 * set or clear the current id only when that folder exists, and closeCase tells the engine
 * connection to close the case before deleting the folder. Every id passes through
 * resolveCasePath, which rejects ids whose canonical path leaves the base folder.
 */
package com.lannotia.diagnostics.casemgmt;

import android.content.Context;

import com.lannotia.core.utils.FileUtils;
import com.lannotia.core.utils.StringUtils;
import com.lannotia.diagnostics.EngineConnection;
import com.lannotia.tools.IToolService;

import java.io.File;
import java.io.IOException;

public final class CaseManager {
    private static final String PATH = "/diagnostics/cases";
    private static CaseManager caseManager = null;
    private IToolService toolService = null;
    private String caseId = null;

    /**
     * The base folder is created up front so that openCase, which makes only one level with mkdir,
     * has a parent to create in.
     */
    private CaseManager(final IToolService service) {
        toolService = service;
        File path = new File(service.getContext().getFilesDir().getAbsolutePath() + PATH);
        if (!path.exists()) {
            path.mkdirs();
        }
    }

    /**
     * One shared instance is created lazily; the service passed on any later call is ignored.
     */
    public static final CaseManager get(final IToolService service) {
        if (caseManager == null) {
            caseManager = new CaseManager(service);
        }
        return caseManager;
    }

    public boolean beginCase(final String id) {
        boolean exists = isCaseIdValid(toolService.getContext(), id) != null;
        if (exists) {
            caseId = id;
            return true;
        }
        return false;
    }

    private static File isCaseIdValid(final Context context, final String id) {
        File casePath = null;
        if (StringUtils.isValid(id)) {
            casePath = resolveCasePath(context, id);
            if (casePath != null && !casePath.exists()) {
                casePath = null;
            }
        }
        return casePath;
    }

    private static File resolveCasePath(final Context context, final String id) {
        File base = new File(context.getFilesDir().getAbsolutePath() + PATH);
        File casePath = new File(base.getAbsolutePath() + "/" + id);
        try {
            // The trailing separator makes both . and ids like ../x fail, because their canonical
            // paths are the base itself or lie outside it; an IOException also yields null.
            String basePath = base.getCanonicalPath() + File.separator;
            if (casePath.getCanonicalPath().startsWith(basePath)) {
                return casePath;
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    public boolean endCase(final String id) {
        boolean exists = isCaseIdValid(toolService.getContext(), id) != null;
        if (exists) {
            // The current case is cleared whenever the named folder exists, even if that case is
            // not the current one.
            caseId = null;
            return true;
        }
        return false;
    }

    public boolean openCase(final String id) {
        boolean result = false;
        if (StringUtils.isValid(id)) {
            File path = resolveCasePath(toolService.getContext(), id);
            if (path == null) {
                result = false;
            } else if (!path.exists()) {
                // mkdir creates only the last level, so an id such as a/b fails unless folder a
                // already exists.
                result = path.mkdir();
            } else {
                result = true;
            }
        }
        return result;
    }

    public boolean closeCase(final String id) {
        // close session associated with this case.
        EngineConnection connection = EngineConnection.get(toolService.getContext());
        // The engine is told to close the case before the id is checked, so this happens even for
        // an id that resolves to no folder.
        connection.closeCase(id);
        // delete case path.
        File path = resolveCasePath(toolService.getContext(), id);
        if (path == null) {
          return false;
        }
        if (!path.exists()) {
          // A case with no folder counts as already closed.
          return true;
        }
        return FileUtils.deleteDir(path);
    }

    public String[] getAllCases() {
        File operatingFolder = new File(toolService.getContext().getFilesDir() + PATH);
        File[] cases = operatingFolder.listFiles();
        String[] caseList = new String[cases.length];
        for (int i = 0; i < cases.length; i++) {
            caseList[i] = cases[i].getName();
        }
        return caseList;
    }

    public String getCaseId() {
        return caseId;
    }

    public static final String getCasePath(final Context context, final String id) {
        File caseFolder = CaseManager.isCaseIdValid(context, id);
        if (caseFolder == null) {
            return null;
        } else {
            return caseFolder.getAbsolutePath();
        }
    }
}
