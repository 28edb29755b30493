/*
 * Covers the interstitial path: AdInterstitialView loads one ad for space 17 and reports onReady,
 * then showBanner starts InterstitialActivity with the space id, and that activity renders the ad
 * in an OrmmaView. A close button is added beside the ad five seconds after the page finishes,
 * unless the ad declared its own close through the bridge. Back is ignored, while the close
 * button, the bridge's close or a page error finish the activity. The shared helper does the
 * loading, so each test starts from an activity that is already shown.
 */
package com.mad.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.mad.stubs.ServerStandIn;
import com.mad.support.Sdk;
import com.mad.view.OrmmaView;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

	private final ServerStandIn server = new ServerStandIn();
	@Rule
	public final TestRule host = Sdk.host(server);
	/**
	 * Set by the interstitial listener so the helper can wait until the ad is loaded.
	 */
	private boolean ready;

	/** Loads a banner as an app does and starts the interstitial that showBanner asks for. */
	private InterstitialActivity showInterstitial() throws Exception {
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		AdInterstitialView interstitial = new AdInterstitialView(app, "partner", "17");
		interstitial.setListener(new AdInterstitialView.AdInterstitialListener() {
			public void onReady() {
				ready = true;
			}
		});
		interstitial.loadBanner(new AdRequest.Builder().getRequest());
		Sdk.await(new Callable<Boolean>() {
			public Boolean call() {
				return ready;
			}
		});
		// The request must ask for exactly one ad in interstitial format for the space.
		assertTrue(server.requests.toString().contains("&p=17&num=1&format=interstitial"));

		interstitial.showBanner();
		// Robolectric only records the started activity, so it is built here by hand from the same
		// Intent.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("17", intent.getStringExtra("space_id"));
		return Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
	}

	/**
	 * The ad counts as loaded once its HTML has been handed to loadDataWithBaseURL.
	 */
	private static Callable<Boolean> pageLoaded(final OrmmaView view) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(view).getLastLoadDataWithBaseURL() != null;
			}
		};
	}

	/**
	 * One child means the ad view alone; two means the close button has been added.
	 */
	private static int rootChildren(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(0)).getChildCount();
	}

	/**
	 * Robolectric does not finish pages by itself, so the tests call the client's onPageFinished,
	 * which starts the close-button timer.
	 */
	private static void finishPage(OrmmaView view) {
		view.getWebViewClient().onPageFinished(view, "about:blank");
	}

	@Test
	public void showsTheBannerAndItsCloseButtonAfterFiveSeconds() throws Exception {
		InterstitialActivity activity = showInterstitial();
		Sdk.await(pageLoaded(activity.ormmaView));
		assertTrue(shadowOf(activity.ormmaView).getLastLoadDataWithBaseURL().data.contains("Ad 1 for space 17"));
		finishPage(activity.ormmaView);

		// Four seconds after the page finished, the button must not be there yet; the wait below
		// then runs past the five-second mark.
		Thread.sleep(4000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rootChildren(activity));
		final InterstitialActivity shown = activity;
		Sdk.await(new Callable<Boolean>() {
			public Boolean call() {
				return rootChildren(shown) == 2;
			}
		});
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(root.getChildAt(1) instanceof ImageButton);

		// Back does not close the interstitial; only the added button does.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		root.getChildAt(1).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anAdWithItsOwnCloseGetsNoneAndClosesItself() throws Exception {
		InterstitialActivity activity = showInterstitial();
		Sdk.await(pageLoaded(activity.ormmaView));
		OrmmaView.Bridge bridge = (OrmmaView.Bridge) shadowOf(activity.ormmaView).getJavascriptInterface("MadBridge");
		// The custom close is declared before the page finishes, so no button gets scheduled.
		bridge.useCustomClose(true);
		shadowOf(Looper.getMainLooper()).idle();
		finishPage(activity.ormmaView);

		// 5.5 seconds is past the point where a button would otherwise have appeared.
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rootChildren(activity));
		assertFalse(activity.isFinishing());

		bridge.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPageErrorEndsIt() throws Exception {
		InterstitialActivity activity = showInterstitial();
		// A received page error finishes the activity at once, with no looper run needed.
		activity.ormmaView.getWebViewClient().onReceivedError(activity.ormmaView, -2, "host lookup", "http://x/");
		assertTrue(activity.isFinishing());
	}
}
