/*
 * Before each test it creates a new StubServer and clears the static user roles, user id and
 * dealer merchant that BaseActivity keeps; after the test it closes the server. The helpers start
 * activities, wait on the paused main looper with idleUntil, and follow each activity the app
 * starts with next. They also log in as each role, tap menu rows, chart slices and the Refresh
 * item, and read back texts, toasts and WebView HTML.
 */
package com.dradadex.beyondbonus.htc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradadex.stub.StubServer;
import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.ChartView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Base of the app's tests: the servers' stand-in runs for each test, and helpers drive the real
 * screens as a user does (Robolectric, looper mode PAUSED).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

	/**
	 * A new server replaces this one before every test.
	 */
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(false);
		// These values are static in BaseActivity, so without this reset they would carry over
		// from the previous test.
		BaseActivity.thisUserRole = BaseActivity.UserRoles.UNKNOWN;
		BaseActivity.thisUserRole2 = BaseActivity.UserRoles.UNKNOWN;
		BaseActivity.unsetThisUserId();
		BaseActivity.unsetThisDealerMerchant();
	}

	@After
	public void stopServer() {
		// Closed after each test so that the next test starts its own server.
		server.close();
	}

	/** Runs the main looper until the condition holds (replies arrive as main-looper messages). */
	public static void idleUntil(BooleanSupplier done) {
		// The limit is fifteen seconds of wall time. A condition that never holds fails the test
		// with "timed out" instead of hanging.
		long deadline = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			// idle runs the messages queued so far. The 10 ms sleep then lets other threads post
			// more before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more pass runs the messages posted by the work that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Launches the activity with a plain intent to that class and no extras.
	 */
	public static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, resume and visible, and the idle then
		// runs whatever those steps posted.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Waits for the next activity the app starts, checks its class and starts it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> type) {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent from the queue, so the lambda keeps it in the
		// array for the check and the launch below.
		idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		// Compares the component's class name, so a start of any other screen fails here.
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// Robolectric does not launch started activities by itself, so the new screen is built
		// here from the captured intent.
		return start(type, started[0]);
	}

	/** Logs in through the login screen and follows the welcome screen to the main menu. */
	public static <T extends Activity> T login(String username, String password, Class<T> mainMenu) {
		ActivityLogin login = start(ActivityLogin.class);
		// Typing starts only once the login screen's loading dialog is absent or hidden.
		idleUntil(() -> BaseActivity.loadingDialog == null || !BaseActivity.loadingDialog.isShowing());
		type(login, R.id.editTextUsername, username);
		type(login, R.id.editTextPassword, password);
		login.findViewById(R.id.buttonLogin).performClick();
		// Login always passes through ActivityWelcome, and the main menu is the activity that
		// screen starts next.
		next(ActivityWelcome.class);
		return next(mainMenu);
	}

	public static ActivityPcpMainMenu loginPrincipal() {
		return login("principal", "principal123", ActivityPcpMainMenu.class);
	}

	public static ActivityDstMainMenu loginDistributor() {
		return login("distributor", "distributor123", ActivityDstMainMenu.class);
	}

	public static ActivityDlrMainMenu loginDealer() {
		return login("dealer", "dealer123", ActivityDlrMainMenu.class);
	}

	/**
	 * Associates land on the dealer main menu too; their menus differ only through
	 * BaseActivity.thisUserRole2.
	 */
	public static ActivityDlrMainMenu loginAssociate() {
		return login("associate", "associate123", ActivityDlrMainMenu.class);
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps the row of a menu list that shows the given name. */
	public static void tapMenu(Activity menu, String name) {
		// The menu is the ListFragment in item_list, and a failed cast means the activity hosts no
		// such fragment.
		ListView list = ((android.support.v4.app.ListFragment) ((android.support.v4.app.FragmentActivity) menu)
				.getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).toString().equals(name)) {
				// performItemClick goes through the list's click listener, which reaches
				// FragmentMenuList.onListItemClick and then the host's onItemSelected.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no menu row " + name);
	}

	/** The names a menu list shows. */
	public static String menuNames(Activity menu) {
		ListView list = ((android.support.v4.app.ListFragment) ((android.support.v4.app.FragmentActivity) menu)
				.getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are joined with "|", so three rows A, B and C give "A|B|C", and an empty menu
			// gives "".
			names.append(i == 0 ? "" : "|").append(list.getAdapter().getItem(i));
		}
		return names.toString();
	}

	/** The HTML last given to a WebView, waiting for it. */
	public static String html(final WebView view) {
		idleUntil(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(view).getLastLoadDataWithBaseURL();
		// Pages must load with the asset folder as their base URL so that relative style-sheet
		// paths resolve there.
		assertEquals("file:///android_asset/", data.baseUrl);
		return data.data;
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text the view tree shows, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no line, and button labels count too, since Button is a TextView.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** Taps the action bar's Refresh item (the options menu built as the action bar builds it). */
	public static void refresh(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int i = 0; i < menu.size(); i++) {
			// Matched by the displayed title, so an item with any other title fails with "no
			// Refresh item".
			if ("Refresh".equals(menu.getItem(i).getTitle().toString())) {
				// Dispatching through onMenuItemSelected runs the same handler that a real tap
				// would.
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no Refresh item");
	}

	/** The button showing the given text, or null. */
	public static Button button(View view, String text) {
		// The search is depth-first and checks the parent before its children, so the first match
		// in child order wins.
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Selects a spinner's item, once its items have arrived. */
	public static void choose(Spinner spinner, String item) {
		// The items arrive later, so this waits until the adapter exists and holds at least one
		// item.
		idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// equals compares against the adapter's item object, so the items must be Strings that
			// match the text exactly.
			if (item.equals(spinner.getAdapter().getItem(i))) {
				spinner.setSelection(i);
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** The chart view in a view tree, or null. */
	public static ChartView chart(View view) {
		if (view instanceof ChartView) {
			return (ChartView) view;
		}
		// For a view that is not a ViewGroup, the loop condition fails at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ChartView chart = chart(((ViewGroup) view).getChildAt(i));
			if (chart != null) {
				return chart;
			}
		}
		return null;
	}

	/** Touches the chart where the slice of the given point is drawn. */
	public static void tap(ChartView chart, ChartPoint slice) {
		// Probes a 4-pixel grid over the laid-out chart, row by row. For example, a 400x300 view
		// is probed at up to 100x75 points.
		for (int y = 0; y < chart.getHeight(); y += 4) {
			for (int x = 0; x < chart.getWidth(); x += 4) {
				// The first grid point whose hit test contains the slice gets a down and an up
				// event at the same place and time.
				if (chart.getChart().hitTest(x, y).contains(slice)) {
					long now = SystemClock.uptimeMillis();
					chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
					chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
					return;
				}
			}
		}
		// This is also thrown when the chart has zero width or height, since the loops then never
		// run.
		throw new AssertionError("slice not drawn");
	}

	public static View fragmentView(android.support.v4.app.FragmentActivity activity) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
		// Fails at once when item_detail_container holds no fragment.
		assertNotNull(fragment);
		return fragment.getView();
	}
}
