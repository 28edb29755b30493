/*
 * Drives ImageActivity, which loads the URL given in the "url_to_load" extra, shows it when it is
 * an image, and offers an OK and a Close button. OK asks for a file name in a dialog, saves a PNG
 * in the public Pictures directory, broadcasts a media-scan request for the file and shows a
 * result dialog whose button finishes the activity. When no image was loaded, OK opens nothing and
 * only Close ends the activity. Each test waits for the background load through Sdk.await before
 * touching the buttons.
 */
package com.mad.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mad.stubs.ServerStandIn;
import com.mad.support.Sdk;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {

	private final ServerStandIn server = new ServerStandIn();
	@Rule
	public final TestRule host = Sdk.host(server);

	@Before
	public void setUp() throws Exception {
		// The saved file goes to external storage, so each test first reports that storage as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Builds and resumes the activity from an Intent that carries only the URL extra.
	 */
	private static ImageActivity start(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
		intent.putExtra("url_to_load", url);
		return Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
	}

	/** the OK and Close buttons, in that order */
	private static ViewGroup buttons(ImageActivity activity) {
		// The buttons are found by position: the content view's first child is the activity's root
		// layout and its second child holds the buttons, so a change in that layout order breaks
		// this helper.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
	}

	@Test
	public void showsTheImageAndSavesItUnderTheNameGiven() throws Exception {
		// The query asks ServerStandIn for a 40 by 30 image, and the width check confirms the
		// bitmap was decoded at that size.
		final ImageActivity activity = start("http://adserver.example/image.png?w=40&h=30");
		Sdk.await(new Callable<Boolean>() {
			public Boolean call() {
				return activity.imageView.getBitmap() != null;
			}
		});
		assertEquals(40, activity.imageView.getBitmap().getWidth());

		// OK opens the name dialog; the typed name "banner" becomes banner.png in the Pictures
		// directory.
		buttons(activity).getChildAt(0).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("banner");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "banner.png");
		assertTrue(saved.length() > 0);
		// the media scanner is asked to pick up the file (an app may not send MEDIA_MOUNTED)
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("File sucessfully stored!", shadowOf(result).getMessage().toString());
		// The activity stays open until the result dialog's button is pressed.
		assertFalse(activity.isFinishing());
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNoImageOkAsksNothingAndCloseEndsIt() throws Exception {
		// A landing page rather than an image, so no bitmap arrives.
		ImageActivity activity = start("http://adserver.example/landing?p=17");
		Sdk.await(new Callable<Boolean>() {
			public Boolean call() {
				return server.count("/landing") == 1;
			}
		});
		// The sleep and idle give the activity time to handle the non-image answer before OK is
		// clicked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		buttons(activity).getChildAt(0).performClick();
		// No dialog at all shows that OK did nothing without an image.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		buttons(activity).getChildAt(1).performClick();
		assertTrue(activity.isFinishing());
	}
}
