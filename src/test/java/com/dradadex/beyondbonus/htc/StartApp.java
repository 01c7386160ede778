/*
 * Runs the app's first screens under Robolectric while the stub server is up and prints what each
 * visible screen shows. start() asks AppTest for each next activity by class, and show() passes
 * the window's root view to print(), which walks the view tree depth-first.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradadex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * Not a test (surefire's patterns skip it): 'mvn -q test-compile exec:exec@start' brings up the
 * servers' stand-in, launches ActivityEntryPoint under Robolectric, follows the screens it opens
 * and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

	@Test
	public void start() throws Exception {
		try (StubServer server = new StubServer(true)) {
			show(AppTest.start(ActivityEntryPoint.class));
			// This screen is stepped past without being printed.
			AppTest.next(com.dradadex.VersiActivity.class);
			show(AppTest.next(ActivityDoor.class));
			show(AppTest.next(ActivityLogin.class));
		}
	}

	private static void show(Activity activity) {
		System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// Hidden or gone views skip their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only app-package ids, whose top byte is 0x7f (for example 0x7f0a0012 >>> 24), have their
		// entry name looked up.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView && ((TextView) view).getText().length() > 0
				? " \"" + ((TextView) view).getText() + "\"" : "";
		// Empty text falls back to the hint, shown in brackets.
		if (view instanceof TextView && ((TextView) view).getText().length() == 0 && ((TextView) view).getHint() != null) {
			text = " [" + ((TextView) view).getHint() + "]";
		}
		// Views with neither id nor text are not printed, but their children still are, indented
		// one level deeper.
		if (id.length() > 0 || text.length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
