/*
 * Describes an app by display name, package name, a free-form value, a less-frequent flag, a kind
 * and a total size.
 */
package com.lannotia.sandy.sandbag.diag;

public class App
{
    public String displayName = new String();
    public String packageName = new String();
    public String value;
    public boolean isLessFrequent;
    public AppKind app_kind;
    public long totalAppSize;

    public App()
    {
    }

    /**
     * This constructor is private and sets no kind, which leaves app_kind null; only the
     * four-argument constructor sets it.
     */
    private App(String packageName, String displayName, String value)
    {
        this.displayName = displayName;
        this.packageName = packageName;
        this.value = value;
    }

    public App(String packageName, String displayName, String value, AppKind kind)
    {
        this.displayName = displayName;
        this.packageName = packageName;
        this.value = value;
        this.app_kind = kind;
    }
}
