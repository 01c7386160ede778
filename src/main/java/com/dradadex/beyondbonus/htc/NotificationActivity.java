/*
 * Shows a text message taken from the launching intent's extras under the key "givenmsg", and
 * finishes when the close button is pressed.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NotificationActivity extends Activity {
    private TextView tvMsg;
    private Button btClose;
    static final String TAG = "NotificationActivity";
	static final String INTENT_MSG = "givenmsg";
    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notification);
   
    	tvMsg = (TextView) findViewById(R.id.tv1);
    	btClose = (Button) findViewById(R.id.bt_close);

    	// The launching intent must carry extras; getExtras returns null otherwise and the next
    	// line would throw. A missing key only leaves the message null.
    	Bundle bundle = getIntent().getExtras();
		String message = bundle.getString(INTENT_MSG);
		Log.v(TAG, "message: " + message);
		tvMsg.setText(message);
    	
    	// click listener
    	btClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
    }
}
