/*
 * Runs the bundled ormma_bridge.js, ormma.js and mraid.js in Rhino against the view's MadBridge
 * object, which is put on a global scope that also serves as window. It checks that script calls
 * reach OrmmaView: ormma.expand and ormma.close arrive as the listener's expand and expandClose,
 * and mraid.useCustomClose sets the view's custom-close flag. State changes fired through
 * ormmaview reach both ormma's listeners and mraid.getState.
 */
package com.mad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mad.ad.AdStaticView;

import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bundled scripts, run in a JavaScript engine against the view's bridge object, reach the
 * view.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptBridgeTest {

	private final StringBuilder calls = new StringBuilder();
	private final Recorder recorder = new Recorder();

	@Test
	public void ormmaAndMraidCallsReachTheView() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		OrmmaView view = new OrmmaView(activity, "17", new WeakReference<AdStaticView.AdListener>(recorder));
		parent.addView(view);
		activity.setContentView(parent);
		view.onPageLoaded();

		Context js = Context.enter();
		try {
			// Interpreted mode runs the scripts without generating Java classes for them.
			js.setInterpretedMode(true);
			Scriptable window = js.initStandardObjects();
			// The scripts refer to window, so the global scope gets a window property that points
			// at itself.
			ScriptableObject.putProperty(window, "window", window);
			ScriptableObject.putProperty(window, "MadBridge", Context.javaToJS(shadowOf(view).getJavascriptInterface("MadBridge"), window));
			// Each bundled script is read from the test classpath and evaluated into the same
			// scope, in this order.
			for (String script : new String[] { "ormma_bridge.js", "ormma.js", "mraid.js" }) {
				js.evaluateReader(window, new InputStreamReader(getClass().getClassLoader().getResourceAsStream(script), "UTF-8"), script, 1, null);
			}
			js.evaluateString(window, "var seen = ''; ormma.addEventListener('stateChange', function (s) { seen += s + ' '; });"
					+ "ormmaview.fireEvent('stateChange', 'default'); ormma.expand();", "ad", 1, null);
			// Idling lets the view handle the expand on the main looper before the expanded state
			// is fired.
			shadowOf(Looper.getMainLooper()).idle();
			js.evaluateString(window, "ormmaview.fireEvent('stateChange', 'expanded'); ormma.close(); mraid.useCustomClose(true);", "ad", 1, null);
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals("expand expandClose ", calls.toString());
			assertTrue(view.usesCustomClose());
			assertEquals("default expanded ", js.evaluateString(window, "seen", "ad", 1, null));
			assertEquals("expanded", js.evaluateString(window, "mraid.getState()", "ad", 1, null));
		} finally {
			Context.exit();
		}
	}

	/**
	 * Only expand and expandClose are recorded; the other callbacks are left empty because the
	 * test does not check them.
	 */
	private final class Recorder implements AdStaticView.AdListener {
		public void onReady() {
		}

		public void onResize() {
		}

		public void onExpand() {
			calls.append("expand ");
		}

		public void onResizeClose() {
		}

		public void onExpandClose() {
			calls.append("expandClose ");
		}

		public void onClick() {
		}
	}
}
