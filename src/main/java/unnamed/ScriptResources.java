package unnamed;

abstract interface ScriptResources
{
  public static final String ORMMA_SCRIPT = "ormma.js";
  public static final String ORMMA_BRIDGE_SCRIPT = "ormma_bridge.js";
  public static final String MRAID_SCRIPT = "mraid.js";
  public static final String BUILDER_SCRIPT = "builder.js";
  public static final String EVENT_REPORTER_SCRIPT = "event_reporter.js";
  public static final String NATIVE_SDK_DIR = "native_sdk";
}
