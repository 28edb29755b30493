/*
 * Tests how OrmmaView carries out calls from its MadBridge script interface. Expand moves the view
 * into a shared overlay on the window's decor view with a close button. Resize changes the view's
 * size in density-scaled pixels and adds a close strip that asks the script to close. Open either
 * shows an internal browser overlay or starts a system activity, as the video and audio players
 * do. Each action is reported to the AdListener, whose calls are recorded in order as text. The
 * overlay is a static field, so it is shared between views.
 */
package com.mad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.mad.ad.AdStaticView;

import java.lang.ref.WeakReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrmmaViewTest {

	/**
	 * Each callback appends its name and a space, so the expected strings list the calls in the
	 * order they happened.
	 */
	private final StringBuilder calls = new StringBuilder();
	private final AdStaticView.AdListener listener = new AdStaticView.AdListener() {
		public void onReady() {
			calls.append("ready ");
		}

		public void onResize() {
			calls.append("resize ");
		}

		public void onExpand() {
			calls.append("expand ");
		}

		public void onResizeClose() {
			calls.append("resizeClose ");
		}

		public void onExpandClose() {
			calls.append("expandClose ");
		}

		public void onClick() {
			calls.append("click ");
		}
	};

	private Activity activity;
	private FrameLayout parent;
	private OrmmaView view;
	private OrmmaView.Bridge bridge;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		parent = new FrameLayout(activity);
		// The listener is passed through a WeakReference; keeping it in a field of the test keeps
		// it reachable.
		view = new OrmmaView(activity, "17", new WeakReference<AdStaticView.AdListener>(listener));
		parent.addView(view, new FrameLayout.LayoutParams(320, 50));
		activity.setContentView(parent);
		bridge = (OrmmaView.Bridge) shadowOf(view).getJavascriptInterface("MadBridge");
		// Marking the page loaded produces the first "ready" that each expected call list starts
		// with.
		view.onPageLoaded();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ViewGroup decor() {
		return (ViewGroup) activity.getWindow().getDecorView();
	}

	/**
	 * Searches the group depth-first for a Button with exactly this text, without looking inside
	 * WebViews, and returns null when there is none.
	 */
	private static Button button(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
				return (Button) child;
			}
			if (child instanceof ViewGroup && !(child instanceof WebView) && button((ViewGroup) child, text) != null) {
				return button((ViewGroup) child, text);
			}
		}
		return null;
	}

	@Test
	public void expandShowsTheAdFullScreenUntilItsCloseButton() {
		bridge.expand();
		idle();
		assertTrue(view.overlayShown);
		// While expanded, the view sits inside overlayView, which is attached to the decor view.
		assertSame(decor(), OrmmaView.overlayView.getParent());
		assertSame(OrmmaView.overlayView, view.getParent());

		button(decor(), "close").performClick();
		idle();
		assertFalse(view.overlayShown);
		assertNull(OrmmaView.overlayView.getParent());
		// After close the view is back in its original parent with its 320-pixel width restored.
		assertSame(parent, view.getParent());
		assertEquals(320, view.getLayoutParams().width);
		assertEquals("ready expand expandClose ", calls.toString());
	}

	@Test
	public void resizeTakesTheSizeWithACloseStripThatClosesThroughTheScript() {
		float density = activity.getResources().getDisplayMetrics().density;
		bridge.resize(300, 250);
		idle();
		// The size is dp times density, rounded by adding 0.5; at density 1.5, 300 gives (int)
		// 450.5, which is 450.
		assertEquals((int) (300 * density + 0.5f), view.getLayoutParams().width);
		assertEquals((int) (250 * density + 0.5f), view.getLayoutParams().height);
		ViewGroup strip = (ViewGroup) button(view, "close").getParent();

		button(view, "close").performClick();
		idle();
		assertNull(strip.getParent());
		// The strip's close does not restore the size itself: it removes the strip and runs
		// ormma.close() in the page.
		assertEquals("ormma.close();", shadowOf(view).getLastEvaluatedJavascript());
		bridge.close(); // what the script's ormma.close() does
		idle();
		assertEquals(320, view.getLayoutParams().width);
		assertEquals(50, view.getLayoutParams().height);
		assertEquals("ready resize resizeClose ", calls.toString());
	}

	@Test
	public void openUsesTheInternalBrowserOrTheSystemAndPlayersStart() {
		bridge.open("http://adserver.example/landing?p=17", true, false, true);
		idle();
		ViewGroup browser = (ViewGroup) OrmmaView.overlayView;
		assertSame(decor(), browser.getParent());
		// This internal browser has back and refresh buttons but no forward button.
		assertTrue(button(browser, "back") != null && button(browser, "refresh") != null);
		assertNull(button(browser, "forward"));
		// The browser's WebView is the overlay's second child.
		assertEquals("http://adserver.example/landing?p=17", shadowOf((WebView) browser.getChildAt(1)).getLastLoadedUrl());
		button(browser, "close").performClick();
		idle();
		assertNull(browser.getParent());
		assertFalse(view.overlayShown);

		// With the internal browser off, open starts a system activity instead of the overlay.
		view.setUseInternalBrowser(false);
		bridge.open("http://adserver.example/landing?p=17", false, false, false);
		bridge.playVideo("http://adserver.example/clip.mp4");
		bridge.playAudio("http://adserver.example/song.mp3");
		idle();
		// getNextStartedActivity hands back the most recent start first, so audio, video and the
		// page come out in the reverse of the order they were asked for.
		assertEquals("audio/*", shadowOf(activity).getNextStartedActivity().getType());
		assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://adserver.example/landing?p=17", page.getDataString());
		// Each open or play counts as a click: the internal browser once, then the three system
		// starts.
		assertEquals("ready click click click click ", calls.toString());
	}
}
