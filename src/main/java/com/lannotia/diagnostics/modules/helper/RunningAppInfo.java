package com.lannotia.diagnostics.modules.helper;

/**
 * A running app: its package and its label.
 */
public class RunningAppInfo {

    private final String packageName;
    private final String name;

    public RunningAppInfo(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }
}
