/*
 * Checks how the bundled JavaScript files reach MadProvider's tables. Creating the first
 * AdInterstitialView stores the bundled bridge, mraid and ormma scripts with their versions, then
 * a version check sends those versions to the server. The server answers with a newer ormma.js,
 * which is stored with its SHA-1 hash as the version. A later requestUpdates reports that hash
 * instead of the bundled version number.
 */
package com.mad.controller.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mad.ad.AdInterstitialView;
import com.mad.stubs.ServerStandIn;
import com.mad.support.Sdk;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MadContract;

@RunWith(RobolectricTestRunner.class)
public class ScriptsTest {

	private final ServerStandIn server = new ServerStandIn();
	@Rule
	public final TestRule host = Sdk.host(server);
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
	}

	/** version and blob of the newest row */
	private String[] row(Uri uri) {
		// Reads the table's last row as version and blob, or gives null when the table is empty.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "version", "blob" }, null, null, null);
		try {
			return cursor.moveToLast() ? new String[] { cursor.getString(0), cursor.getString(1) } : null;
		} finally {
			cursor.close();
		}
	}

	private static String bundled(String name) {
		InputStream in = ScriptsTest.class.getClassLoader().getResourceAsStream(name);
		// The \A delimiter makes the Scanner return the whole resource as one token.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void firstInterstitialStoresTheBundledScriptsThenTheNewerOnes() throws Exception {
		// Prepending a comment makes a script that differs from the bundled one, so a stored hash
		// of it proves the new copy arrived.
		final String newer = "/* newer */\n" + bundled("ormma.js");
		server.scripts.put("ormma.js", newer);
		final String hash = ServerStandIn.sha1(newer);

		new AdInterstitialView(context, "17");

		// These checks run without waiting, so the bundled scripts are already stored when the
		// constructor returns.
		assertEquals("1.7", row(MadContract.BridgeEntry.CONTENT_URI)[0]);
		assertTrue(row(MadContract.BridgeEntry.CONTENT_URI)[1].contains("window.MadBridge"));
		assertEquals("1.6", row(MadContract.MraidEntry.CONTENT_URI)[0]);
		Sdk.await(new Callable<Boolean>() {
			public Boolean call() {
				return hash.equals(row(MadContract.OrmmaEntry.CONTENT_URI)[0]);
			}
		});
		assertEquals(newer, row(MadContract.OrmmaEntry.CONTENT_URI)[1]);
		// The first update request still reports the bundled ormma version.
		assertTrue(server.requests.get(0).contains("ormma.js=1.7"));

		new VersionController(context).requestUpdates();
		Sdk.await(new Callable<Boolean>() {
			public Boolean call() {
				// Two update requests: the one the view sent and the one asked for just above.
				return server.count("/needupdate") == 2;
			}
		});
		String second = server.requests.get(server.requests.size() - 1);
		assertTrue(second, second.contains("ormma.js=" + hash) && second.contains("mraid.js=1.6"));
	}
}
