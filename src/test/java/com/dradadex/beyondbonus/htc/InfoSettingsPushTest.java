/*
 * Checks the screens behind the action bar's info icon and the app's background services. These
 * cover the info menu's pages and external links, the settings list with cache clearing and
 * landscape mode, and push notifications turned on and off against the server's notify_devices
 * table. They also cover a pushed message ending in a notification and the update check at
 * start-up. Each test replaces the inherited server first, logs in where needed, and drives the UI
 * through the helpers at the bottom. Those helpers find the info icon, tap preference rows and
 * read the latest dialogs Robolectric records.
 */
package com.dradadex.beyondbonus.htc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradadex.CacheManager;
import com.dradadex.Dradadex;
import com.dradadex.VersiActivity;
import com.dradadex.stub.StubServer;
import com.google.android.gcm.GCMRegistrar;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Info menu, About and Terms, settings, push on/off, push message, update check. */
public class InfoSettingsPushTest extends AppTest {

	/**
	 * This is the package code that the server's notify and version tables are keyed by in the
	 * queries below.
	 */
	static final String PACKAGE = "com.dradadex.beyondbonus.htc";
	/**
	 * The Robolectric application gives access to the cache directory, preferences, assets, the
	 * notification service and the started-activity queue.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/** The notify and update servers' stand-in as well (port 80). */
	@Before
	public void startServices() throws Exception {
		// The inherited server is closed before the new one is made, so only the one built with
		// true answers these tests.
		server.close();
		server = new StubServer(true);
	}

