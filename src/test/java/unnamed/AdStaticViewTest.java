/*
 * Tests AdStaticView, which fetches banners from the /mob endpoint and shows them in turn in two
 * OrmmaViews, bannerRenderer and adBrowser, switching between them with an animation. Banners wait
 * in pendingItems and move to displayedItems as they are shown, and after the refresh time a new
 * request is sent and the rotation starts again from its answer. Switches refuse touches while
 * they animate, an expanded ad holds both rotation and refresh until it closes, and empty answers
 * show nothing. ServerStandIn's durationMillis and refreshSeconds set how long each banner lasts
 * and when the next request is due.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mad.ad.AdRequest;
import com.mad.ad.AdStaticView;
import com.mad.ad.Dimension;
import com.mad.stubs.ServerStandIn;
import com.mad.support.Sdk;
import com.mad.view.OrmmaView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class AdStaticViewTest {

	private final ServerStandIn server = new ServerStandIn();
	@Rule
	public final TestRule host = Sdk.host(server);
	private Activity activity;
	/**
	 * Counts onReady calls, one for each banner shown.
	 */
	private int ready;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private AdStaticView show(AdStaticView view) {
		// the views finish each page they load, as a device's WebView does
		shadowOf(view.bannerRenderer).performSuccessfulPageLoadClientCallbacks();
		shadowOf(view.adBrowser).performSuccessfulPageLoadClientCallbacks();
		activity.setContentView(view);
		return view;
	}

	/**
	 * A view has the banner once the data of its latest loadDataWithBaseURL contains the text.
	 */
	private static Callable<Boolean> loaded(final OrmmaView view, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(view).getLastLoadDataWithBaseURL() != null
						&& shadowOf(view).getLastLoadDataWithBaseURL().data.contains(text);
			}
		};
	}

	private Callable<Boolean> requests(final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return server.count("/mob") == count;
			}
		};
	}

	/**
	 * Hands a down event to the view's touch listener; true means the listener consumed it, so the
	 * touch was refused.
	 */
	private static boolean touchRefused(OrmmaView view) {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		return shadowOf(view).getOnTouchListener().onTouch(view, down);
	}

	@Test
	public void showsTheBannersInTurnAndAsksAgainAfterTheRefreshTime() throws Exception {
		// Each banner lasts two seconds, and the next request comes two seconds after the answer.
		server.durationMillis = 2000;
		server.refreshSeconds = 2;
		AdStaticView view = show(new AdStaticView(activity, new Dimension(320, 50), "partner", "17"));
		view.setListener(new Listener());

		view.showBanners(new AdRequest.Builder().addKeyword("cars").getRequest());

		Sdk.await(loaded(view.bannerRenderer, "Ad 1 for space 17"));
		// a banner-only app has the bundled scripts in its pages too
		assertTrue(shadowOf(view.bannerRenderer).getLastLoadDataWithBaseURL().data.contains("window.MadBridge"));
		// The request asks for three banners for the space in banner format.
		assertTrue(server.requests.toString().contains("&p=17&num=3&format=banner"));
		assertEquals(View.VISIBLE, view.bannerRenderer.getVisibility());
		// The second view waits invisible to take the next banner.
		assertEquals(View.INVISIBLE, view.adBrowser.getVisibility());
		assertEquals(1, ready);

		// Moving the clock by one banner's duration brings the second banner into adBrowser.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Sdk.await(loaded(view.adBrowser, "Ad 2 for space 17"));
		assertEquals(2, ready);
		// Of the three banners, two have now been shown and one is still waiting.
		assertEquals(1, ((BannerLayout) view).pendingItems.size());
		assertEquals(2, ((BannerLayout) view).displayedItems.size());

		// After the refresh, the second answer's three banners replace the old ones: one is shown,
		// two wait, and bannerRenderer is the visible view again.
		Sdk.await(requests(2));
		final BannerLayout layout = view;
		Sdk.await(new Callable<Boolean>() {
			public Boolean call() {
				return layout.displayedItems.size() == 1;
			}
		});
		assertEquals(2, layout.pendingItems.size());
		assertEquals(View.VISIBLE, view.bannerRenderer.getVisibility());
	}

	@Test
	public void switchesAreAnimatedAndRefuseTouches() throws Exception {
		// banners shorter than a switch: the third comes in while the second still slides
		server.durationMillis = 2000;
		AdStaticView view = show(new AdStaticView(activity, new Dimension(320, 50), "partner", "17"));
		view.setDuration(300L);
		// setDuration keeps the value between 1000 and 5000 ms: 300 becomes 1000 and 8000 becomes
		// 5000.
		assertEquals(Long.valueOf(1000), view.getDuration());
		view.setDuration(8000L);
		assertEquals(Long.valueOf(5000), view.getDuration());
		// A 3000 ms switch is longer than the 2000 ms each banner lasts, so the next switch starts
		// before this one ends.
		view.setDuration(3000L);

		view.showBanners(new AdRequest.Builder().getRequest());
		Sdk.await(loaded(view.bannerRenderer, "Ad 1"));
		assertFalse(touchRefused(view.bannerRenderer));

		// frames run only as the clock is moved on, so the switch can be seen midway
		ShadowChoreographer.setPaused(true);
		// At 2.1 seconds the first switch is under way, and both views refuse touches.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(view.isCurrentlyAnimated());
		assertTrue(touchRefused(view.adBrowser));
		assertTrue(touchRefused(view.bannerRenderer));

		// At 4.0 seconds the third banner's switch starts while the second's, begun at 2.0, still
		// runs to 5.0; the third ends at 7.0, so by 7.1 everything is still and the third banner
		// shows in bannerRenderer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertTrue(view.isCurrentlyAnimated());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertFalse(view.isCurrentlyAnimated());
		assertFalse(touchRefused(view.bannerRenderer));
		assertEquals(View.VISIBLE, view.bannerRenderer.getVisibility());
		assertEquals(View.INVISIBLE, view.adBrowser.getVisibility());
	}

	@Test
	public void anExpandedAdHoldsTheRotationAndARefreshUntilItIsClosed() throws Exception {
		server.durationMillis = 1000;
		server.refreshSeconds = 1;
		final AdStaticView view = show(new AdStaticView(activity, new Dimension(320, 50), "partner", "17"));
		final BannerLayout layout = view;
		view.showBanners(new AdRequest.Builder().getRequest());
		Sdk.await(loaded(view.bannerRenderer, "Ad 1"));
		ShadowChoreographer.setPaused(true);

		((OrmmaView.Bridge) shadowOf(view.bannerRenderer).getJavascriptInterface("MadBridge")).expand();
		server.refreshSeconds = 0; // the refresh that comes while expanded is the last
		// While expanded, the refresh still sends a second request and its three banners wait in
		// pendingItems, but none is shown even 2.5 seconds later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Sdk.await(requests(2));
		Sdk.await(new Callable<Boolean>() {
			public Boolean call() {
				return layout.pendingItems.size() == 3;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(3, layout.pendingItems.size());
		assertEquals(View.VISIBLE, view.bannerRenderer.getVisibility());

		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// the overlay's close button
		((ViewGroup) decor.getChildAt(decor.getChildCount() - 1)).getChildAt(1).performClick();
		Sdk.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The looper clock is moved on by 20 ms for each poll so that timed messages come
				// due while waiting.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				return loaded(view.adBrowser, "Ad 1").call();
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Test
	public void anEmptyOrNoContentAnswerShowsNothing() throws Exception {
		// A refresh time of 0 means no second request follows, which the final count checks.
		server.refreshSeconds = 0;
		// The deprecated constructor takes a full request URL: the first asks for num=0 banners,
		// the second leaves out the p parameter.
		AdStaticView empty = show(new AdStaticView(activity, null, null, "17", null,
				"http://adserver.example/mob?p=17&num=0", false));
		empty.showBanners(null);
		AdStaticView noContent = show(new AdStaticView(activity, null, null, "17", null,
				"http://adserver.example/mob?num=1", false));
		noContent.showBanners(null);

		Sdk.await(requests(2));
		// The pause gives a late answer time to arrive before the views are checked.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		for (AdStaticView view : new AdStaticView[] { empty, noContent }) {
			// No page was loaded, and both views stay invisible.
			assertNull(shadowOf(view.bannerRenderer).getLastLoadDataWithBaseURL());
			assertEquals(View.INVISIBLE, view.bannerRenderer.getVisibility());
			assertEquals(View.INVISIBLE, view.adBrowser.getVisibility());
		}
		assertEquals(2, server.count("/mob"));
	}

	private final class Listener implements AdStaticView.AdListener {
		public void onReady() {
			ready++;
		}

		public void onResize() {
		}

		public void onExpand() {
		}

		public void onResizeClose() {
		}

		public void onExpandClose() {
		}

		public void onClick() {
		}
	}
}
