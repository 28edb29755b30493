package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import com.mad.provider.MadProvider;

/**
 * Content provider contract for the stored script versions:
 * ormma, ormma bridge, mraid, builder and event reporter.
 */
public final class MadContract {

	/**
	 * Every table URI is built under this content authority.
	 */
	private static final Uri BASE_URI = Uri.parse("content://" + MadProvider.AUTHORITY);

	private static final String ORMMA_PATH = "ormma";
	private static final String ORMMA_BRIDGE_PATH = "ormma_bridge";
	private static final String MRAID_PATH = "mraid";
	private static final String EVENT_REPORTER_PATH = "event_reporter";
	private static final String BUILDER_PATH = "builder";

	/**
	 * Sentinel values, both negative so they cannot be mistaken for a stored version.
	 */
	private static long NO_VERSION = -2;
	private static long UNKNOWN_VERSION = -1;

	/**
	 * Blank constructor
	 */
	private MadContract() {}

	/**
	 * Column shared by every entry contract for the last update.
	 */
	public interface SyncColumns {
		String COLUMN_UPDATED = "updated";
	}

	/**
	 * Columns pertaining to bridge versions beeing stored
	 */
	interface BridgeColumns {
		/**
		 * The column names are the same in every table, so rows can be read the same way for all
		 * script kinds.
		 */
		String COLUMN_VERSION = "version";
		String COLUMN_BLOB = "blob";
		String COLUMN_TIMESTAMP = "timestamp";
	}

	/**
	 * Contract for the ormma bridge table
	 */
	public static final class BridgeEntry implements BridgeColumns, SyncColumns, BaseColumns {

		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(ORMMA_BRIDGE_PATH).build();

		private static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mad.madsdk.ormma_bridge";

		private static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mad.madsdk.ormma_bridge";

		private static final String FILTER_BY_VERSION = "filter_by_version";
		private static final String FILTER_BY_LAST = "filter_by_last";
		private static final String FILTER_BY_TIMESTAMP = "filter_by_timestamp";

		/**
		 * @return uri for version
		 */
		private static Uri uriForVersion(String version) {
			return CONTENT_URI.buildUpon().appendPath(FILTER_BY_VERSION).appendPath(version).build();
		}

		/**
		 * @return uri for most recent version
		 */
		private static Uri uriForLast() {
			return CONTENT_URI.buildUpon().appendPath(FILTER_BY_LAST).build();
		}

		/**
		 * Retrieve <code>version</code> contained in <code>uri</code>.
		 * @throws IndexOutOfBoundsException if version is missing or uri malformed
		 */
		private static String versionFromUri(Uri uri) {
			// Throws exception when version is not present or uri malformed
			return uri.getPathSegments().get(2);
		}
	}

	/**
	 * Columns pertaining to ormma versions beeing stored
	 */
	interface OrmmaColumns {
		String COLUMN_VERSION = "version";
		String COLUMN_BLOB = "blob";
		String COLUMN_TIMESTAMP = "timestamp";
	}

	/**
	 * Contract for the ormma table
	 */
	public static final class OrmmaEntry implements OrmmaColumns, SyncColumns, BaseColumns {
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(ORMMA_PATH).build();

		/**
		 * The mime type of a directory of items
		 */
		private static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mad.madsdk.ormma";

		/**
		 * The mime type of a single item
		 */
		private static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mad.madsdk.ormma";

		private static final String FILTER_BY_VERSION = "filter_by_version";
		private static final String FILTER_BY_LAST = "filter_by_last";
		private static final String FILTER_BY_TIMESTAMP = "filter_by_timestamp";

		/**
		 * @return uri for version
		 */
		private static Uri uriForVersion(String version) {
			return CONTENT_URI.buildUpon().appendPath(FILTER_BY_VERSION).appendPath(version).build();
		}

		/**
		 * @return uri for most recent version
		 */
		private static Uri uriForLast() {
			return CONTENT_URI.buildUpon().appendPath(FILTER_BY_LAST).build();
		}

		/**
		 * Retrieve <code>version</code> contained in <code>uri</code>.
		 * @throws IndexOutOfBoundsException if version is missing or uri malformed
		 */
		private static String versionFromUri(Uri uri) {
			// Throws exception when version is not present or uri malformed
			return uri.getPathSegments().get(2);
		}
	}

