/*
 * Constants naming five bundled script files and one directory, visible to classes in this
 * package.
 */
package unnamed;

interface ScriptResources
{
  String ORMMA_SCRIPT = "ormma.js";
  String ORMMA_BRIDGE_SCRIPT = "ormma_bridge.js";
  String MRAID_SCRIPT = "mraid.js";
  String BUILDER_SCRIPT = "builder.js";
  String EVENT_REPORTER_SCRIPT = "event_reporter.js";
  String NATIVE_SDK_DIR = "native_sdk";
}
