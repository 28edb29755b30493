package com.mad.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.mad.ad.InterstitialActivity;
import com.mad.provider.MadProvider;
import com.mad.stubs.ServerStandIn;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import unnamed.MadContract;

/**
 * Runs ExampleActivity the way a device would, with the server stand-in in place of the ad and
 * update servers, and prints what came back. Not a test: run it with
 * mvn -B verify -Dit.test=ExampleRunner
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

	/**
	 * Upper bound for each polling wait; a wait that runs out does not throw.
	 */
	private static final long WAIT_MILLIS = 15000;

	@Test
	public void run() throws Exception {
		ServerStandIn server = new ServerStandIn();
		for (String script : new String[] { "ormma.js", "ormma_bridge.js", "mraid.js" }) {
			server.scripts.put(script, bundled(script));
		}
		server.durationMillis = 3000;
		server.start();
		// Android creates the app's providers when it starts.
		Robolectric.setupContentProvider(MadProvider.class, "com.mad.ad.mad.provider");
		try {
			ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

			WebView first = (WebView) activity.banner.getChildAt(0);
			WebView second = (WebView) activity.banner.getChildAt(1);
			print("Banner view, first page", await(first));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(server.durationMillis));
			print("Banner view, next page", await(second));

			Intent started = null;
			// Polls until the activity has started an activity, which happens once the
			// interstitial reports ready.
			for (long end = System.currentTimeMillis() + WAIT_MILLIS; started == null && System.currentTimeMillis() < end;) {
				idle();
				started = shadowOf(activity).getNextStartedActivity();
			}
			System.out.println("Interstitial started: " + started.getComponent().getClassName() + " for space "
					+ started.getStringExtra("space_id"));
			InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class, started).setup().get();
			print("Interstitial page", await(interstitial.ormmaView));

			for (long end = System.currentTimeMillis() + WAIT_MILLIS; server.count("/script/mraid.js") == 0
					&& System.currentTimeMillis() < end;) {
				idle();
			}
			// Gives background work started by the last request time to post its results before
			// the final idle.
			Thread.sleep(500);
			idle();
			System.out.println("Requests the server got:");
			for (String url : server.requests) {
				System.out.println("  " + url);
			}
			System.out.println("Scripts in MadProvider (version, size):");
			printScript("ormma.js", MadContract.OrmmaEntry.CONTENT_URI, activity);
			printScript("ormma_bridge.js", MadContract.BridgeEntry.CONTENT_URI, activity);
			printScript("mraid.js", MadContract.MraidEntry.CONTENT_URI, activity);
		} finally {
			server.stop();
		}
	}

	/**
	 * Runs the tasks queued on the main looper, then sleeps so background threads can queue more.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}

	/** The page the view loaded, once it has one. */
	private static String await(WebView view) throws InterruptedException {
		// Returns the data of the last loadDataWithBaseURL call, or "(none)" if none comes within
		// WAIT_MILLIS.
		ShadowWebView shadow = shadowOf(view);
		for (long end = System.currentTimeMillis() + WAIT_MILLIS; System.currentTimeMillis() < end;) {
			idle();
			if (shadow.getLastLoadDataWithBaseURL() != null) {
				return shadow.getLastLoadDataWithBaseURL().data;
			}
		}
		return "(none)";
	}

	private static void print(String what, String page) {
		// Drops everything before the body tag, such as inlined scripts; a page without one prints
		// whole.
		int body = page.indexOf("<body");
		System.out.println(what + ": " + (body < 0 ? page : page.substring(body)));
	}

	private static void printScript(String name, Uri uri, ExampleActivity activity) {
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { "version", "blob" }, null, null, null);
		// Reads only the last row; an empty cursor prints nothing.
		if (cursor.moveToLast()) {
			System.out.println("  " + name + ": " + cursor.getString(0) + ", " + cursor.getString(1).length() + " chars");
		}
		cursor.close();
	}

	private static String bundled(String name) {
		InputStream in = ExampleRunner.class.getClassLoader().getResourceAsStream(name);
		// The \A delimiter makes the first token the whole stream.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}
}
