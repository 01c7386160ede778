/*
 * Builds the preferences screen. It fixes the orientation from the shared landscapeModeEnabled
 * flag, loads R.xml.preferences, and then attaches three behaviours to its entries. A Notify
 * helper, built from GCM resource strings, supplies the device id and registration URL. An
 * asynchronous POST asks the server whether this device is registered, and the notification
 * checkbox forwards user toggles to the same helper. The cacheClear entry opens a confirmation
 * dialog that reports the API cache size before deleting cached ejson files.
 * addPreferencesFromResource must run before any findPreference lookup, because the keys come from
 * that resource.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dradadex.CacheManager;
import com.dradadex.Dradadex;
import com.dradadex.Notify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen built from R.xml.preferences. The notification toggle starts off and is ticked
 * only after the server confirms this device is registered.
 */
public class ActivitySetting extends PreferenceActivity {

	/**
	 * Held so the anonymous listeners below can pass this activity as a Context.
	 */
	final Activity activity = this;	
	static final String TAG = "ActivitySetting";
	/**
	 * Static, so every onCreate replaces it and all instances of this class share it.
	 */
	static Resources r;

	boolean cacheEnabled;
	Notify notify;
	/**
	 * A new dialog is built and stored here on each click of cacheClear.
	 */
	AlertDialog dialogClearAllCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The branch below overrides this with a fixed landscape or portrait orientation read from
		// BaseActivity.prefs, so the screen does not follow the device's rotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		if (BaseActivity.prefs.getBoolean("landscapeModeEnabled", false)) {
			Log.v(TAG, "set to landscape");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			Log.v(TAG, "set to potrait");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Preferences : add preference resource
		r = getResources();
		addPreferencesFromResource(R.xml.preferences);

		// Setup this.notify
		notify = new Notify(getApplicationContext(), activity, r.getString(R.string.gcm_notify_package_code), r.getString(R.string.gcm_project_id), r.getString(R.string.gcm_notify_access_key));

		// notification
		final Preference notificationPref = findPreference("notificationEnabled");
		notificationPref.setDefaultValue(false);		// default notification to off

		// retrieve gcm status from server
		RequestParams params = new RequestParams();
		// The server looks the device up by the notify access key and the device id that Notify
		// reports.
		params.put("key", r.getString(R.string.gcm_notify_access_key));
		params.put("uid", notify.getDeviceId());
		AsyncHttpClient client = new AsyncHttpClient();
		// The request is asynchronous, so the checkbox may tick some time after the screen
		// appears. On failure it stays as loaded.
		client.post(notify.getIsRegisteredUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.v(TAG, "async onStart");
				// called before request is started
			}

			@Override
			public void onFinish() {
				Log.v(TAG, "async onFinish");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.v(TAG, "async onFailure");
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "async onSuccess");
				// called when response HTTP status is "200 OK"
				Log.v(TAG, "response: " + response);
				try {
					JSONObject json = new JSONObject(response);
					// getString throws JSONException if status or isRegistered is missing, and the
					// catch below then leaves the checkbox unchanged.
					Log.v(TAG, "status? " + json.getString("status"));
					Log.v(TAG, "is registered? " + json.getString("isRegistered"));
					// All three conditions must hold: the device is registered locally with GCM,
					// status equals "success" and isRegistered equals "1". For example,
					// isRegistered "0" leaves the box as it was.
					if (notify.isDeviceGCMRegistered() && json.getString("status").equals("success") && json.getString("isRegistered").equals("1")) {
						Log.v(TAG, "set toggleButtonNotification checked");
						((CheckBoxPreference) notificationPref).setChecked(true);
					}
				} catch (JSONException e) {
					Log.w(TAG, e.toString());
				}
			}
		});

		// The returned boolean decides whether the new checkbox value is kept. Returning false
		// leaves the old state in place.
		notificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Log.v(TAG, "notification changed: " + newValue.toString());
				boolean isNotificationActive = false;
				// With an empty device id, neither onNotification nor offNotification is called.
				if (!notify.getDeviceId().equals("")) {
					// A checkbox preference delivers its new value as a Boolean, so the cast
					// chooses between turning notifications on and off.
					if ((Boolean) newValue) {
						Log.v(TAG, "set notification on");
						notify.onNotification();
					} else {
						Log.v(TAG, "set notification off");
						notify.offNotification();
					}
					// the change is accepted only when a device id is known
					isNotificationActive = true;
				}
				return isNotificationActive;
			}
		});

		final Preference customPref = findPreference("cacheClear");
		customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				// Show Dialog to confirm clear all cache
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Confirm to clear all cache?");
				// The size is measured on each click, so the message shows the cache as it is at
				// that moment, formatted by Dradadex.humanReadableByteSize.
				builder.setMessage(String.format("This will free %s off from your storage space. Please click OK to continue.", Dradadex.humanReadableByteSize(BaseActivity.getAPICacheDirSize(activity))));
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only files with the ejson extension are removed.
						CacheManager.clearDirByExtension(activity, "ejson");
						BaseActivity.showToast(activity, "All cache are cleared successfully", Toast.LENGTH_LONG);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialogClearAllCache = builder.create();
				dialogClearAllCache.show();

				// Returning true marks the click as handled.
				return true;
			}
		});

	}

}
