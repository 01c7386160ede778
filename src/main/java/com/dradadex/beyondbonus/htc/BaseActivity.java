/*
 * Base screen for the app's activities, which also holds the static state and helpers they share.
 * Its onCreate builds the action bar and fills static fields used across the process: preferences,
 * the HTTP client with basic auth and persistent cookies, the image loader, layout params and
 * dialogs. The static helpers compose API request URLs and keep API replies on disk as encrypted
 * ".ejson" files keyed by user id and URL. A screen can write a success reply with
 * writeDynamicAPICache and read it back with getFromAPICache. verifySession and logout go through
 * the shared client and, when the user is logged out, clear the static user state in afterLogout
 * before opening the login screen.
 */
package com.dradadex.beyondbonus.htc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.dradadex.AppManager;
import com.dradadex.CacheManager;
import com.dradadex.Dradadex;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import util.SimpleCrypto;

public class BaseActivity extends SherlockFragmentActivity {
	static final String TAG = "BaseActivity";

	/**
	 * Gates the Log.v and Log.w calls in this class; setting it false silences them but leaves the
	 * Log.e calls in the crypto helpers.
	 */
	static final Boolean DEV = true;

	protected ActionBar ab;
	/**
	 * Read by onCreateOptionsMenu, so a subclass must set these before the menu is built.
	 */
	protected boolean showMenuRefresh = false;
	protected boolean showInfoIcon = true;

	static final String MENU_REFRESH = "menu_refresh";
	static final String MENU_INFO = "menu_info";

	/**
	 * setThisUserRole maps only PRINCIPAL, DISTRIBUTOR and DEALER; setThisUserRole2 also maps
	 * ASSOCIATE.
	 */
	public static enum UserRoles {
		UNKNOWN, PRINCIPAL, DISTRIBUTOR, DEALER, ASSOCIATE
	};

	/**
	 * These statics are reassigned by every onCreate, so they hold whatever the most recently
	 * created activity built.
	 */
	public static AlertDialog alertDialog;
	public static ProgressDialog loadingDialog;

	public static AsyncHttpClient httpClient;
	public static ImageLoader imageLoader;

	public static AlertDialog zeroItemFoundDialog;

	final static String EMPTY_STRING = "[null]";
	final static int EMPTY_INT = -1;

	static final int MAX_CACHE_WIDTH = 800;
	static final int MAX_CACHE_HEIGHT = 800;
	final static int THREAD_POOL_SIZE = 3;
	final static int COMPRESSION_QUALITY = 100;
	/**
	 * 4 * 1024 * 1024 = 4,194,304 bytes of memory cache; the disk cache below is 9 * 1024 * 1024 =
	 * 9,437,184 bytes.
	 */
	static final int CACHE_SIZE_MEMORY = 4 * 1024 * 1024;
	static final int CACHE_SIZE_DISK = 9 * 1024 * 1024;
	public static DisplayImageOptions imageDisplayOptions;
	public static ImageLoaderConfiguration imageConfig;

	/**
	 * Points at the last activity that ran onCreate, not necessarily the one in front.
	 */
	public static Context context;

	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefEditor;

	public static InternetClass netClass;
	static Resources r;
	private static CacheManager cacheManager;
	private static AppManager appManager;

	public static LinearLayout.LayoutParams subTitleLayoutParams;
	public static LinearLayout.LayoutParams tableLayoutParams;

	/**
	 * Session state set after login and reset to UNKNOWN or "" by afterLogout.
	 */
	public static UserRoles thisUserRole = UserRoles.UNKNOWN;
	public static UserRoles thisUserRole2 = UserRoles.UNKNOWN;
	public static String thisUserId = "";
	public static String thisDealerMarchantId = "";
	public static String thisDealerMarchantName = "";

	public static Random myRandom = new Random();

