/*
 * Splash screen that, each time it becomes visible, fetches the user session from the API, shows
 * the avatar and customer name, records the account roles, and after a delay opens the main menu
 * that matches the role. onStart sets the started flag and sends the request. onStop clears the
 * flag and interrupts any pending delay thread, which cancels the move. The request's onFinish
 * calls autoNextPage, whose background thread waits welcomescreen_lifetime_milisecond and then
 * branches on thisUserRole.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class ActivityWelcome extends BaseActivity {

	final Activity activity = this;
	static final String TAG = "ActivityWelcome";
	static Resources r;
	ImageView imgAvatar;
	TextView textViewWelcomeName;

	private Thread thread;
	/**
	 * True between onStart and onStop. The request callback reads it to decide whether to start
	 * the delay.
	 */
	private boolean started;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initialize
		r = getResources();
		setContentView(R.layout.activity_welcome);
		getSupportActionBar().hide();		// Hide ActionBar from Activity

		imgAvatar = (ImageView) findViewById(R.id.imageViewAvatar);
		textViewWelcomeName = (TextView) findViewById(R.id.textViewWelcomeName);
		// Stays hidden until a non-empty customer name arrives.
		textViewWelcomeName.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onStart() {
		Log.v(TAG, "call onStart");
		super.onStart();
		started = true;
		// This runs on every onStart, so returning to the screen sends a fresh request.
		displayWelcomeScreen();
	}

	@Override
	public void onStop() {
		started = false;
		// Interrupting the waiting thread makes it return without opening another screen or
		// finishing this one.
		if (thread != null) {
			thread.interrupt();
		}
		super.onStop();
	}

	public void displayWelcomeScreen() {
		Log.v(TAG, "call displayWelcomeScreen");

		String apiUrl = composeApiUrl("getUserSession");

		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the app moves to the
				// next screen while this screen is still started.
				if (started) {
					autoNextPage();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(String response) {
				// called when response HTTP status is "200 OK"
				Log.v(TAG, "response: " + response);
				try {

					JSONObject json = new JSONObject(response);

					// Any other status leaves the views as laid out. A missing key throws and is
					// caught below, and the screen still moves on through onFinish.
					if (json.getString("status").equals("success")) {

						JSONObject jsonUserSession = json.getJSONObject("userSession");
						String imageUrl = jsonUserSession.getString("imageUrl");
						String customerName = jsonUserSession.getString("customerName");
						setThisUserRole(jsonUserSession.getString("accountType"));
						setThisUserRole2(jsonUserSession.getString("accountType2"));

						Log.v(TAG, "imageUrl: " + imageUrl);
						// A URL of zero or one character counts as absent; for example, an empty
						// string shows the bundled img_avatar.
						if (imageUrl.length() > 1) {
							imageLoader.displayImage(imageUrl, imgAvatar);
						} else {
							// fall back to the default avatar
							imgAvatar.setImageResource(R.drawable.img_avatar);
						}

						Log.v(TAG, "customerName: " + customerName);
						// A null or empty name keeps the welcome text invisible.
						if (customerName != null && !customerName.equals("")) {
							textViewWelcomeName.setText(customerName);
							textViewWelcomeName.setVisibility(View.VISIBLE);
						}

					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	private void autoNextPage() {
		// Interrupts any earlier delay thread, so only the newest one can open the next screen.
		if (thread != null) {
			thread.interrupt();
		}
		thread = new Thread() {

			@Override
			public void run() {

				Log.v(TAG, "call autoNextPage");
				try {

					// wait needs this thread's own monitor. Nothing here notifies it, so it waits
					// the full welcomescreen_lifetime_milisecond; an interrupt cancels the move to
					// the next screen.
					synchronized (this) {
						wait(r.getInteger(R.integer.welcomescreen_lifetime_milisecond));
					}

				} catch (InterruptedException ex) {
					return;
				}

				// Any role value other than principal, distributor or dealer leads to
				// ActivityError.
				if (thisUserRole == UserRoles.PRINCIPAL) {
					Log.v(TAG, "autoNextPage to ActivityMainMenu");
					startActivity(new Intent(activity, ActivityPcpMainMenu.class));
				} else if(thisUserRole  == UserRoles.DISTRIBUTOR) {
					Log.v(TAG, "autoNextPage to ActivityDstMainMenu");
					startActivity(new Intent(activity, ActivityDstMainMenu.class));
				} else if(thisUserRole  == UserRoles.DEALER) {
					Log.v(TAG, "autoNextPage to ActivityDlrMainMenu");
					startActivity(new Intent(activity, ActivityDlrMainMenu.class));
				} else {
					Log.v(TAG, "autoNextPage to ActivityError");
					startActivity(new Intent(activity, ActivityError.class));
				}
				// Finishing removes the welcome screen, so back navigation does not return to it.
				finish();

			}

		};
		thread.start();
	}

}
