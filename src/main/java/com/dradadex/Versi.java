/*
 * Checks a remote service for a newer build of the running app and prompts the user to download
 * it. checkForUpdate posts the access key to a URL built from the package name. On a success reply
 * it compares the remote version code with the installed one through getVersion and requireUpdate,
 * and showUpdateDialog offers the download link, optionally with no way to dismiss it. The time of
 * each reply carrying a status is stored in the default shared preferences.
 * isLastUpdateCheckExpired compares that time against a window of days taken from resources, or a
 * short window in development builds. The preferences and editor are static and are replaced by
 * each new instance.
 */
package com.dradadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.json.JSONObject;

public class Versi {

	final static String TAG="versi.vendor";
	ProgressDialog loadingDialog;
	AlertDialog alertDialog;

	Activity activity;
	Context context;
	/**
	 * Static, so every instance uses whichever preferences the most recently constructed Versi
	 * loaded.
	 */
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefEditor;

	private String versiPackage = "";
	private String versiKey = "";
	private final String versiPlatform = "android";
	private final String versiServerUrl = "http://versi.service.example";

	public Versi(Context inputContext, Activity inputActivity, String inputPackage, String inputKey) {
		Log.v(TAG, "versi init: packageCode:"+inputPackage);
		context = inputContext;
		activity = inputActivity;
		versiPackage = inputPackage;
		versiKey = inputKey;
		prefs = PreferenceManager.getDefaultSharedPreferences(inputContext);
		prefEditor = prefs.edit();
		// Writes back the stored value, or 0 if it is absent, so the key always exists; 0 remains
		// the marker for never checked.
		prefEditor.putLong("lastUpdateCheckTimestamp", prefs.getLong("lastUpdateCheckTimestamp", 0));
		prefEditor.commit();
	}

	public long getCurrentTimestamp() {
		Log.v(TAG, "call getCurrentTimestamp");
		long currentTimestamp = 0;
		Date currentDate = new Date();
		currentTimestamp = currentDate.getTime();
		Log.v(TAG, "current timestamp: " + currentTimestamp);
		return currentTimestamp;
	}

	public long getLastUpdateCheckTimestamp() {
		Log.v(TAG, "call getLastUpdateCheckTimestamp");
		Log.v(TAG, "last update check timestamp: " + prefs.getLong("lastUpdateCheckTimestamp", 0));
		return prefs.getLong("lastUpdateCheckTimestamp", 0);
	}

	/**
	 * commit writes synchronously, so getLastUpdateCheckTimestamp sees the new time immediately.
	 */
	public void setNowAsLastUpdateCheckTimestamp(){
		Log.v(TAG, "call setNowAsLastUpdateCheckTimestamp");
		prefEditor.putLong("lastUpdateCheckTimestamp", getCurrentTimestamp());
		prefEditor.commit();
	}

	/**
	 * True when no check was ever recorded, or when the milliseconds since the last check reach
	 * the window. Example: with 1 day configured the window is 86,400,000 ms, so a check
	 * 90,000,000 ms ago has expired and one 80,000,000 ms ago has not.
	 */
	public boolean isLastUpdateCheckExpired() {
		Log.v(TAG, "call isLastUpdateCheckExpired");
		boolean checkExpired = false;
		long currentTimestamp = getCurrentTimestamp();
		long diffTimestamp = 0;
		long lastUpdateCheckTimestamp = getLastUpdateCheckTimestamp();

		if (lastUpdateCheckTimestamp == 0){
			checkExpired = true;
			Log.v(TAG, "isLastUpdateCheckExpired result: " + checkExpired);
		} else {
			diffTimestamp = currentTimestamp - lastUpdateCheckTimestamp;
			Log.v(TAG, "isLastUpdateCheckExpired diffTimestamp: " + diffTimestamp);
			// The product is evaluated as int before widening to long, so the configured day count
			// must stay at 24 or below; 25 days, 2,160,000,000 ms, exceeds the int range.
			long updateCheckExpiredWindow = 86400 * activity.getResources().getInteger(R.integer.update_check_expired_in_day) * 1000;
			// development builds use a 3 minute window
			if (activity.getResources().getBoolean(R.bool.dev_enable)){
				updateCheckExpiredWindow = 180000;
			}
			// Inclusive comparison: a difference exactly equal to the window already counts as
			// expired.
			if (diffTimestamp >= updateCheckExpiredWindow){
				checkExpired = true;
				Log.v(TAG, "isLastUpdateCheckExpired result: " + checkExpired);
			} else {
				checkExpired = false;
				Log.v(TAG, "isLastUpdateCheckExpired result: " + checkExpired);
			}				
		}
		return checkExpired;
	}

	/**
	 * Returns an empty string if this package's info cannot be found.
	 */
	public String getVersionName() {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return version;
	}

	/**
	 * Falls back to 0 when package info cannot be read, and requireUpdate treats 0 as never
	 * needing an update.
	 */
	public int getVersion() {
		int version = 0;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return version;
	}

	public int getLocalVersionCode() {
		int localVersionCode = getVersion();
		return localVersionCode;
	}

