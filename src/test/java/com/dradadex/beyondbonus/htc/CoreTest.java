/*
 * Robolectric tests of start-up and login against the test server held in AppTest. They cover the
 * splash and session gate before login, each role's main menu and logout, the remembered login
 * name, refused logins, a menu whose session has ended, and the error screen shown when the server
 * is closed. Each test drives real activities by clicks. It then uses next(...) to take the screen
 * the previous step started and checks its views, its toasts or the server's count of logged-in
 * sessions.
 */
package com.dradadex.beyondbonus.htc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CoreTest extends AppTest {

	@Test
	public void startGoesThroughSplashAndSessionGateToLogin() {
		ActivityController<ActivityEntryPoint> splash = Robolectric.buildActivity(ActivityEntryPoint.class).setup();
		assertTrue(splash.get().findViewById(R.id.loadingLogo).isShown());
		// The recreate makes the splash run its wait a second time, so the chain below must still
		// start each screen just once.
		splash.recreate(); // the device turns while the splash waits: what follows opens once
		next(com.dradadex.VersiActivity.class);
		next(ActivityDoor.class);
		ActivityLogin login = next(ActivityLogin.class);
		assertEquals("v1.0-1-d", ((TextView) login.findViewById(R.id.textViewVersion)).getText().toString());
		// With nothing left in the application's started-activity queue, none of the screens of
		// the chain was started twice.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void eachRoleLogsInToItsMenuAndLogsOut() {
		// Each row holds a user name, a password and the expected menu names joined by "|", as
		// menuNames gives them; menus[i] is the main menu screen that row i must land on.
		String[][] roles = {
				{ "principal", "principal123", "Dashboard|Sales Report|Marketing Support Report|Mktg Support Mgt|Logout", "a99" },
				{ "distributor", "distributor123", "Dashboard|Sales Report|Logout", "b99" },
				{ "dealer", "dealer123", "Master Dashboard|Principal Specific|Logout", "c99" } };
		Class<?>[] menus = { ActivityPcpMainMenu.class, ActivityDstMainMenu.class, ActivityDlrMainMenu.class };
		for (int i = 0; i < roles.length; i++) {
			@SuppressWarnings("unchecked")
			Activity menu = login(roles[i][0], roles[i][1], (Class<Activity>) menus[i]);
			assertEquals(roles[i][2], menuNames(menu));
			// One session per login; the logout below must bring the count back to 0, so the next
			// role in the loop starts with none.
			assertEquals(1, server.loggedInSessions());

			tapMenu(menu, "Logout");
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			// Logout only asks first; the positive button of the confirm dialog is what ends the
			// session and returns to login.
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			next(ActivityLogin.class);
			assertEquals(0, server.loggedInSessions());
		}
	}

	@Test
	public void devButtonFillsLoginAndNameIsRemembered() {
		// commit writes the option at once, so it is set before ActivityLogin starts; the second
		// login screen at the end depends on it being on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("rememberLastLoginNameEnabled", true).commit();
		ActivityLogin login = start(ActivityLogin.class);
		// The distributor button fills in the login for that role, and one click on login then
		// reaches the distributor menu through the welcome screen.
		login.findViewById(R.id.buttonDst).performClick();
		assertEquals("distributor", ((TextView) login.findViewById(R.id.editTextUsername)).getText().toString());
		login.findViewById(R.id.buttonLogin).performClick();
		next(ActivityWelcome.class);
		next(ActivityDstMainMenu.class);

		// Clearing the server's sessions ends this login, so the second login screen can only show
		// the name from preferences.
		server.sessions.clear();
		ActivityLogin again = start(ActivityLogin.class);
		assertEquals("distributor", ((TextView) again.findViewById(R.id.editTextUsername)).getText().toString());
	}

	@Test
	public void wrongPasswordOrNameShowsServerMessageAndLoginWorksAgain() {
		ActivityLogin login = start(ActivityLogin.class);
		// An empty name, a known name with a wrong password and an unknown name all get the same
		// message. The login button must be enabled again after each try, or the next pass could
		// not click it.
		for (String name : new String[] { "", "principal", "no such user" }) {
			// Clears earlier toasts, so the wait below can only end on the toast of this try.
			ShadowToast.reset();
			type(login, R.id.editTextUsername, name);
			type(login, R.id.editTextPassword, "wrong");
			login.findViewById(R.id.buttonLogin).performClick();
			idleUntil(() -> "Invalid username or password".equals(lastToast()));
			assertTrue(login.findViewById(R.id.buttonLogin).isEnabled());
		}
		// No screen was started by any of the three refused tries.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void mainMenuSendsAnEndedSessionToLogin() {
		ActivityPcpMainMenu menu = loginPrincipal();
		server.sessions.clear();
		// onStart is called by hand after the sessions are cleared, as when the menu comes back to
		// the front; the menu then sends the user to login.
		menu.onStart();
		next(ActivityLogin.class);
	}

	@Test
	public void unreachableServerShowsErrorScreenThatLeadsToLogin() {
		// The server is closed before the gate starts, so the gate's request fails and it opens
		// ActivityError; that screen's button then leads to login.
		server.close();
		start(ActivityDoor.class);
		ActivityError error = next(ActivityError.class);
		error.findViewById(R.id.buttonErrorAction).performClick();
		next(ActivityLogin.class);
	}
}
