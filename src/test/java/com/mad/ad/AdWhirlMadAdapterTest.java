/*
 * Checks that the adapter puts its banner into the AdWhirlLayout and, after the layout's cycle
 * time, asks the layout to rotate only while it is not paused, removing its own view when it does.
 * An anonymous subclass counts rotateThreadedNow calls instead of rotating, and the test waits on
 * the server's request count and the main looper between steps.
 */
package com.mad.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adwhirl.AdWhirlLayout;
import com.mad.stubs.ServerStandIn;
import com.mad.support.Sdk;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdWhirlMadAdapterTest {

	private final ServerStandIn server = new ServerStandIn();
	@Rule
	public final TestRule host = Sdk.host(server);
	private int rotations;

	@Test
	public void showsBannersForACycleThenRotatesUnlessPaused() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AdWhirlLayout layout = new AdWhirlLayout(activity) {
			@Override
			public void rotateThreadedNow() {
				// Counting here replaces the layout's own rotation, so the test sees exactly how
				// often the adapter asks for one.
				rotations++;
			}
		};
		// A cycle time of 1 ends well before the 1.5-second sleep below, so a rotation would be
		// due by the time the looper is idled.
		layout.extra.cycleTime = 1;
		activity.setContentView(layout);
		AdWhirlMadAdapter adapter = new AdWhirlMadAdapter(layout, activity, new Dimension(320, 50), "partner", "17");

		adapter.showMadBanner();
		// Pausing right after showing means the cycle must pass with no rotation.
		adapter.setPaused(true);

		assertSame(adapter.currentAdView, layout.getChildAt(0));
		Sdk.await(new Callable<Boolean>() {
			public Boolean call() {
				return server.count("/mob") == 1;
			}
		});
		Thread.sleep(1500);
		// Idling after the sleep runs any delayed message that came due, so a zero count really
		// means no rotation was asked for.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rotations);
		assertEquals(1, layout.getChildCount());

		adapter.setPaused(false);
		Sdk.await(new Callable<Boolean>() {
			public Boolean call() {
				return rotations == 1;
			}
		});
		// When the rotation is asked for, the adapter's banner view has been taken out of the
		// layout.
		assertEquals(0, layout.getChildCount());
	}
}
