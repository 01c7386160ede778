package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.dradadex.VersiActivity;

/**
 * Splash screen. It shows the logo for splashscreen_lifetime_milisecond, then opens ActivityDoor
 * through VersiActivity's silent update check and finishes. A touch ends the wait early.
 */
public class ActivityEntryPoint extends BaseActivity {
	final static String TAG = "EntryPointActivity";
    final Activity activity = this;

    static Resources r = null;

    private Thread				thread;
    int toastDuration;	
    Notification notificationReturn2App;
    Toast loadingToast;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState); 
        r = getResources(); 
         
 	    // Make splash screen full screen (no title and no action bar)
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();
        
        // Apply animation (fade in)
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        // The fade-in takes the lifetime divided by 1.4. For example, 3000 ms gives a 2142 ms
        // fade, so the logo is fully visible before the splash ends.
        fadeInAnimation.setDuration((int) (r.getInteger(R.integer.splashscreen_lifetime_milisecond) / 1.4));
        findViewById(R.id.loadingLogo).startAnimation(fadeInAnimation);
    
        // Loading toast duration depends on the splash screen lifetime
        toastDuration = Toast.LENGTH_SHORT;
        if (r.getInteger(R.integer.splashscreen_lifetime_milisecond) > 2000) {
        	// LONG is used only for lifetimes strictly above 2000 ms.
        	toastDuration = Toast.LENGTH_LONG; // LONG if loading time is > 2s        	
        }
        loadingToast = Toast.makeText(activity, getString(R.string.msg_loading), toastDuration);

        // Thread to wait and proceed after landing page
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    // wait needs this thread's own monitor. onTouchEvent notifies on the same
                    // Thread object, so a tap wakes it early.
                    synchronized(this) {
                        // A lifetime of 0 means wait(0), which waits until a touch notifies it.
                        wait(r.getInteger(R.integer.splashscreen_lifetime_milisecond));
                     }
                } catch(InterruptedException ex) {                    
                    return;
                }
                
                // Runs on the background thread, after either a timeout or a touch, unless the
                // user has left the splash screen or it was destroyed (onDestroy interrupts the wait).
                if (!isFinishing()) proceed();
            }
        };

        // Start thread only if the splash screen is enabled
        if (r.getBoolean(R.bool.splashscreen_enable) == true) {
        	thread.start();	
        } else {        	
        	// With the splash disabled, the activity moves on straight from onCreate.
        	proceed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
	    	// Only notifies when the splash is enabled, because otherwise the thread was never
	    	// started.
	    	if (r.getBoolean(R.bool.splashscreen_enable) == true) {
		        synchronized(thread){
		            thread.notifyAll();
		        }
	    	}	        
        }
        return true;
    }

    private void proceed() {    	
        startActivity(new Intent(getApplicationContext(), VersiActivity.class).putExtra("redirect2Class", ActivityDoor.class.getName())
        		.putExtra("accessKey", getString(R.string.versi_access_key)));
        finish();
    }
    
    @Override protected void onDestroy() {
    	Log.v(TAG, "onDestroy called");
    	thread.interrupt();
		super.onDestroy();
	}
}
