/*
 * Registers and unregisters this device for push notifications with a remote service, sending the
 * GCM registration id together with a project key. The constructor resolves the registration id
 * through getDeviceId. onNotification and offNotification later post that stored id and the key to
 * URLs built from the package name. While a request runs they show a progress dialog, and
 * afterwards an alert with the outcome. On any HTTP success, the enable path renews the GCM
 * registration and the disable path drops it. The static helpers strip a leading sandbox prefix
 * from incoming message text.
 */
package com.dradadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Notify {

	final static String TAG="Notify";
	/**
	 * Registration id sent as uid. The constructor sets it, and getDeviceId overwrites it only
	 * when it obtains a non-empty id.
	 */
	String deviceId;

	/**
	 * Shared by the request handlers: onStart creates it and onFinish dismisses it, so the field
	 * holds only the most recently started request's progress dialog.
	 */
	ProgressDialog loadingDialog;
	AlertDialog alertDialog;

	Context context;
	Activity activity;

	/**
	 * Set once by the constructor. The project id is the GCM sender passed to register, the
	 * package goes into every URL, and the key is posted with each request.
	 */
	private String notifyProjectId = "";
	private String notifyPackage = "";
	private String notifyKey = "";
	private final String notifyPlatform = "android";
	private final String notifyServerUrl = "http://notify.service.example";

	boolean deviceGCMRegistered;

	/**
	 * getDeviceId is called last so the context and project id it reads are already assigned. On a
	 * first run this may start GCM registration and still leave deviceId empty.
	 */
	public Notify(Context inputContext, Activity inputActivity, String inputPackage, String inputProjectId, String inputKey){
		context = inputContext;
		activity = inputActivity;
		notifyProjectId = inputProjectId;
		notifyPackage = inputPackage;
		notifyKey = inputKey;
		deviceId = getDeviceId();
	}

	/**
	 * Example: package com.x yields api.php?package=com.x&platform=android&action=register on the
	 * notify server.
	 */
	public String getRegisterUrl(){
		String apiUrl = "";
		apiUrl = notifyServerUrl + "/api.php?package=" + notifyPackage + "&platform=" + notifyPlatform + "&action=register";
		Log.v(TAG, "getRegisterUrl: " + apiUrl);
		return apiUrl;
	}

	public String getUnregisterUrl(){
		String apiUrl = "";
		apiUrl = notifyServerUrl + "/api.php?package=" + notifyPackage + "&platform=" + notifyPlatform + "&action=unregister";
		Log.v(TAG, "getUnregisterUrl: " + apiUrl);
		return apiUrl;
	}

	public String getIsRegisteredUrl(){
		String apiUrl = "";
		apiUrl = notifyServerUrl + "/api.php?package=" + notifyPackage + "&platform=" + notifyPlatform + "&action=isRegistered";
		Log.v(TAG, "getIsRegisteredUrl: " + apiUrl);
		return apiUrl;
	}

	/**
	 * Reads the stored GCM id if the device is already registered. If there is none, it asks GCM
	 * to register with the project id and reads again, which can still give an empty string
	 * because registration finishes asynchronously. checkDevice and checkManifest run first and
	 * throw if the device or manifest cannot use GCM. Only a non-empty result replaces deviceId,
	 * so an earlier id is kept.
	 */
	public String getDeviceId(){
		String regId = "";
		GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
        if (GCMRegistrar.isRegistered(context)) {
            Log.v(TAG, "device is registered");
            regId = GCMRegistrar.getRegistrationId(context);
        }
        if (regId.equals("")) {
        	Log.v(TAG, "device is not registered, project Id is: " + notifyProjectId);
        	GCMRegistrar.register(context, notifyProjectId);
            regId = GCMRegistrar.getRegistrationId(context);
        }
        Log.v(TAG, "getDeviceId result: " + regId);
        if (regId.length() > 0){
        	deviceId = regId;
        }
		return regId;
	}

	/**
	 * Decides from the stored id alone and never registers or touches deviceId; an empty id gives
	 * false.
	 */
	public boolean isDeviceGCMRegistered(){
		boolean tmpGCMRegistered = false;
		String regId = "";
		GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
        regId = GCMRegistrar.getRegistrationId(context);
        if (!regId.equals("")) {
           tmpGCMRegistered = true;
        }
		return tmpGCMRegistered;
	}

	/**
	 * Sends the key and the current deviceId to the register action. If deviceId is still empty,
	 * the server receives an empty uid.
	 */
	public void onNotification() {
		final String notifyKeyPost = notifyKey;
		final String deviceIdPost = deviceId;

    	RequestParams params = new RequestParams();
    	Log.v(TAG, "deviceId: "+deviceIdPost);
		params.put("key", notifyKeyPost);
		params.put("uid", deviceIdPost);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(getRegisterUrl(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				Log.v(TAG,"async onStart");
				String loadingMessage = activity.getString(R.string.notify_connecting_server);
				// Kept in the field so onFinish, which the client calls after either success or
				// failure, can dismiss it.
				loadingDialog = ProgressDialog.show(activity, "", loadingMessage, true);
			}

			@Override
			public void onFinish(){
				Log.v(TAG,"async onFinish");
				// Relies on onStart having run first to set loadingDialog.
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable e, String response){
				Log.v(TAG,"async onFailure");
				String loadingMessage = activity.getString(R.string.notify_server_connection_fail);
		        alertDialog = new AlertDialog.Builder(activity)
		        .setTitle("Notification")
		        .setMessage(loadingMessage)
		        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton){
		            	dialog.cancel();
		            }
		        })
		        .show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG,"async onSuccess");
				Log.v(TAG, "response: " + response);
				// Starts from the failure text. Only a JSON reply whose status equals success,
				// ignoring case, switches it; a parse error or a missing status keeps the failure
				// text.
				String notificationMessage = activity.getString(R.string.notify_on_fail);

				try {
					JSONObject jsonObj = new JSONObject(response);
					String apiStatus = jsonObj.getString("status");
					if (apiStatus.equalsIgnoreCase("success")) {
						notificationMessage = activity.getString(R.string.notify_on_success);
					}
				} catch (JSONException e) {
	
				}
				// Runs whatever status the server reported, so any HTTP success renews the GCM
				// registration.
				GCMRegistrar.register(activity, notifyProjectId);
				alertDialog = new AlertDialog.Builder(activity)
				.setTitle("Notification")
				.setMessage(notificationMessage)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
		            	dialog.cancel();
		            }
				})
				.show();
			}
		});
	}

	/**
	 * Same flow as onNotification, but against the unregister action and with the off-specific
	 * messages.
	 */
	public void offNotification() {
		final String notifyKeyPost = notifyKey;
		final String deviceIdPost = deviceId;

    	RequestParams params = new RequestParams();
    	Log.v(TAG, "deviceId: "+deviceIdPost);
		params.put("key", notifyKeyPost);
		params.put("uid", deviceIdPost);

		AsyncHttpClient client = new AsyncHttpClient();

		client.post(getUnregisterUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.v(TAG,"async onStart");
				String loadingMessage = activity.getString(R.string.notify_connecting_server);
				loadingDialog = ProgressDialog.show(activity, "", loadingMessage, true);
			}

			@Override
			public void onFinish(){
				Log.v(TAG,"async onFinish");
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable e, String response){
				Log.v(TAG,"async onFailure");
				String loadingMessage = activity.getString(R.string.notify_server_connection_fail);
		        alertDialog = new AlertDialog.Builder(activity)
		        .setTitle("Notification")
		        .setMessage(loadingMessage)
		        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton){
		            	dialog.cancel();
		            }
		        })
		        .show();
			}

			@Override
			public void onSuccess(String response) {
				Log.v(TAG,"async onSuccess");
				Log.v(TAG, "response: " + response);
				String notificationMessage = activity.getString(R.string.notify_off_fail);
				try {
					JSONObject jsonObj = new JSONObject(response);
					String apiStatus = jsonObj.getString("status");
					if (apiStatus.equalsIgnoreCase("success")) {
						notificationMessage = activity.getString(R.string.notify_off_success);
					}
				} catch (JSONException e) {
	
				}
				alertDialog = new AlertDialog.Builder(activity)
					.setTitle("Notification")
					.setMessage(notificationMessage)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton){
				            dialog.cancel();
				        }
				    })
				    .show();
				// Unregisters from GCM after showing the result, again regardless of the reported
				// status.
				GCMRegistrar.unregister(activity);
			}
		});
	}

	/**
	 * Format the message
	 * remove the prefix for sandbox message
	 *
	 * @param message the message
	 * @param isSandbox whether sandbox messages are expected
	 * @return  Formatted message
	 */

	public static String formatMessage(String message, boolean isSandbox){
		// Example with isSandbox true: "[sandbox]Hello" becomes "Hello". With isSandbox false, or
		// with no leading prefix, the text comes back unchanged.
		String formattedMessage = message;
		if (isSandbox){
			//remove prefix
			if (isSandboxMessage(formattedMessage)){
				// Nine is the length of "[sandbox]", so only the prefix is dropped.
				formattedMessage = formattedMessage.substring(9);
			}
		}
		return formattedMessage;
	}

	public static boolean isSandboxMessage(String message){
		boolean isSandbox = false;
		int containIndex;
		String sandboxPrefix = "[sandbox]";
		// contains only gates the check; a prefix found later in the text, as in "Hi [sandbox]",
		// still fails the start-of-string comparison below. Because the text contains the
		// nine-character prefix, it is at least nine long, so substring(0, 9) stays in range.
		containIndex = message.contains(sandboxPrefix) ? 0 : -1;
		if (containIndex == 0){
			if ((message.substring(0, 9)).equalsIgnoreCase(sandboxPrefix)){
				isSandbox = true;
			}
		}
		return isSandbox;
	}
}