	/**
	 * The items get no ids, so onOptionsItemSelected finds them by title; their titles must stay
	 * the same strings that it compares against.
	 */
	public boolean onCreateOptionsMenu(final Menu menu) {
		if (showMenuRefresh) {
			menu.add(r.getString(R.string.refresh))
					.setIcon(R.drawable.ic_refresh)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		if (showInfoIcon) {
			menu.add(r.getString(R.string.vendor_name))
					.setIcon(R.drawable.ic_info)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// The home case is the action-bar up arrow, enabled in onCreate, and acts as Back.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;

		default:
			// Matches by title text, since the menu items were added without ids.
			if (item.getTitle().equals(
					r.getString(R.string.refresh))) {
				refreshPage();
			} else if (item.getTitle().equals(
					r.getString(R.string.vendor_name))) {
				Intent detailIntent = new Intent(this, ActivityInfoMenu.class);
				startActivity(detailIntent);
			}

			// After a refresh or info tap, the item is still handed to the superclass, and its
			// return value becomes the result.
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	protected void onCreate(Bundle savedInstanceState) {
		if (DEV)
			Log.v(TAG, "call onCreate");

		// Runs before super.onCreate; the action bar, preferences and progress dialog are also set
		// up before it.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		ab = getSupportActionBar();
		ab.setLogo(R.drawable.ic_launcher);
		ab.setDisplayHomeAsUpEnabled(true);

		netClass = new InternetClass(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		prefEditor = prefs.edit();

		loadingDialog = new ProgressDialog(this);

		// setScreenOrientation reads prefs, so it must come after prefs is assigned above.
		setScreenOrientation();
		super.onCreate(savedInstanceState);
		// r is static and read by composeApiUrl, composeAPIUrlCacheKey, encryptString and others;
		// until some activity has reached this line those helpers throw NullPointerException.
		r = getResources();
		context = this;

		// Init cache manager
		cacheManager = new CacheManager();

		// Init app manager
		appManager = new AppManager();

		httpClient = new AsyncHttpClient();

		// Every request from the shared client carries these basic-auth values from resources.
		httpClient.setBasicAuth(r.getString(R.string.api_http_username),
				r.getString(R.string.api_http_password));

		httpClient.setTimeout(getResources().getInteger(
				R.integer.httpclient_timeout));

		// Cookies are kept across app restarts, so later calls such as isLogin and logout send the
		// same cookies.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		httpClient.setCookieStore(myCookieStore);

		imageLoader = ImageLoader.getInstance();

		imageDisplayOptions = BaseActivity.getImageDisplayOptions();
		imageConfig = BaseActivity.getImageLoaderConfiguration(
				imageDisplayOptions, this);

		imageLoader.init(imageConfig);

		subTitleLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 10 above and 10 below; tableLayoutParams uses 10 above and 50
		// below.
		subTitleLayoutParams.setMargins(0, 10, 0, 10);

		tableLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tableLayoutParams.setMargins(0, 10, 0, 50);

		// Built once per onCreate with a title and an OK button that only dismisses it; it is not
		// shown here.
		AlertDialog.Builder zeroAlert = new AlertDialog.Builder(this);
		zeroAlert.setTitle("No item found");
		zeroAlert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		zeroItemFoundDialog = zeroAlert.create();
	}

	/**
	 * Empty hook called by the refresh menu item; subclasses override it to reload their data.
	 */
	protected void refreshPage() {

	}

	public void onPause() {
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		super.onPause();
	}

	/**
	 * With readAgain false, defaults from the preferences XML are applied only if they were never
	 * applied before.
	 */
	protected void initPref() {
		PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
	}

	/**
	 * Images are cached in memory and on disk and scaled to exactly the target view size.
	 */
	public static DisplayImageOptions getImageDisplayOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	public static ImageLoaderConfiguration getImageLoaderConfiguration(
			DisplayImageOptions imageDisplayOptions, Context context) {
		// The disk cache lives in the app's cache directory and is capped at CACHE_SIZE_DISK bytes
		// in total.
		File cacheDirectory = context.getCacheDir();
		
		return new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.memoryCacheExtraOptions(MAX_CACHE_WIDTH, MAX_CACHE_HEIGHT) // width,
																			// height
				.threadPoolSize(THREAD_POOL_SIZE)
				.threadPriority(Thread.NORM_PRIORITY)
				.discCache(new TotalSizeLimitedDiscCache(cacheDirectory, CACHE_SIZE_DISK))
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(CACHE_SIZE_MEMORY))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
	}

	public void setScreenOrientation() {
		if (DEV)
			Log.v(TAG, "call setScreenOrientation");

		// The preference defaults to false, so a fresh install gets portrait.
		if (prefs.getBoolean("landscapeModeEnabled", false)) {
			if (DEV)
				Log.v(TAG, "set to landscape");

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			if (DEV)
				Log.v(TAG, "set to potrait");

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * finish() removes the login screen from the back stack, so Back from the welcome screen does
	 * not return to it.
	 */
	public void afterLogin() {
		startActivity(new Intent(getApplicationContext(), ActivityWelcome.class));
		finish();
	}

	/**
	 * Clears every static user field before opening the login screen, then finishes this activity.
	 */
	public void afterLogout() {
		unsetThisUserRole();
		unsetThisUserRole2();
		unsetThisUserId();
		unsetThisDealerMerchant();
		startActivity(new Intent(getApplicationContext(), ActivityLogin.class));
		finish();
	}

	/**
	 * Asks the server whether the session is logged in. A network failure opens the error screen.
	 * Only a reply with status "success" and login true keeps the user;
	 * {"status":"success","login":false}, {"status":"failed"} or text that isn't JSON all leave
	 * isLogin false and log out.
	 */
	public void verifySession() {
		if (DEV)
			Log.v(TAG, "call verifySession");

		String apiUrl = composeApiUrl("isLogin");
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Opens the error screen, then finishes this activity.
				startActivity(new Intent(getApplicationContext(),
						ActivityError.class));
				finish();
			}

			@Override
			public void onSuccess(String response) {
				boolean isLogin = false;

				if (DEV)
					Log.v(TAG, "response: " + response);

				// A parse error falls through with isLogin still false, which leads to afterLogout
				// below.
				try {
					JSONObject json = new JSONObject(response);
					String status = json.getString("status");

					if (status.equals("success")) {
						isLogin = json.getBoolean("login");
					}
				} catch (Exception e) {
					if (DEV)
						Log.v(TAG,
								"failed to parse grabbed data: "
										+ e.getMessage());

					e.printStackTrace();
				}

				if (isLogin) {
					if (DEV)
						Log.v(TAG, "already login");
				} else {
					if (DEV)
						Log.v(TAG, "not yet login");

					afterLogout();
				}
			}
		});
	}

	// log out via api call
	public void logout() {
		if (DEV)
			Log.v(TAG, "call logout");

		// onStart shows a progress dialog and onFinish dismisses it. A reply with logout true
		// clears the session. If logout is false and the status is "failed", the server's msg is
		// shown. A reply missing "logout" throws, is caught, and shows nothing.
		String apiUrl = composeApiUrl("logout");
		httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// The check needs a non-null dialog, which onCreate always creates; the shared
				// field is then replaced by the dialog that show() returns.
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog = ProgressDialog
							.show(BaseActivity.this, "",
									getString(R.string.msg_logout), true);
				}
			}

			@Override
			public void onFinish() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (DEV)
					Log.v(TAG,
							"failed to logout: "
									+ error.getMessage());

				// A network failure shows the error message and leaves the session state
				// untouched.
				Toast.makeText(getApplicationContext(),
						error.getMessage(),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				if (DEV)
					Log.v(TAG, "response: " + response);

				try {
					JSONObject json = new JSONObject(response);
					String status = json.getString("status");
					boolean isLogout = json.getBoolean("logout");

					if (isLogout) {
						afterLogout();
					} else {
						if (status.equals("failed")) {
							String msg = json.getString("msg");

							Toast.makeText(getApplicationContext(),
									msg, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					if (DEV)
						Log.v(TAG,
								"failed to parse grabbed data: "
										+ e.getMessage());

					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Example: composeApiUrl("isLogin") gives api_url + "?action=isLogin&apiVersionCode=" + the
	 * version code + "&apiPasskey=" + the passkey, all taken from resources.
	 */
	public static String composeApiUrl(final String action) {
		return composeApiUrl(action, "", null);
	}

	public static String composeApiUrl(final String action,
			String paramString) {
		return composeApiUrl(action, paramString, null);
	}

	public static String composeApiUrl(final String action,
			final String paramString, final HashMap<String, String> params) {
		if (DEV)
			Log.v(TAG, "called composeApiUrl");

		String apiUrl = r.getString(R.string.api_url);
		apiUrl = String.format("%s?action=%s&apiVersionCode=%s&apiPasskey=%s",
				apiUrl, action,
				r.getInteger(R.integer.api_version_code),
				r.getString(R.string.api_passkey_md5));

		// paramString is appended as given, without encoding, so the caller must pass it already
		// in "k=v&k2=v2" form.
		if (paramString != null && paramString.length() > 0) {
			if (DEV)
				Log.v(TAG, "paramString is not null");

			apiUrl += String.format("&%s", paramString);
		}

		// Only values are encoded; {"q": "a b"} adds "&q=a%20b". Keys go in as they are. HashMap
		// order is not fixed, so parameter order in the URL is not either, and the cache key
		// depends on the exact URL string.
		if (params != null) {
			if (DEV)
				Log.v(TAG, "params is not null");

			Iterator<Map.Entry<String, String>> iterator = params.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry param = (Map.Entry) iterator.next();
				String key = (String) param.getKey();
				String value = (String) param.getValue();

				if (DEV)
					Log.v(TAG, String.format("param key:%s", key));

				apiUrl += String.format("&%s=%s", key, Uri.encode(value));
			}
		}

		if (DEV)
			Log.v(TAG, "apiUrl: " + apiUrl);

		return apiUrl;
	}

	public static void showToast(Context myContext, String text) {
		// A duration of 0 is Toast.LENGTH_SHORT.
		showToast(myContext, text, 0);
	}

	public static void showToast(Context myContext, String text, int duration) {
		showToast(myContext, text, duration, Gravity.BOTTOM);
	}

	public static void showToast(Context myContext, String text, int duration,
			int position) {
		Toast mToast = Toast.makeText(myContext, text, duration);
		mToast.setGravity(position, 0, 0);
		mToast.show();
	}

	/**
	 * Rebuilds the same file name that writeDynamicAPICache uses, so it finds that file's
	 * timestamp.
	 */
	public static long getAPICacheLastModified(Context myContext, String apiUrl,
			String login) {
		String apiUrlCacheKey = composeAPIUrlCacheKey(apiUrl, login);
		String filename = apiUrlCacheKey + ".ejson";
		return getAPICacheLastModified(myContext, filename);
	}

	public static long getAPICacheLastModified(Context myContext,
			String filename) {
		return CacheManager.getCacheLastModified(myContext, filename);
	}

	// Dynamic cache manager
	public static String getFromAPICache(Context myContext, String apiUrl,
			String userId) {
		if (DEV)
			Log.v(TAG, "call getFromAPICache with apiUrl: " + apiUrl
					+ " on userId: " + userId);

		String result = "";

		if (dynamicAPICacheFound(myContext, apiUrl, userId)) {
			result = readDynamicAPICache(myContext, apiUrl, userId);
		}

		if (DEV)
			Log.v(TAG, "result: " + result);

		return result;
	}

	/**
	 * The passkey parameter is replaced with "1=1" before hashing, so the key does not depend on
	 * the passkey value. The result is two Dradadex.md5 hashes joined by a dot, one for the user
	 * id and one for the URL; callers add ".ejson" to get the file name.
	 */
	public static String composeAPIUrlCacheKey(String apiUrl, String userId) {
		apiUrl = apiUrl.replace(
				"apiPasskey=" + r.getString(R.string.api_passkey_md5),
				"1=1");
		String result = String.format("%s.%s", Dradadex.md5(userId),
				Dradadex.md5(apiUrl));
		if (DEV)
			Log.v(TAG, "composeAPIUrlCacheKey: " + result);

		return result;
	}

	public static boolean dynamicAPICacheFound(Context myContext,
			String apiUrl, String userId) {
		boolean result = false;

		if (DEV)
			Log.v(TAG, "Checking dynamic cache  " + apiUrl + "(" + userId
					+ ") exists or not");

		String apiUrlCacheKey = composeAPIUrlCacheKey(apiUrl, userId);
		String filename = apiUrlCacheKey + ".ejson";

		if (CacheManager.cacheFileFound(myContext, filename)) {
			if (DEV)
				Log.v(TAG, "dynamicAPICacheFound found");

			result = true;
		} else {
			if (DEV)
				Log.v(TAG, "dynamicAPICacheFound not found");
		}

		return result;
	}

	public static boolean writeDynamicAPICache(Context myContext,
			String apiUrl, String userId, String data) {
		boolean result = false;

		if (DEV)
			Log.v(TAG, "Write " + apiUrl + "(" + userId + ") to dynamic cache");

		// A null context or a reply whose status is not "success" returns false and writes nothing,
		// so a failure is never read back from the cache.
		if (myContext == null) {
			if (DEV)
				Log.v(TAG, "context not found");
		} else if (!isSuccessReply(data)) {
			if (DEV)
				Log.v(TAG, "not a success reply, not cached");
		} else {
			String apiUrlCacheKey = composeAPIUrlCacheKey(apiUrl, userId);
			String filename = apiUrlCacheKey + ".ejson";

			if (DEV)
				Log.v(TAG, "Filename: " + filename);

			try {
				// The reply is encrypted before it is stored; readDynamicAPICache decrypts it with
				// the same resource password.
				CacheManager.cacheDataString(myContext,
						encryptString(myContext, data), filename);
				if (DEV)
					Log.v(TAG, "done writing cache file");

				result = true;
			} catch (FileNotFoundException e) {
				if (DEV)
					Log.w(TAG, "writeDynamicAPICache File Not Found", e);
			} catch (IOException io) {
				if (DEV)
					Log.w(TAG, "writeDynamicAPICache IO Exception", io);
			}
		}

		return result;
	}

	public static String readDynamicAPICache(Context myContext, String apiUrl,
			String userId) {
		if (DEV)
			Log.v(TAG, "Load " + apiUrl + "(" + userId + ") from dynamic cache");

		String apiUrlCacheKey = composeAPIUrlCacheKey(apiUrl, userId);
		String filename = apiUrlCacheKey + ".ejson";

		// File errors are logged and fall through to return "".
		try {
			String data = CacheManager.retrieveDataString(myContext, filename);
			return decryptString(myContext, data);
		} catch (FileNotFoundException e) {
			if (DEV)
				Log.w(TAG, "readDynamicCache FileNotFound", e);
		} catch (IOException i) {
			if (DEV)
				Log.w(TAG, "readDynamicCache IO", i);
		}

		return "";
	}

	// Get Cache Directory Size (mainly to check if anything EVER saved to
	// internal memory)
	public static long getAPICacheDirSize(Context context) {
		long result = 0;
		result = CacheManager.getDirSize(context);

		return result;
	}

	/**
	 * Deletes every file with the ejson extension that CacheManager finds, and returns true
	 * whatever that call does.
	 */
	public static boolean clearAllDynamicAPICache(Context context) {
		boolean result = false;
		CacheManager.clearDirByExtension(context, "ejson");
		result = true;
		return result;
	}

	// Simple encryption

	public static String encryptString(Context myContext, String data) {// SENSITIVE
		try {
			return SimpleCrypto.encrypt(
					r.getString(R.string.encrypt_password),
					data);
		} catch (Resources.NotFoundException nf) {
			Log.e(TAG, "encryptString not found " + nf.toString());
		} catch (Exception e) {
			Log.e(TAG, "encryptString " + e.toString());
		}

		return "";
	}

	/**
	 * Uses the same resource password as encryptString; any failure is logged and returns "".
	 */
	public static String decryptString(Context myContext, String data) {// SENSITIVE
		try {
			return SimpleCrypto.decrypt(
					r.getString(R.string.encrypt_password),
					data);
		} catch (Resources.NotFoundException nf) {
			Log.e(TAG, "decryptString not found " + nf.toString());
		} catch (Exception e) {
			Log.e(TAG, "decryptString " + e.toString());
		}

		return "";
	}

	/**
	 * The cacheKey argument is passed on as the API URL, and the cache key is composed inside.
	 * Callers therefore pass the raw URL and user id, not an already composed key.
	 */
	public static void showToastReadFromCacheAgo(Context myContext,
			String cacheKey, String cacheUserId) {
		showToast(myContext, String.format(
				"Refreshed %s.",
				Dradadex.getRelativeTimeSpanString(myContext,
						getAPICacheLastModified(myContext, cacheKey,
								cacheUserId))));
	}

	public static boolean setThisUserId(String userId) {
		if (DEV)
			Log.v(TAG, "setThisUserId: " + userId);
		
		thisUserId = userId;
		return true;
	}

	public static boolean unsetThisUserId() {
		if (DEV)
			Log.v(TAG, "unsetThisUserId");
		
		thisUserId = "";
		return true;
	}
	
	public static boolean unsetThisDealerMerchant() {
		if (DEV)
			Log.v(TAG, "unsetThisDealerMerchant");
		
		thisDealerMarchantId = "";
		thisDealerMarchantName = "";
		return true;
	}

	/**
	 * Case-sensitive exact match: "dealer" or "ASSOCIATE" give UNKNOWN, and a null role throws
	 * NullPointerException. The nested ifs work as an else-if chain.
	 */
	public static UserRoles setThisUserRole(String role) {
		if (DEV)
			Log.v(TAG, "setThisUserRole: " + role);
		
		if (role.equals("PRINCIPAL")) {
			thisUserRole = UserRoles.PRINCIPAL;
		} else {
		if (role.equals("DISTRIBUTOR")) {
			thisUserRole = UserRoles.DISTRIBUTOR;
		} else {
		if (role.equals("DEALER")) {
			thisUserRole = UserRoles.DEALER;
		} else {
			thisUserRole = UserRoles.UNKNOWN;
		}}}

		return thisUserRole;
	}

	/**
	 * Same mapping as setThisUserRole, plus ASSOCIATE, written to the second role field.
	 */
	public static UserRoles setThisUserRole2(String role) {
		if (DEV)
			Log.v(TAG, "setThisUserRole: " + role);

		if (role.equals("PRINCIPAL")) {
			thisUserRole2 = UserRoles.PRINCIPAL;
		} else if (role.equals("DISTRIBUTOR")) {
			thisUserRole2 = UserRoles.DISTRIBUTOR;
		} else if (role.equals("DEALER")) {
			thisUserRole2 = UserRoles.DEALER;
		} else if (role.equals("ASSOCIATE")) {
			thisUserRole2 = UserRoles.ASSOCIATE;
		} else {
			thisUserRole2 = UserRoles.UNKNOWN;
		}

		return thisUserRole2;
	}

	public static UserRoles unsetThisUserRole() {
		if (DEV)
			Log.v(TAG, "unsetThisUserRole");

		thisUserRole = UserRoles.UNKNOWN;
		return thisUserRole;
	}

	public static UserRoles unsetThisUserRole2() {
		if (DEV)
			Log.v(TAG, "unsetThisUserRole2");

		thisUserRole2 = UserRoles.UNKNOWN;
		return thisUserRole2;
	}

	/**
	 * Adds up file lengths recursively. A folder with a 100-byte file and a subfolder holding a
	 * 50-byte file gives 150. A missing folder gives 0.
	 */
	protected static long dirSize(File dir) {
		long result = 0;

		if (dir.exists()) {
			long Size = 0;
			File[] fileList = dir.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				// Recursive call if it's a directory
				if (fileList[i].isDirectory()) {
					Size = Size + dirSize(fileList[i]);
				} else {
					// Sum the file size in bytes
					Size = Size + fileList[i].length();
				}
			}
			result = Size;
		}

		return result;
	}

	public static boolean isValidJson(String jsonString) {
		return Dradadex.isValidJson(jsonString);
	}

	/** True for a JSON reply whose status is "success", the only kind worth caching. */
	private static boolean isSuccessReply(String reply) {
		try {
			// optString gives "" when status is absent, so such a reply counts as not success.
			// Text that isn't JSON throws and also gives false.
			return "success".equals(new JSONObject(reply).optString("status"));
		} catch (Exception e) {
			return false;
		}
	}

	/** The page number typed in a list's page box; an empty or unreadable box goes back to 1. */
	public static int readPageNo(EditText etPage) {
		try {
			return Integer.parseInt(etPage.getText().toString());
		} catch (NumberFormatException e) {
			// Covers an empty box and non-digits, which both become page 1 with the box reset to
			// show it. A typed "0" or "-3" still parses and is returned as typed.
			etPage.setText("1");
			return 1;
		}
	}

	protected void gotoVendorWebsite() {
		// Opens the vendor URL from resources with ACTION_VIEW, which the system hands to a
		// browser.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(r.getString(R.string.vendor_website_url)));
		startActivity(browserIntent);
	}
}