	/**
	 * Columns pertaining to mraid versions beeing stored
	 */
	interface MraidColumns {
		String COLUMN_VERSION = "version";
		String COLUMN_BLOB = "blob";
		String COLUMN_TIMESTAMP = "timestamp";
	}

	/**
	 * Contract for the mraid table
	 */
	public static final class MraidEntry implements MraidColumns, SyncColumns, BaseColumns {

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(MRAID_PATH).build();

		/**
		 * The mime type of a directory of items
		 */
		private static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mad.madsdk.mraid";

		/**
		 * The mime type of a single item
		 */
		private static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mad.madsdk.mraid";

		private static final String FILTER_BY_VERSION = "filter_by_version";
		private static final String FILTER_BY_LAST = "filter_by_last";
		private static final String FILTER_BY_TIMESTAMP = "filter_by_timestamp";

		/**
		 * @return uri for version
		 */
		private static Uri uriForVersion(String version) {
			return CONTENT_URI.buildUpon().appendPath(FILTER_BY_VERSION).appendPath(version).build();
		}

		/**
		 * @return uri for most recent version
		 */
		private static Uri uriForLast() {
			return CONTENT_URI.buildUpon().appendPath(FILTER_BY_LAST).build();
		}

		/**
		 * Retrieve <code>version</code> contained in <code>uri</code>.
		 * @throws IndexOutOfBoundsException if version is missing or uri malformed
		 */
		private static String versionFromUri(Uri uri) {
			// Throws exception when version is not present or uri malformed
			return uri.getPathSegments().get(2);
		}
	}

	interface BuilderColumns {
		String COLUMN_VERSION = "version";
		String COLUMN_BLOB = "blob";
		String COLUMN_TIMESTAMP = "timestamp";
	}

	/**
	 * Contract for the builder table
	 */
	public static final class BuilderEntry implements BuilderColumns, SyncColumns, BaseColumns {

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(BUILDER_PATH).build();

		/**
		 * The mime type of a directory of items
		 */
		private static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mad.madsdk.builder";

		/**
		 * The mime type of a single item
		 */
		private static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mad.madsdk.builder";

		private static final String FILTER_BY_VERSION = "filter_by_version";
		private static final String FILTER_BY_LAST = "filter_by_last";
		private static final String FILTER_BY_TIMESTAMP = "filter_by_timestamp";

		/**
		 * @return uri for version
		 */
		private static Uri uriForVersion(String version) {
			return CONTENT_URI.buildUpon().appendPath(FILTER_BY_VERSION).appendPath(version).build();
		}

		/**
		 * @return uri for most recent version
		 */
		private static Uri uriForLast() {
			return CONTENT_URI.buildUpon().appendPath(FILTER_BY_LAST).build();
		}

		private static String versionFromUri(Uri uri) {
			// Throws exception when version is not present or uri malformed
			return uri.getPathSegments().get(2);
		}
	}

	interface EventReporterColumns {
		String COLUMN_VERSION = "version";
		String COLUMN_BLOB = "blob";
		String COLUMN_TIMESTAMP = "timestamp";
	}

	/**
	 * Contract for the event reporter table
	 */
	public static final class EventReporterEntry implements EventReporterColumns, SyncColumns, BaseColumns {

		/**
		 * The content:// style URL for this table
		 */
		private static Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(EVENT_REPORTER_PATH).build();

		/**
		 * The mime type of a directory of items
		 */
		private static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mad.madsdk.event_reporter";

		/**
		 * The mime type of a single item
		 */
		private static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mad.madsdk.event_reporter";

		private static final String FILTER_BY_VERSION = "filter_by_version";
		private static final String FILTER_BY_LAST = "filter_by_last";
		private static final String FILTER_BY_TIMESTAMP = "filter_by_timestamp";

		/**
		 * @return uri for version
		 */
		private static Uri uriForVersion(String version) {
			return CONTENT_URI.buildUpon().appendPath(FILTER_BY_VERSION).appendPath(version).build();
		}

		/**
		 * @return uri for most recent version
		 */
		private static Uri uriForLast() {
			return CONTENT_URI.buildUpon().appendPath(FILTER_BY_LAST).build();
		}

		private static String versionFromUri(Uri uri) {
			// Throws exception when version is not present or uri malformed
			return uri.getPathSegments().get(2);
		}
	}
}
