/*
 * Holds one mutable ComponentName that is null until set is called; get returns whatever was last
 * set, null included.
 */
package com.lannotia.smartcare;

import android.content.ComponentName;

public class RefComponent {
    private ComponentName componentName = null;

    public ComponentName get()
    {
        return componentName;
    }

    public void set(ComponentName componentName)
    {
        this.componentName = componentName;
    }
}
