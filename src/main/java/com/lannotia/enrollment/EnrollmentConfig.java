/*
 * Reads the deployment URL from the app restrictions managed by an EMM, falling back to a value
 * from string resources.
 */
package com.lannotia.enrollment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Build;
import android.os.Bundle;

/**
 * It helps to get some configuration parameters to be set via EMM delegated
 * configurations
 */
public class EnrollmentConfig
{
    private static EnrollmentConfig enrollmentConfig = null;
    
    private Context context = null;
    
    private EnrollmentConfig(Context context)
    {
        this.context = context;
    }

    /**
     * The first call keeps its Context for the life of the process; later calls return that
     * instance and ignore their argument.
     */
    public static EnrollmentConfig get(Context context)
    {
        if (enrollmentConfig == null)
        {
            enrollmentConfig = new EnrollmentConfig(context);
        }

        return enrollmentConfig;
    }
    
    public String getDeploymentUrl()
    {
        String deployURLString = context.getString(R.string.default_deployment_url);
        
        // RestrictionsManager exists only from API 21, so older releases always use the resource
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
           deployURLString = getStringFromRestriction(context.getString(R.string.key_deployment_url),  context.getString(R.string.default_deployment_url));  
        }
        else
        {           
            deployURLString = context.getString(R.string.default_deployment_url);
        }
        
        return deployURLString;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getStringFromRestriction(String key, String defVal)
    {
        // Let's see whether a value for the key exists in RestrictionsManager service
        RestrictionsManager restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle applicationRestrictions = restrictionsManager.getApplicationRestrictions();
        
        // use the restriction value only if restrictions exist and contain the key
        if ((null != applicationRestrictions) 
            && (applicationRestrictions.containsKey(key)))
        {
            return restrictionsManager.getApplicationRestrictions().getString(key);                
        }
        else
        {
            return defVal;
        }
    }
}