	/**
	 * Example: local 5 and remote 7 gives true; local 7 with remote 7 or 6 gives false; local 0
	 * gives false whatever the remote code.
	 */
	public boolean requireUpdate (int localVersion, int remoteVersion) {
		boolean updateRequired = false;
		if (localVersion != 0){
			if (localVersion < remoteVersion) {
				updateRequired = true;
			}
		}
		return updateRequired;
	}

	public String getCheckUpdateUrl(){
		String apiUrl = "";
		apiUrl = versiServerUrl + "/api.php?package=" + versiPackage + "&platform=" + versiPlatform + "&action=checkUpdate";
		Log.v(TAG, "getCheckUpdateUrl: " + apiUrl);
		return apiUrl;
	}

	public String getAppVersionUrl(){
		String apiUrl = "";
		apiUrl = versiServerUrl + "/api.php?package=" + versiPackage + "&platform=" + versiPlatform + "&action=getAppVersion";
		Log.v(TAG, "getVersionUrl: " + apiUrl);
		return apiUrl;
	}

	public String getAppDownloadUrl(){
		String apiUrl = "";
		apiUrl = versiServerUrl + "/api.php?package=" + versiPackage + "&platform=" + versiPlatform + "&action=getDownloadUrl";
		Log.v(TAG, "getAppDownloadUrl: " + apiUrl);
		return apiUrl;
	}

	/**
	 * Defaults to an optional update with no loading dialog and no no-update dialog.
	 */
	public void checkForUpdate() {
		checkForUpdate(false, true);
	}

	/**
	 * forceUpdate only reaches showUpdateDialog. silentMode controls the progress dialog and the
	 * no-update alert, but an available update is offered in either mode.
	 */
	public void checkForUpdate(boolean forceUpdate, final boolean silentMode) {
		Log.v(TAG, "call checkForUpdate");
		String jsonApiUrl = getCheckUpdateUrl();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("key", versiKey);
		// Only onSuccess records the check, so a failed request leaves the stored time untouched.
		client.post(jsonApiUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.v(TAG, "call onStart");
				if (!silentMode)
				{
					String loadingMessage = activity.getString(R.string.versi_msg_loading);
					loadingDialog = ProgressDialog.show(activity, "", loadingMessage, true);
				}
			}

			@Override
			public void onFinish() {
				Log.v(TAG, "call onFinish");
				if (!silentMode)
				{
					// loadingDialog may be null because onStart creates it only when not silent,
					// and it may still hold a dialog from an earlier check.
					if (loadingDialog != null)
					{
						if (loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
					}
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "call onSuccess");
				try {
					JSONObject jsonObj = new JSONObject(response);

					String apiStatus = jsonObj.getString("status");
					// Only a success status is examined further. versionCode is parsed from its
					// string form, and a non-numeric value or a missing field throws into the
					// catch below, which skips the timestamp update.
					if (apiStatus.equalsIgnoreCase("success")) {
						// check if update is available
						int remoteVersionCode = Integer.parseInt(jsonObj.getString("versionCode"));
						String updateUrl = jsonObj.getString("url");
						int localVersionCode = getVersion();
						boolean updateRequired = requireUpdate(localVersionCode, remoteVersionCode);
						Log.v(TAG, "local version code: " + localVersionCode);
						Log.v(TAG, "remote version code: " + remoteVersionCode);
						Log.v(TAG, "update url: " + updateUrl);
						Log.v(TAG, "require update? " + updateRequired);
						if (updateRequired){
							// if have update
							// prompt user
							showUpdateDialog(forceUpdate, updateUrl);
						} else {
							// if have not update
							if (!silentMode)
							{
								// show dialog that there is not update available
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setTitle(activity.getString(R.string.versi_updatecheck_title));
								builder.setMessage(activity.getString(R.string.versi_noupdate_content));
								builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int i) {
										dialog.cancel();
									}
								});
								AlertDialog dialogAlertNoUpdate=builder.create();
								dialogAlertNoUpdate.show();
							}
						}						
					}
					// Reached for any parsed reply that carries a status, success or not, so such
					// replies start a new expiry window.
					setNowAsLastUpdateCheckTimestamp();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * With forceUpdate there is no remind-later button, and back or an outside touch cannot cancel
	 * the dialog, so the download button is the only way to close it.
	 */
	private void showUpdateDialog(boolean forceUpdate, final String updateUrl) {
		Log.v(TAG, "call showUpdateDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		Log.v(TAG, "builder created");
		builder.setTitle(activity.getString(R.string.versi_update_title));
		builder.setMessage(activity.getString(R.string.versi_update_content));
		builder.setPositiveButton(activity.getString(R.string.versi_ok_update), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				String url = updateUrl;
				// Opens the download URL in whichever app handles ACTION_VIEW for it, in a new
				// task.
				Intent appPickerIntent = new Intent(Intent.ACTION_VIEW);
				appPickerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appPickerIntent.setData(Uri.parse(url));
				activity.startActivity(appPickerIntent);
			}
		});
		
		if (!forceUpdate){
			builder.setNegativeButton(activity.getString(R.string.versi_cancel_remindlater), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					dialog.cancel();
				}
			});
		}
		
		builder.setCancelable(!forceUpdate);
		builder.show();
	}

}
