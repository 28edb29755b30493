/*
 * Exercises MadProvider through the ContentResolver. Each contract URI maps to its own table of
 * version and blob rows. Insert returns the table URI, update replaces all of a table's rows with
 * the one given and keeps the old rows when that row can't be stored, and query and delete take
 * ordinary selections. getType gives an item type for each table, and an unknown path is refused
 * with UnsupportedOperationException.
 */
package com.mad.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.mad.support.Sdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MadContract;

@RunWith(RobolectricTestRunner.class)
public class MadProviderTest {

	private ContentResolver resolver;

	@Before
	public void setUp() {
		// The provider is registered under Sdk.AUTHORITY so the resolver can reach it; these tests
		// need no server rule.
		Sdk.startProvider();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private static ContentValues row(String version, String blob) {
		ContentValues values = new ContentValues();
		values.put("version", version);
		values.put("blob", blob);
		return values;
	}

	/**
	 * Returns the matching versions sorted by version and joined by spaces, or an empty string
	 * when nothing matches; an empty args array is passed as null.
	 */
	private String versions(Uri uri, String selection, String... args) {
		StringBuilder versions = new StringBuilder();
		Cursor cursor = resolver.query(uri, new String[] { "version" }, selection, args.length == 0 ? null : args, "version");
		while (cursor.moveToNext()) {
			versions.append(cursor.getString(0)).append(' ');
		}
		cursor.close();
		return versions.toString().trim();
	}

	@Test
	public void storesScriptVersionsPerTable() {
		Uri ormma = MadContract.OrmmaEntry.CONTENT_URI;
		// Insert returns the table URI itself, not a URI for the new row.
		assertEquals(ormma, resolver.insert(ormma, row("1.7", "a")));
		resolver.insert(ormma, row("1.8", "b"));
		resolver.insert(MadContract.MraidEntry.CONTENT_URI, row("1.6", "m"));
		assertEquals("1.7 1.8", versions(ormma, null));
		assertEquals("1.8", versions(ormma, "version = ?", "1.8"));

		// update replaces the table's rows with the one given
		assertEquals(1, resolver.update(ormma, row("2.0", "c"), null, null));
		assertEquals("2.0", versions(ormma, null));
		assertEquals("1.6", versions(MadContract.MraidEntry.CONTENT_URI, null));
		// an update whose row can't be stored keeps the rows it would have replaced
		ContentValues noVersion = new ContentValues();
		noVersion.put("blob", "d");
		try {
			// A row with no version can't be stored, so an SQLException is expected and the
			// earlier row must remain.
			resolver.update(ormma, noVersion, null, null);
			fail("update stored a row without a version");
		} catch (SQLException expected) {
		}
		assertEquals("2.0", versions(ormma, null));

		ContentValues stamped = row("1.0", "x");
		// The builder table also has a timestamp column that selections can match on.
		stamped.put("timestamp", "2026-12-13");
		resolver.insert(MadContract.BuilderEntry.CONTENT_URI, stamped);
		assertEquals("1.0", versions(MadContract.BuilderEntry.CONTENT_URI, "timestamp = ?", "2026-12-13"));

		// Delete returns the number of rows removed, here the one mraid row.
		assertEquals(1, resolver.delete(MadContract.MraidEntry.CONTENT_URI, "version = ?", new String[] { "1.6" }));
		assertEquals("", versions(MadContract.MraidEntry.CONTENT_URI, null));

		assertEquals("vnd.android.cursor.item/vnd.mad.madsdk.ormma_bridge", resolver.getType(MadContract.BridgeEntry.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/vnd.mad.madsdk.builder", resolver.getType(MadContract.BuilderEntry.CONTENT_URI));
	}

	@Test
	public void refusesAnUnknownUri() {
		// event_reporter is not among the paths the provider accepts, so insert and query both
		// throw.
		Uri unknown = Uri.parse("content://" + Sdk.AUTHORITY + "/event_reporter");
		try {
			resolver.insert(unknown, row("1", "x"));
			fail("insert took an unknown uri");
		} catch (UnsupportedOperationException expected) {
		}
		try {
			resolver.query(unknown, null, null, null, null);
			fail("query took an unknown uri");
		} catch (UnsupportedOperationException expected) {
		}
	}
}
