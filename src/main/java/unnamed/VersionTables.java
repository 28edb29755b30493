/*
 * Names of the SQLite tables that hold each script type's stored versions; the bridge and ORMMA
 * stores take their table names from here.
 */
package unnamed;

public interface VersionTables {
	public static final String ORMMA_VERSIONS_TABLE = "ormma_versions";
	public static final String BRIDGE_VERSIONS_TABLE = "ormma_bridge_versions";
	public static final String MRAID_VERSIONS_TABLE = "mraid_versions";
	public static final String EVENT_REPORTER_VERSIONS_TABLE = "event_reporter_versions";
	public static final String BUILDER_VERSIONS_TABLE = "builder_versions";
}
