/*
 * Shows a full-screen error layout without an action bar, whose single button starts ActivityLogin
 * and finishes this activity.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActivityError extends BaseActivity {
	final static String TAG = "ActivityError";
	final Activity activity = this;
	
	static Resources r = null;
	
	protected TextView textViewErrorTitle;
	protected TextView textViewErrorMessage;
	
	protected Button buttonErrorAction;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		r = getResources();

    	// Make error screen full screen (no action bar)
		getSupportActionBar().hide();        
        
		// Load the XML display
        setContentView(R.layout.activity_error);
        
        // The lookup must come after setContentView, because findViewById finds nothing before the
        // layout is set.
        buttonErrorAction = (Button) findViewById(R.id.buttonErrorAction);
        
        // Return to the login page
        buttonErrorAction.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// finish() removes the error screen, so going back from the login screen does not
	        	// return here.
	        	startActivity(new Intent (getApplicationContext(), ActivityLogin.class));
	        	finish();      	
	        }
		});
    }
}
