/*
 * Shows accept and decline buttons labelled from ApStrings and relays the answer together with the
 * byte-array request extra the activity was started with. The finish field links onClick and
 * onPause. A click clears it before calling finish(), so the pause that follows sends nothing
 * more, while a pause without a click sends a denial marked backpressed. Because onPause always
 * calls finish(), the screen never stays alive once it loses the foreground.
 */
package com.lannotia.diagnostics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lannotia.core.resources.ApPermissions;
import com.lannotia.core.strings.ApStrings;

/**
 * Asks the user to accept or decline, then answers with a "com.lannotia.diagnostics.auth"
 * broadcast limited to this package and the app permission.
 */
public class AlertAuthentication extends Activity implements android.view.View.OnClickListener{

    // flag for accessing finish in OnPause
    boolean finish = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnosticsauth);
        Button btnAccept = (Button) findViewById(R.id.buttonAccept);
        btnAccept.setText(ApStrings.YES.get());
        Button btnDecline = (Button) findViewById(R.id.buttonDecline);
        btnDecline.setText(ApStrings.NO.get());
        findViewById(R.id.buttonAccept).setOnClickListener(this);
        findViewById(R.id.buttonDecline).setOnClickListener(this);
            
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // True here means no button was pressed, for example after the back key or when another
        // activity takes over, so the lack of an answer is reported as a refusal.
        if(finish)
        {
            //Deny by default
            Intent auth = new Intent("com.lannotia.diagnostics.auth");
            auth.putExtra("response", false);
            auth.putExtra("backpressed", true);
            auth.putExtra("request", getIntent().getByteArrayExtra("request"));
            auth.setPackage(getPackageName());
            sendBroadcast(auth, ApPermissions.getAppPermission());
        }
        //Removing auth alert from viewing
        finish();
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
    }

    @Override
    public void onClick(View button) 
    {
        Intent auth = new Intent("com.lannotia.diagnostics.auth");
        auth.setPackage(getPackageName());
        finish = false;
        if(button.getId() == R.id.buttonAccept)
        {
            auth.putExtra("response", true);
        }
        else if(button.getId() == R.id.buttonDecline)
        {
            auth.putExtra("response", false);
        }

        // sending back request
        auth.putExtra("request", getIntent().getByteArrayExtra("request"));
        
        sendBroadcast(auth, ApPermissions.getAppPermission());        
        //Removing auth alert from viewing
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) 
    {
        super.onNewIntent(intent);
        // The new intent is not stored with setIntent, so getIntent() keeps returning the first
        // intent and both broadcasts echo its request bytes.
        onResume();
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
}
