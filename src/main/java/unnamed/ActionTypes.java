/*
 * Declares the string names of the actions an ad can request, from showing content and opening a
 * link to playing media, calling, messaging, storing a picture or creating an event.
 */
package unnamed;

/**
 * Interface fields are implicitly public, static and final, so the written modifiers change
 * nothing.
 */
interface ActionTypes {
	static final String ACTION_SHOW = "show";
	static final String ACTION_OPEN_URL = "open_url";
	static final String ACTION_VIDEO_PLAY = "video_play";
	static final String ACTION_AUDIO_PLAY = "audio_play";
	static final String ACTION_OPEN_MAP = "open_map";
	static final String ACTION_MAKE_CALL = "make_call";
	static final String ACTION_SEND_MAIL = "send_mail";
	static final String ACTION_SEND_SMS = "send_sms";
	static final String ACTION_STORE_PICTURE = "store_picture";
	static final String ACTION_CREATE_EVENT = "create_event";
	
}