	@Test
	public void infoIconOpensMenuWithAboutTermsAndLinks() throws Exception {
		ActivityInfoMenu info = openInfoMenu(loginPrincipal());
		assertEquals("Setting|Vendor App Portal|Redemption|About BEYONDBonus Program|Terms of Use|Terms & Conditions",
				menuNames(info));

		tapMenu(info, "About BEYONDBonus Program");
		assertPage(next(ActivityAbout.class), "About BEYONDBonus Program", "content/about.htm");
		tapMenu(info, "Terms of Use");
		assertPage(next(ActivityTerms.class), "Terms of Use", "content/terms.htm");

		// Each link row must fire an ACTION_VIEW intent for the URL in its string resource.
		// getNextStartedActivity takes intents off the queue in turn, so every pass reads the
		// intent from its own tap.
		String[][] links = { { "Vendor App Portal", info.getString(R.string.smp_website_url) },
				{ "Redemption", info.getString(R.string.redemption_website_url) },
				{ "Terms & Conditions", info.getString(R.string.tnc_website_url) } };
		for (String[] link : links) {
			tapMenu(info, link[0]);
			Intent view = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link[1], view.getDataString());
		}
	}

	@Test
	public void settingsShowEveryPreferenceAndClearCacheEmptiesTheCache() {
		ActivityDlrMainMenu menu = loginDealer();
		tapMenu(menu, "Principal Specific");
		next(ActivityDlrSelectMerchant.class);
		// Opening Principal Specific writes replies to the cache, and the size is read once the
		// directory holds something, for the confirm message below.
		idleUntil(() -> CacheManager.getDirSize(app) > 0);
		long size = CacheManager.getDirSize(app);

		ActivitySetting setting = openSettings(menu);
		PreferenceScreen screen = setting.getPreferenceScreen();
		StringBuilder keys = new StringBuilder();
		// Keys are joined with | in list order, so the check covers both which preferences exist
		// and their order.
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			keys.append(i == 0 ? "" : "|").append(screen.getPreference(i).getKey());
		}
		assertEquals("landscapeModeEnabled|rememberLastLoginNameEnabled|cacheEnabled|tabularOverviewEnabled|notificationEnabled|cacheClear",
				keys.toString());

		tapPreference(setting, "cacheClear");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog must name the cache size in the format of
		// Dradadex.humanReadableByteSize.
		assertTrue(shadowOf(confirm).getMessage().toString().contains(Dradadex.humanReadableByteSize(size)));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "All cache are cleared successfully".equals(lastToast()));
		// After clearing, no .ejson file may remain in the cache directory.
		assertEquals(0, app.getCacheDir().listFiles((dir, name) -> name.endsWith(".ejson")).length);

		// Once landscape mode is turned on, the next screen opened from the menu must request
		// landscape orientation.
		tapPreference(setting, "landscapeModeEnabled");
		tapMenu(menu, "Master Dashboard");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next(ActivityDlrDashboardMenu.class).getRequestedOrientation());
	}

	@Test
	public void notificationsOnAndOffChangeTheServersRegistration() throws Exception {
		ActivitySetting setting = openSettings(loginPrincipal());
		// A registration id must already exist, since it is the device_id the server is expected
		// to store.
		String deviceId = GCMRegistrar.getRegistrationId(app);
		assertTrue(deviceId.length() > 0);

		tapPreference(setting, "notificationEnabled");
		assertEquals("Notifications are turned on.", dialogMessage());
		// Turning on adds a row for this package holding the device id, and turning off removes
		// it, so the query then returns null.
		assertEquals(deviceId, server.db.one("SELECT device_id FROM notify_devices WHERE package_code = ?", PACKAGE).get("device_id"));

		tapPreference(setting, "notificationEnabled");
		assertEquals("Notifications are turned off.", dialogMessage());
		assertNull(server.db.one("SELECT device_id FROM notify_devices WHERE package_code = ?", PACKAGE));
		tapPreference(setting, "notificationEnabled");
		assertEquals("Notifications are turned on.", dialogMessage());

		// an off that cannot reach the server leaves the device there, and the box shows it again
		server.close();
		tapPreference(setting, "notificationEnabled");
		assertEquals("Failed to connect to the notification server.", dialogMessage());
		// The new server's table is given the device row by hand, matching the registration the
		// failed off left in place. A freshly started settings screen must then show the box
		// checked.
		server = new StubServer(true);
		server.db.update("INSERT INTO notify_devices (package_code, device_id) VALUES (?, ?)", PACKAGE, GCMRegistrar.getRegistrationId(app));
		CheckBoxPreference box = (CheckBoxPreference) start(ActivitySetting.class).findPreference("notificationEnabled");
		idleUntil(box::isChecked);
	}

	@Test
	public void notifyServerRefusesAWrongKey() {
		ActivitySetting setting = openSettings(loginPrincipal());
		// With a different access key stored for this package the request is refused, so turning
		// on shows the failure and no device row is added.
		server.db.update("UPDATE notify_apps SET access_key = ? WHERE package_code = ?", "another-key", PACKAGE);
		tapPreference(setting, "notificationEnabled");
		assertEquals("Failed to turn notifications on.", dialogMessage());
		assertNull(server.db.one("SELECT device_id FROM notify_devices WHERE package_code = ?", PACKAGE));
	}

	@Test
	public void pushMessageEndsInNotificationThatShowsIt() {
		Bundle data = new Bundle();
		// The message starts with a bracketed prefix that the notification screen must leave out.
		data.putString("message", "[sandbox]Q1 targets are out");
		GCMRegistrar.deliverMessage(app, data);
		// deliverMessage queues a service start. Building GCMIntentService from that queued intent
		// and calling startCommand runs the code that posts the notification.
		Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> shadowOf(manager).size() > 0);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The notification's content intent is started directly, and its text view must show the
		// message without the prefix.
		NotificationActivity shown = start(NotificationActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals("Q1 targets are out", ((TextView) shown.findViewById(R.id.tv1)).getText().toString());
	}

	@Test
	public void startChecksForUpdateSilentlyAndOffersANewerVersion() {
		start(ActivityEntryPoint.class);
		next(VersiActivity.class);
		next(ActivityDoor.class);
		next(ActivityLogin.class);
		// The first start checks silently: the wait is for the stored timestamp, and with the
		// server's version unchanged no update dialog appears.
		idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getLong("lastUpdateCheckTimestamp", 0) > 0);
		assertNull(updateDialog());

		// Raising the server's version_code to 2 makes the next start offer the update, and its
		// positive button opens a view intent for the download page.
		server.db.update("UPDATE app_versions SET version_code = ? WHERE package_code = ?", 2, PACKAGE);
		start(ActivityEntryPoint.class);
		next(VersiActivity.class);
		next(ActivityDoor.class);
		next(ActivityLogin.class);
		idleUntil(() -> updateDialog() != null);
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] download = new Intent[1];
		idleUntil(() -> (download[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, download[0].getAction());
		assertEquals("http://www.beyondbonus.example/download/", download[0].getDataString());
	}

	/** Taps the action bar's info icon and follows it to the info menu. */
	private static ActivityInfoMenu openInfoMenu(Activity activity) {
		// The icon is found by its content description, the vendor_name string.
		View icon = find(activity.getWindow().getDecorView(), activity.getString(R.string.vendor_name));
		assertNotNull("no info icon", icon);
		icon.performClick();
		return next(ActivityInfoMenu.class);
	}

	private static ActivitySetting openSettings(Activity activity) {
		tapMenu(openInfoMenu(activity), "Setting");
		return next(ActivitySetting.class);
	}

	private static View find(View view, String description) {
		// String.valueOf turns a missing description into null text, so views without one do not
		// match the name looked for. The search is depth first and returns the first match.
		if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), description);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void assertPage(BaseActivity page, String title, String asset) throws Exception {
		assertEquals(title, page.getSupportActionBar().getTitle());
		WebView webView = (WebView) fragmentView(page).findViewById(R.id.webView);
		// The WebView must have loaded the file from the app's asset folder, and the asset itself
		// must hold an h1 with the page title.
		assertEquals("file:///android_asset/" + asset, shadowOf(webView).getLastLoadedUrl());
		try (InputStream in = app.getAssets().open(asset)) {
			// The \A delimiter makes Scanner read the whole stream as one token.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>" + title + "</h1>"));
		}
	}

	/** Taps the row of the settings list that holds the preference. */
	private static void tapPreference(PreferenceActivity setting, String key) {
		ListView list = setting.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by identity with the Preference object, and the clicked row's view
			// is built from the adapter. A key with no row fails the test.
			if (setting.findPreference(key) == list.getAdapter().getItem(i)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/** The message of the next dialog the notify client shows (after its progress dialog). */
	private static String dialogMessage() {
		// Requiring the title Notification skips a progress dialog that is shown first.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Notification".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Dismissing the dialog lets the next call wait for a newer one instead of matching this
		// one again.
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	private AlertDialog updateDialog() {
		// Every dialog shown so far is scanned for the one titled with versi_update_title, and the
		// result is null when none has appeared.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog
					&& app.getString(R.string.versi_update_title).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}
}
