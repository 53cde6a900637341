/*
 * Holds one junk entry as a tree node (name, size, path, children), with an ordering that puts
 * smaller sizes first.
 */
package com.lannotia.sandy.sandbag.storage.model;

import java.util.ArrayList;

public class JunkInfo implements Comparable<JunkInfo> {
    public String name;
    public long size;
    public String path;
    public ArrayList<JunkInfo> children = new ArrayList<JunkInfo>();
    public boolean isVisible = false;
    public boolean isChild = true;


    @Override
    public int compareTo(JunkInfo another) {

        // The name check comes before size, so an Application Cache entry of 5 still sorts after
        // an ordinary entry of 900.
        if (name != null && name.equals("Application Cache")) return 1;
        else if (another.name != null && another.name.equals("Application Cache")) return -1;
        else {
            if (size > another.size) return 1;
            else if (size < another.size) return -1;
            else return 0;
        }
    }
}
