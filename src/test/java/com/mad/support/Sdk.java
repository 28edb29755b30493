package com.mad.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mad.provider.MadProvider;
import com.mad.stubs.ServerStandIn;

import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;

/**
 * What the host does for the tests: Android creates MadProvider when the app starts, and the
 * tests wait for the SDK's background work while the main looper runs.
 */
public final class Sdk {

	/**
	 * Must equal the authority in MadContract's URIs, or resolver calls reach no provider.
	 */
	public static final String AUTHORITY = "com.mad.ad.mad.provider";

	private Sdk() {
	}

	public static MadProvider startProvider() {
		return Robolectric.setupContentProvider(MadProvider.class, AUTHORITY);
	}

	/**
	 * Creates MadProvider and runs the server stand-in for each test.
	 */
	public static TestRule host(final ServerStandIn server) {
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				startProvider();
				// The provider starts before the server, as on a device before any SDK code runs.
				server.start();
			}

			@Override
			protected void after() {
				server.stop();
			}
		};
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before each check lets posted callbacks run; the condition itself runs on the
			// test thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// A condition that holds at the deadline still passes, because it is checked before
			// the time.
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
