package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.string;

import java.util.HashMap;

/**
 *         A class for the actual shortcut.
 */
public final class Shortcut {
	/**
	 * Every text field and both collections are allocated here, so none of them starts null. flags
	 * and intenttype start at 0.
	 */
	public Shortcut() {
        action = new string("");
        category = new string("");
        packageName = new string("");
        className = new string("");
        dataUri = new string("");
        dataType = new string("");
        extra = new HashMap<>();
        metaData = new DataArray<>();
    }

        /* **
         * Intent action properties
         * */
        public int flags;
        
        /**
         * flags and intenttype are plain ints with no range check in this class.
         */
        public int intenttype;

        /**
         * The Action.
         */
        public string action;

        /**
         * The Category.
         */
        public string category;
        
        /**
         * The Package name.
         */
        public string packageName;
        
        /**
         * The Class name.
         */
        public string className;
        
        /**
         * The Data uRI.
         */
        public string dataUri;
        
        /**
         * The Data type.
         */
        public string dataType;

        /**
         * Collection of extra arguments to the intent
         */
        public HashMap<String, Object> extra;
        
        /**
         * The meta data.
         */
        public DataArray<KeyValuePair> metaData;
}
