/*
 * Bound service that returns one lazily built FileFeature as its binder for every bind, creating
 * it through the constructor rather than get.
 */
package com.lannotia.core.file.utility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FileFeatureService extends Service{
    FileFeature fileFeature = null;
    
    @Override
    public IBinder onBind(Intent intent) {
        if(fileFeature == null){
            fileFeature = new FileFeature(this);
        }
        return fileFeature;
    }
}
