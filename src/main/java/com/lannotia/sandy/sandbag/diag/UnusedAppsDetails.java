package com.lannotia.sandy.sandbag.diag;

import java.util.ArrayList;
import java.util.List;

/**
 * The class representing information about unused apps.
 */
public class UnusedAppsDetails {

    /**
     * The list of unused apps
     */
	
    public List<App> unusedAppsList;
    
    /**
     * The total size of all apps.
     */
    public long totalSizeOfAllApps;
    
    
    /**
     * The total size of unused apps.
     */
    public long totalSizeOfUnusedApps;
    
    
    /**
     * The list of all apps
     */
    public List<App> allAppsList;

    
    /**
     * Both lists start empty and separate. The size totals start at 0 and are not derived from the
     * lists here.
     */
    public UnusedAppsDetails(){
    	unusedAppsList = new ArrayList<App>();
    	allAppsList = new ArrayList<App>();
    	
    }
 
    

}
