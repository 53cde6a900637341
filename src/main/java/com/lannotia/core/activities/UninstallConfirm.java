/*
 * Asks the user to confirm uninstalling the app, with the title, text and button labels taken from
 * ApStrings. Both buttons end the same way: the activity finishes and the whole process is killed.
 * Only OK first hands the system an uninstall request for this app's own package.
 */
package com.lannotia.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannotia.core.R;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.strings.ApStrings;

public class UninstallConfirm extends Activity implements View.OnClickListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        ApLog.d("UninstallConfirm onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.uninstall_confirm);

        ((TextView) findViewById(R.id.uninstall_confirm_title)).setText(ApStrings.PRODUCT_NAME.get());

        ((TextView) findViewById(R.id.uninstall_confirm_text)).setText(ApStrings.uninstall_confirm_text.get());

        ((Button) findViewById(R.id.uninstallOk)).setText(ApStrings.tablet_ok.get());

        ((Button) findViewById(R.id.uninstallCancel)).setText(ApStrings.tablet_cancel.get());

        findViewById(R.id.uninstallOk).setOnClickListener(this);
        findViewById(R.id.uninstallCancel).setOnClickListener(this);
    }

    @Override
    public void onPause()
    {
        ApLog.d(" UninstallConfirm onPause");
        super.onPause();
    }

    @Override
    public void onResume()
    {
        ApLog.d("UninstallConfirm onResume");
        super.onResume();
    }

    @Override
    public void onClick(View view)
    {
        ApLog.d("ButtonAccept ", view.getId(), " id ", R.id.uninstallOk);

        // The cast holds because this listener is attached only to the two buttons set up in
        // onCreate.
        Button but = (Button) view;

        ApLog.d("ButtonAccept ", but.getText());

        if (view.getId() == R.id.uninstallOk)
        {
            ApLog.d("UninstallConfirm ButtonAccept");
            try
            {
                // The delete action with a package: URI asks the system package installer to
                // remove that package.
                Intent aIntent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + this.getPackageName()));

                aIntent.setFlags(0x14080000);

                startActivity(aIntent);
                Thread.sleep(200);
            }
            catch (Exception e)
            {
                // A failed start is only logged; control still falls through to finish and kill
                // the process.
                ApLog.printStackTrace(e);
            }
        }
        finish();
        // Killing the process ends every component of the app running in it, not just this
        // activity.
        Process.killProcess(Process.myPid());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        ApLog.d("Uninstall new intent");
        super.onNewIntent(intent);
        // Calling onResume directly reruns its logging and super.onResume when a new intent
        // reaches the existing instance.
        this.onResume();
    }

    @Override
    protected void onDestroy()
    {
        ApLog.d("Uninstall Destroy");
        super.onDestroy();
    }
}
