package com.lannotia.core.listeners;

public interface IPackageWatcher
{

    /**
     * Callback method when a new app is installed.
     *
     * @param ptpUid the UID of the installed app
     * @param packageName the package name of the installed app
     */
    void packageAdded(int ptpUid, String packageName);

    /**
     * Callback method when an app is uninstalled.
     *
     * @param ptpUid the UID of the removed app
     * @param packageName the package name of the removed app
     */
    void packageRemoved(int ptpUid, String packageName);

    /**
     * PackageWatcher only dispatches added and fully-removed broadcasts, so it never calls this
     * method.
     */
    void packageChanged(int ptpUid, String packageName);
}
