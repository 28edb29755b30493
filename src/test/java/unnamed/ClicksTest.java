package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mad.ad.ImageActivity;
import com.mad.stubs.ServerStandIn;
import com.mad.support.Sdk;
import com.mad.view.OrmmaView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClicksTest {

	private final ServerStandIn server = new ServerStandIn();
	@Rule
	public final TestRule host = Sdk.host(server);
	private Activity activity;
	private OrmmaView view;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new OrmmaView(activity, "17", null);
		view.setUseInternalBrowser(false);
		activity.setContentView(view);
	}

	/** Clicks the link in the ad and returns what it started. */
	private Intent click(String url) throws Exception {
		assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(view, url));
		final Intent[] started = new Intent[1];
		Sdk.await(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	@Test
	public void redirectsAreFollowedAndEachKindOfLinkGoesToItsViewer() throws Exception {
		Intent image = click("http://adserver.example/redirect?to=http%3A%2F%2Fadserver.example%2Fimage.png%3Fw%3D8");
		assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
		assertEquals("http://adserver.example/image.png?w=8", image.getStringExtra("url_to_load"));
		assertEquals(2, server.count("/image.png"));

		Intent audio = click("http://adserver.example/landing?file=song.mp3");
		assertEquals("audio/*", audio.getType());
		assertEquals("http://adserver.example/landing?file=song.mp3", audio.getDataString());

		Intent page = click("http://adserver.example/redirect?to=http%3A%2F%2Fadserver.example%2Flanding%3Fp%3D17");
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://adserver.example/landing?p=17", page.getDataString());

		Intent call = click("tel:5550100");
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:5550100", call.getDataString());
	}
}
