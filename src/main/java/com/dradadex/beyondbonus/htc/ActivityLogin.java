/*
 * Runs the login screen against the server API. On creation it first calls the isLogin endpoint: a
 * network failure opens ActivityError and closes this screen, and an existing session is recorded
 * and then logged out. Tapping Login can save the username to preferences, MD5-hashes the password
 * and calls the login endpoint; on success the returned user session is stored and afterLogin
 * takes over. The loading dialog, HTTP client, preferences and URL builder are inherited and
 * shared by both requests.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class ActivityLogin extends BaseActivity {
	final static String TAG = "ActivityLogin";
	
	final Activity activity = this;
	/**
	 * Static and set in onCreate, so btnListener and every instance read the same Resources object
	 * after the first creation.
	 */
	static Resources r;
	Button buttonLogin;
	Button buttonPcp;
	Button buttonDst;
	Button buttonDlr;
	Button buttonAsc;
	EditText editTextUsername;
	EditText editTextPassword;
	TextView textViewVersion;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Assigned before checkSession and the dev_enable checks below, which all depend on it.
		r = getResources();
		setContentView(R.layout.activity_login);
		
		getSupportActionBar().hide();
		
		// Starts before the views are looked up; the request runs asynchronously, so its callbacks
		// fire later.
		checkSession();
		
		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(btnListener);
		// Enabled explicitly because the login request's onStart disables it and only the failure
		// paths enable it again.
		buttonLogin.setEnabled(true);
		
		buttonPcp = (Button) findViewById(R.id.buttonPcp);
		buttonPcp.setOnClickListener(btnListener);
		buttonDst = (Button) findViewById(R.id.buttonDst);
		buttonDst.setOnClickListener(btnListener);
		buttonDlr = (Button) findViewById(R.id.buttonDlr);
		buttonDlr.setOnClickListener(btnListener);
		buttonAsc = (Button) findViewById(R.id.buttonAsc);
		buttonAsc.setOnClickListener(btnListener);
		// The four preset-credential buttons exist only for development builds; otherwise they
		// take no layout space.
		if (r.getBoolean(R.bool.dev_enable)) {
			buttonPcp.setVisibility(View.VISIBLE);
			buttonDst.setVisibility(View.VISIBLE);
			buttonDlr.setVisibility(View.VISIBLE);
			buttonAsc.setVisibility(View.VISIBLE);
		} else {
			buttonPcp.setVisibility(View.GONE);
			buttonDst.setVisibility(View.GONE);
			buttonDlr.setVisibility(View.GONE);
			buttonAsc.setVisibility(View.GONE);
		}
		
		editTextUsername = (EditText) findViewById(R.id.editTextUsername);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		
		textViewVersion = (TextView) findViewById(R.id.textViewVersion);
		// Stays empty if the package lookup fails, so the label still renders.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e.toString());
		}
		// For example, versionName "1.2", api_version_code 5 and dev_enable true produce
		// "v1.2-5-d"; a production build ends in "p".
		textViewVersion.setText(String.format("v%s-%s-%s", 
				versionName, r.getInteger(R.integer.api_version_code), 
				r.getBoolean(R.bool.dev_enable) ? "d" : "p"));
		
		Log.v(TAG, "rememberLastLoginNameEnabled: " 
				+ prefs.getBoolean("rememberLastLoginNameEnabled", 
				false));
		
		Log.v(TAG, "lastLoginName remembered: " 
				+ prefs.getString("lastLoginName", 
				""));
		
		// Prefills only when remembering is enabled and a non-empty name was stored by the Login
		// click handler.
		if (prefs.getBoolean("rememberLastLoginNameEnabled", 
				false) && !prefs.getString("lastLoginName", 
				"").equals("")) {
			editTextUsername.setText(prefs.getString("lastLoginName", 
					""));
		}
	}
	
	
	public void checkSession() {
		Log.v(TAG, "call checkSession");
		
		final String METHOD_NAME = "isLogin";
		
		String apiUrl = composeApiUrl(METHOD_NAME);
		
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				Log.v(TAG, "start checking login...");
				loadingDialog = ProgressDialog.show(activity, "", 
						"Connecting Server... Please wait.", true);
			}
			
			
			@Override
			public void onFinish() {
				Log.v(TAG, "finish checking login...");
				if (loadingDialog != null) loadingDialog.dismiss();
			}
			
			
			@Override
			public void onFailure(Throwable error, 
					String content) {
				Log.v(TAG, "failed to check is login: " + error.getMessage());
				// Dismissed here as well as in onFinish; the null check makes the second dismissal
				// harmless.
				if (loadingDialog != null) loadingDialog.dismiss();
				
				// goto error page
				startActivity(new Intent(getApplicationContext(), 
						ActivityError.class));
				finish();
			}
			
			
			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				
				// Stays false unless status is "success" and "login" is true, so a parse error or
				// other status never triggers logout.
				boolean isLogin = false;
				try {
					JSONObject json = new JSONObject(response);
					String status = json.getString("status");
					if (status.equals("success")) {
						isLogin = json.getBoolean("login");
						// if already logged in, store the session's user info
						if (isLogin) {
							// The session's roles and email are stored before logout is called.
							setThisUserRole(json.getString("accountType"));
							setThisUserRole2(json.getString("accountType2"));
							setThisUserId(json.getString("email"));
						}
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
				}
				
				// if already logged in, log out
				if (isLogin) {
					logout();
				}
			}
			
		});
	}
	
	
	public void login(final String username, final String password) {
		Log.v(TAG, String.format("call login with username: '%s'", 
				username));
		
		final String METHOD_NAME = "login";
		
		String md5Password = "";
		// Hashes the UTF-8 bytes of the password; if either exception occurs, md5Password stays
		// empty and the request is still sent.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] theMD5digest = md.digest(password.getBytes("UTF-8"));
			
			// Signum 1 keeps the value positive, but toString drops leading zeros: a digest
			// starting with byte 0x0a gives 31 hex digits, which the loop pads to 32.
			BigInteger bigInt = new BigInteger(1, theMD5digest);
			String hashtext = bigInt.toString(16);
			// zero pad to the full 32 chars
			while(hashtext.length() < 32 ){
			  hashtext = "0"+hashtext;
			}
			md5Password = hashtext;
		} catch (NoSuchAlgorithmException e1) {
			Log.w(TAG, e1.toString());
		} catch (UnsupportedEncodingException e1) {
			Log.w(TAG, e1.toString());
		}
		
		// Only the username needs URL encoding; the hash is plain lowercase hex.
		String apiUrl = composeApiUrl(METHOD_NAME, 
				String.format("username=%s&md5Password=%s", 
				Uri.encode(username), md5Password));
		
		httpClient.get(apiUrl, 
				new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				loadingDialog = ProgressDialog.show(activity, "", 
						"Logging in... Please wait.", true);
				// Disabled to stop repeated taps from sending duplicate login requests while one
				// is in flight.
				buttonLogin.setEnabled(false);
			}
			
			@Override
			public void onFinish() {
				if (loadingDialog != null) loadingDialog.dismiss();
			}
			
			@Override
			public void onFailure(Throwable error, 
					String content) {
				Log.v(TAG, "failed to login: " + error.getMessage());
				
				Toast.makeText(activity, 
					"Failed to establish connection with the server", Toast.LENGTH_SHORT).show();
				buttonLogin.setEnabled(true);
				
				hideKeyboard();
			}
			
			// if success, store the session's user info and continue with afterLogin
			@Override
			public void onSuccess(String response) {
				Log.v(TAG, "response: " + response);
				
				try {
					JSONObject json = new JSONObject(response);
					String status = json.getString("status");
					
					// A missing "login" key throws here and lands in the catch block, which
					// re-enables the button.
					boolean isLogin = json.getBoolean("login");
					
					if (isLogin) {
						JSONObject userSession = json.getJSONObject("userSession");
						setThisUserRole(userSession.getString("accountType"));
						setThisUserRole2(userSession.getString("accountType2"));
						setThisUserId(userSession.getString("email"));
						
						afterLogin();
					} else {
						// The server's "msg" text is shown only when the status is "failed".
						if (status.equals("failed")) {
							String msg = json.getString("msg");
							Toast.makeText(activity, msg, 
									Toast.LENGTH_SHORT).show();
							buttonLogin.setEnabled(true);
							
							hideKeyboard();
						}
					}
				} catch (Exception e) {
					Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
					
					buttonLogin.setEnabled(true);
					
					hideKeyboard();
				}
			}
			
		});
	}
	
	
	/**
	 * Shared by all five buttons and dispatched on the view id; the dev cases only fill the fields
	 * and never send a request.
	 */
	public View.OnClickListener btnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.buttonPcp:
					editTextUsername.setText(r.getString(R.string.dev_principal_username));
					editTextPassword.setText(r.getString(R.string.dev_principal_password));
					break;
				case R.id.buttonDst:
					editTextUsername.setText(r.getString(R.string.dev_distributor_username));
					editTextPassword.setText(r.getString(R.string.dev_distributor_password));
					break;
				case R.id.buttonDlr:
					editTextUsername.setText(r.getString(R.string.dev_dealer_username));
					editTextPassword.setText(r.getString(R.string.dev_dealer_password));
					break;
				case R.id.buttonAsc:
					editTextUsername.setText(r.getString(R.string.dev_associate_username));
					editTextPassword.setText(r.getString(R.string.dev_associate_password));
					break;
				// The username is saved before the request is sent, so it is remembered even if
				// the login fails.
				case R.id.buttonLogin:
					// remember last login name
					if (prefs.getBoolean("rememberLastLoginNameEnabled", 
							false)) {
						Log.v(TAG, "memorizing lastLoginName: " 
								+ editTextUsername.getText().toString());
						
						prefEditor.putString("lastLoginName", 
								editTextUsername.getText().toString());
						prefEditor.commit();
					}
					login(editTextUsername.getText().toString(), 
							editTextPassword.getText().toString());
					break;
			}
		}
	};
	
	
	/**
	 * Uses the password field's window token, which belongs to the same window as the username
	 * field.
	 */
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
	}
	
}
