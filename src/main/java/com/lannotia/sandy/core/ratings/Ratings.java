/*
 * Records how the user answered the ratings prompt and opens the follow-up screen for a rating.
 * Each method writes flags or counters through RatingsUtil into the "RATINGS" shared preferences,
 * then reports the outcome in a new SResultValue. launchEmail and launchPlayStoreApp both set the
 * store-or-email flag before trying to start an activity, so the flag is set even when the launch
 * fails. ratingsActionPostponed raises the "Not Now" count, stores the current time and zeroes the
 * launches-since counter. The context wrapper passed to the constructor supplies the Android
 * Context for both the preference writes and the activity starts.
 */
package com.lannotia.sandy.core.ratings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.ISandyContext;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.ratings.IRatings;

public class Ratings implements IRatings {
	
	/**
	 * Set once in the constructor; every preference write and activity start goes through its
	 * getContext().
	 */
	private final ISandyContext sandyContext;
    
    public Ratings(ISandyContext context) {

    	sandyContext = context;
    }

	@Override
	public ISandyContext getSandyContext() {
		return sandyContext;
	}

	@Override
    public SResultValue launchEmail(String emailId, String subject, String message) {
    	
    	// Written before the try block, so a chooser launch that throws still leaves the flag
    	// true.
    	RatingsUtil.setSharedPreference(sandyContext.getContext(), RatingsUtil.DH_KEY_BOOL_PS_OR_EMAIL_LAUNCHED, true);
    	SResultValue value = new SResultValue();
        try {
            // A mailto URI with no address makes only apps that handle email answer ACTION_SENDTO;
            // the recipient is carried in EXTRA_EMAIL as a one-element array.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "", null));
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailId });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            Intent intentChooser = Intent.createChooser(emailIntent, "Send email...");
            // Android rejects an activity start from a non-Activity context unless a new task is
            // requested.
            intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getSandyContext().getContext().startActivity(intentChooser);
            value.status = ExecutionStatusCodes.Ok;
        } catch (Exception ex) {
            
            // Any exception thrown while building or starting the chooser is reported as Failure.
            value.status = ExecutionStatusCodes.Failure;
        }
        return value;  
       
    }

	@Override
	public SResultValue launchPlayStoreApp() {
		RatingsUtil.setSharedPreference(sandyContext.getContext(), RatingsUtil.DH_KEY_BOOL_PS_OR_EMAIL_LAUNCHED, true);
		SResultValue value = new SResultValue();
		
		// The store page is only attempted when the running app's package name equals this fixed
		// id; for any other package, Failure is returned and nothing is launched.
		if( getSandyContext().getContext().getPackageName().equals("com.att.dh")) {
		
		 	final Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.att.dh"));
	        // Limits the intent to the Play Store app. If that app is absent, startActivity throws
	        // and 420 is returned.
	        intent.setPackage("com.android.vending");
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // Set to Ok before the start, then overwritten if startActivity throws.
	        value.status = ExecutionStatusCodes.Ok;
	        try {
	        	sandyContext.getContext().startActivity(intent);
	        } catch (ActivityNotFoundException ex) {
	        	value.status = ExecutionStatusCodes.Failure;
	        }
	 	} else {
	 		value.status = ExecutionStatusCodes.Failure;
	 	}
        
        return value;

	}

	/**
	 * Records that the user selected "Not Now" on the ratings prompt.
	 */
	@Override
	public SResultValue ratingsActionPostponed() {
		
		// The int.class read returns 0 when the key is absent, so the first postponement stores 1;
		// the Integer cast is unboxed for the + 1.
		Integer notNowSelectedCount = (Integer) RatingsUtil.getSharedPreferenceValue(getSandyContext().getContext(), RatingsUtil.DH_KEY_INT_NOT_NOW_SELECTED, int.class);
		RatingsUtil.setSharedPreference(sandyContext.getContext(), RatingsUtil.DH_KEY_INT_NOT_NOW_SELECTED, notNowSelectedCount + 1);
		RatingsUtil.setSharedPreference(sandyContext.getContext(), RatingsUtil.DH_KEY_LONG_NOT_NOW_SELECTION_TIME, System.currentTimeMillis());
		// Zeroing this counter after each "Not Now" makes it count app launches since the latest
		// postponement.
		RatingsUtil.setSharedPreference(sandyContext.getContext(), RatingsUtil.DH_KEY_INT_LAUNCHED_AFTER_NOT_NOW, 0);
		SResultValue value = new SResultValue();
		value.status = ExecutionStatusCodes.Ok;
        return value;
	}

}
