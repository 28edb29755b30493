/*
 * Turns a JSON banner response into a MessageBatch and builds the HTML page that wraps a banner's
 * source. parseResponse reads the top-level fields and each entry of the "banners" array into
 * BannerElement items, filling defaults for missing keys; null input or a JSON error gives null.
 * composeMarkup and transformMarkup build a page head from fixed pieces and pass it through the
 * same BannerHtmlWrapper injection steps in one fixed order.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerResponseParser {
	private String json;
	private static final String TAG = "BaseResponse";

	public BannerResponseParser(String json) {
		super();
		this.json = json;
	}

	public final MessageBatch parseResponse() {

		// Null arrives when the fetch produced no body.
		if (json == null) {
			return null;
		}

		JSONObject response;
		try {
			response = new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}

		try {
			MessageBatch banner = new MessageBatch();

			// A missing spaceid becomes -1 and is stored through setStartTime.
			long spaceId = response.has(ResponseKeys.KEY_SPACE_ID) ? response
					.getLong(ResponseKeys.KEY_SPACE_ID) : -1;
			banner.setStartTime(spaceId);

			// The refresh time is multiplied by 1000, so 30 becomes 30000; a missing key gives -1
			// unscaled, stored through setEndTime.
			long refreshTimeMs = response.has(ResponseKeys.KEY_REFRESH_TIME) ? 1000 * response
					.getLong(ResponseKeys.KEY_REFRESH_TIME) : -1;
			banner.setEndTime(refreshTimeMs);

			JSONArray bannersArray = response.has(ResponseKeys.KEY_BANNERS) ? response
					.getJSONArray(ResponseKeys.KEY_BANNERS) : null;

			// A missing or empty array still returns a batch, just one with no items.
			if (bannersArray != null && bannersArray.length() != 0) {
				// The refresh time is split evenly: 30000 over 3 banners gives 10000 each; with no
				// refresh time, -1/3 is 0 in integer division.
				long defaultDuration = banner.getEndTime() / bannersArray.length();

				for (int counter = 0; counter < bannersArray.length(); counter++) {
					JSONObject bannerObject = bannersArray.getJSONObject(counter);

					if (bannerObject != null) {

						String type = bannerObject.has(ResponseKeys.KEY_SOURCE_TYPE) ? bannerObject
								.getString(ResponseKeys.KEY_SOURCE_TYPE) : "div";
						BannerElement bannerItem;
						try {
							// A type that fromTag does not accept throws StoreException, and only
							// that banner is skipped.
							bannerItem = BannerElement.fromTag(type);
						} catch (StoreException e) {
							e.printStackTrace();
							continue;
						}

						long duration = bannerObject.has(ResponseKeys.KEY_DURATION_TIME) ? bannerObject
								.getLong(ResponseKeys.KEY_DURATION_TIME)
								: -1;

						// A missing or non-positive duration takes the even share; if that is also
						// 0 or negative (for example -1/1 = -1), the 10000 ms fallback applies.
						if (duration <= 0) {
							duration = defaultDuration;
						}
						if (duration <= 0) {
							duration = 10 * 1000; // 10 seconds fallback
						}

						String bugreportUrl = bannerObject.has(ResponseKeys.KEY_BUGREPORT_URL) ? bannerObject
								.getString(ResponseKeys.KEY_BUGREPORT_URL)
								: null;

						// a banner without a source gets an empty one, which the pages are built around
						String source = bannerObject.has(ResponseKeys.KEY_SRC) ? bannerObject
								.getString(ResponseKeys.KEY_SRC) : "";

						int rotationAnim = bannerObject.has(ResponseKeys.KEY_ROTATION_ANIM) ? bannerObject
								.getInt(ResponseKeys.KEY_ROTATION_ANIM) : -1;

						String api = bannerObject.has(ResponseKeys.KEY_API) ? bannerObject
								.getString(ResponseKeys.KEY_API) : null;

						// The fields are stored as: duration to setTimestamp, bug report URL to
						// setAuthor, src to setSummary, type to setLanguage, rotation_anim to
						// setCount and api to setCategory.
						bannerItem.setTimestamp(duration);
						bannerItem.setAuthor(bugreportUrl);
						bannerItem.setSummary(source);
						bannerItem.setLanguage(type);
						bannerItem.setCount(rotationAnim);
						bannerItem.setCategory(api);
						banner.addItem(bannerItem);
					}
				}
			}

			return banner;
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * Leaves json null, so parseResponse on such an instance returns null.
	 */
	BannerResponseParser() {
	}

	public static String composeMarkup(final BannerElement item, final Context context) {
		StringBuffer markup = new StringBuffer();
		// The banner's source reaches the page only through the injectScript step below.
		StringBuilder summary = new StringBuilder(item.getSummary());

		StringBuffer head = new StringBuffer(BannerHtmlWrapper.headStart + BannerHtmlWrapper.headEnd);
		// Both pieces are inserted at offset 6, so the later viewport meta lands ahead of the
		// title tag.
		head.insert(6, BannerHtmlWrapper.titleTag).insert(6, BannerHtmlWrapper.viewportMeta);

		head = BannerHtmlWrapper.injectScript(head, summary);
		head = BannerHtmlWrapper.injectEventReporter(head);
		head = BannerHtmlWrapper.injectBuilderScript(head);
		head = BannerHtmlWrapper.injectMraid(head, context);
		head = BannerHtmlWrapper.injectOrma(head, context);
		head = BannerHtmlWrapper.injectOrmmaBridge(head, context);
		head = BannerHtmlWrapper.injectStyle(head);

		// Each insert goes to the front, so the final order is htmlStart, head, bodyOpen, divOpen,
		// then divClose, bodyClose and htmlEnd; the div itself stays empty.
		markup.insert(0, BannerHtmlWrapper.divOpen).insert(0, BannerHtmlWrapper.bodyOpen).insert(0, head.toString());
		markup.insert(0, BannerHtmlWrapper.htmlStart);
		markup.append(BannerHtmlWrapper.divClose).append(BannerHtmlWrapper.bodyClose).append(
				BannerHtmlWrapper.htmlEnd);

		return markup.toString();
	}

	/**
	 * Runs the same head steps on the caller's markup but returns only the head buffer, without
	 * the html and body wrapping.
	 */
	public static StringBuffer transformMarkup(StringBuilder markup, Context context) {
		StringBuffer head = new StringBuffer(BannerHtmlWrapper.headStart + BannerHtmlWrapper.headEnd);
		head.insert(6, BannerHtmlWrapper.titleTag).insert(6, BannerHtmlWrapper.viewportMeta);

		StringBuffer result = BannerHtmlWrapper.injectScript(head, markup);
		result = BannerHtmlWrapper.injectEventReporter(result);
		result = BannerHtmlWrapper.injectBuilderScript(result);
		result = BannerHtmlWrapper.injectMraid(result, context);
		result = BannerHtmlWrapper.injectOrma(result, context);
		result = BannerHtmlWrapper.injectOrmmaBridge(result, context);
		result = BannerHtmlWrapper.injectStyle(result);

		return result;
	}

}
