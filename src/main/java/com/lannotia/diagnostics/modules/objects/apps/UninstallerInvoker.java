/*
 * A helper activity started by Uninstall. It opens the system uninstall screen for the package in
 * its packageName extra, relays the result through Uninstall.action and the shared GlobalStatics
 * flag, and then finishes.
 */
package com.lannotia.diagnostics.modules.objects.apps;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.lannotia.core.utils.GlobalStatics;

@SuppressLint("ShowToast")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class UninstallerInvoker extends Activity {
	int REQUEST_UNINSTALL = 1;

	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		
		Intent uninstallintent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + getIntent().getStringExtra("packageName")));
		// EXTRA_RETURN_RESULT makes the uninstall screen report a result code to onActivityResult
		// instead of just closing.
		uninstallintent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
		startActivityForResult(uninstallintent, REQUEST_UNINSTALL);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only cancel, OK and first-user codes set the flag; any other code leaves Uninstall
		// waiting until its timeout. The activity finishes only for its own request code.
		if (requestCode == REQUEST_UNINSTALL) {
			if (resultCode == RESULT_CANCELED)
			{
				Log.i("Lannotia", "User pressed 'RESULT_CANCELED' button");
				// The action is set before the flag that Uninstall waits on, so it reads this one.
				Uninstall.action=RESULT_CANCELED;
				GlobalStatics.addBoolean(Uninstall.ACTION_REMOVED_KEY, true);
			}
			else if (resultCode == RESULT_OK)
			{
				Uninstall.action=RESULT_OK;
				GlobalStatics.addBoolean(Uninstall.ACTION_REMOVED_KEY, true);
				Log.i("Lannotia", "User pressed 'RESULT_OK' button");
			}
			else if (resultCode == RESULT_FIRST_USER)
			{
				Log.i("Lannotia", "onActivityResult: failed to (un)install");
				Uninstall.action=RESULT_FIRST_USER;
				GlobalStatics.addBoolean(Uninstall.ACTION_REMOVED_KEY, true);
			}
			
			Log.i("Lannotia", " onActivityResult: Uninstall.action_removed: " + GlobalStatics.getBoolean(Uninstall.ACTION_REMOVED_KEY));
			
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}
