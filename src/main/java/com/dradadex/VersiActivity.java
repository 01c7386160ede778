/*
 * Entry activity that reads update-check options from its intent, starts an asynchronous update
 * check, and immediately opens the activity named by redirect2Class, if one is given.
 */
package com.dradadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class VersiActivity extends Activity {
	final static String TAG="VersiActivity";
	final Activity activity = this;
	String redirect2Class;
	String accessKey;
	boolean forceUpdate = false;
	/**
	 * These defaults apply when the extras are absent: an optional update and no progress or
	 * no-update dialogs.
	 */
	boolean silentMode = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		Bundle extras = getIntent().getExtras();
		String packageCode = getApplicationContext().getPackageName();

		if (extras != null) {
	    	redirect2Class = extras.getString("redirect2Class");
	    	accessKey = extras.getString("accessKey");
	    	if (getIntent().hasExtra("forceUpdate"))
	    	{
	    		forceUpdate = extras.getBoolean("forceUpdate");
	    	}
	    	if (getIntent().hasExtra("silentMode"))
	    	{
	    		silentMode = extras.getBoolean("silentMode");
	    	}
	    }
	    Log.v(TAG, "accessKey present: " + (accessKey != null));
	    Log.v(TAG, "forceUpdate: " + forceUpdate);
	    Log.v(TAG, "silentMode: " + silentMode);

	    Versi versi = new Versi(getApplicationContext(), activity, packageCode, accessKey);
	    versi.checkForUpdate(forceUpdate, silentMode);
	    
	    Class<?> redirect2;

		// Runs without waiting for the check, so any update dialog is shown on this activity; an
		// unknown class name is only logged.
		if (redirect2Class != null)
		try {
			redirect2 = Class.forName(redirect2Class);
			startActivity(new Intent(getApplicationContext(), redirect2));
		} catch (ClassNotFoundException e) {
			Log.v(TAG, "redirection class not found");
			e.printStackTrace();
		}
	    
	}

}
