/*
 * Names the JSON keys read from a banner reply: top-level spaceid, refresh_time and banners, plus
 * each banner's src, source_type, duration_time, bugreport_url, rotation_anim and api.
 */
package unnamed;

/**
 * Response json keys
 */
interface ResponseKeys {
	static final String KEY_RESPONSE	= "response";
	
	
	static final String KEY_SPACE_ID	= "spaceid";
	
	static final String KEY_BANNERS	= "banners";
	
	static final String KEY_REFRESH_TIME = "refresh_time";
	
	static final String KEY_ROTATION_ANIM = "rotation_anim";
	
	static final String KEY_DURATION_TIME = "duration_time";
	
	static final String KEY_BUGREPORT_URL = "bugreport_url";
	
	static final String KEY_SRC = "src";
	
	static final String KEY_SOURCE_TYPE = "source_type";
	
	static final String KEY_VENDOR = "vendor";
	
	static final String KEY_API = "api";
	
}
