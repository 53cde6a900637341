/*
 * Package details for one app: names, icon, version, uid, flags, enabled state, and install and
 * update times, with the string and DateTime fields created up front.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.DateTime;
import com.lannotia.sandy.sandbag.string;

/** App  Info data **/
public class AppInfo
{
    public string name = new string();
    public string displayName = new string();
    public string icon = new string();
    public string version = new string();
    public int versionCode;
    public int uid;
    public int flags;
    public boolean isEnabled;
    public DateTime installedTime = new DateTime();
    public DateTime updatedTime = new DateTime();
}
