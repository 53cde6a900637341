package com.lannotia.sandy.sandbag.diag;

import java.util.HashMap;

/**
 * A class for holding shortcuts.
 */
public class ShortcutMap {

	 /**
     * Collection of shortcuts
     */
    HashMap<String, Shortcut> shortcuts;

    /**
     * Get shortcut for a numeric type
     * 
     * @param type
     *            Type of the shortcut to get
     * @return Shortcut instance of given type
     */
    public Shortcut getShortcut(int type) {
        // Numeric types are looked up by their decimal text, so getShortcut(5) and
        // getShortcut("5") return the same entry.
        return shortcuts.get(String.valueOf(type));
    }

    /**
     * Get shortcut for a type
     * 
     * @param type
     *            Type of the shortcut to get
     * @return Shortcut instance of given type
     */
    public Shortcut getShortcut(String type) {
        // Returns null when no shortcut is stored under the given type.
        return shortcuts.get(type);
    }

    /**
     * Get the number of shortcuts in collection.
     * 
     * @return Size of shortcut collection
     */
    public int getSize() {
        return shortcuts.size();
    }
    
    

    public ShortcutMap(){
		shortcuts = new HashMap<String, Shortcut>();
	}

}
