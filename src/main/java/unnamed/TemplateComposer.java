/*
 * Turns a banner's summary into a complete HTML page. buildPrefix builds the head from the
 * wrapper's fragments plus the injected MRAID, ORMMA, bridge and style parts, and composeTemplate
 * places the head and the body tags around the content.
 */
package unnamed;

import android.content.Context;

/**
 * Wraps banner content into a full HTML page with a script header.
 */
final class TemplateComposer {

	static String composeTemplate(BannerElement banner, Context context) {
		StringBuilder bannerSource = new StringBuilder(banner.getSummary());
		//		build top part and closing part
		StringBuffer bannerHeader = buildPrefix(context);
		// Each insert at index 0 goes in front of the last one, so the result reads htmlStart,
		// header, bodyOpen, divOpen, content, then divClose, bodyClose and htmlEnd.
		bannerSource.insert(0, BannerHtmlWrapper.divOpen);
		bannerSource.insert(0, BannerHtmlWrapper.bodyOpen);
		bannerSource.insert(0, bannerHeader.toString());
		bannerSource.insert(0, BannerHtmlWrapper.htmlStart);
		bannerSource.append(BannerHtmlWrapper.divClose);
		bannerSource.append(BannerHtmlWrapper.bodyClose);
		bannerSource.append(BannerHtmlWrapper.htmlEnd);
		return bannerSource.toString();
	}

	private static StringBuffer buildPrefix(Context context) {

		//		compose header with wrappers
		StringBuffer bannerBody = new StringBuffer(BannerHtmlWrapper.headStart + BannerHtmlWrapper.headEnd);
		// Both tags are inserted at offset 6 of headStart plus headEnd; viewportMeta goes in
		// second at the same offset, so it ends up before titleTag.
		bannerBody.insert(6, BannerHtmlWrapper.titleTag);
		bannerBody.insert(6, BannerHtmlWrapper.viewportMeta);
		BannerHtmlWrapper.injectMraid(bannerBody, context);
		BannerHtmlWrapper.injectOrma(bannerBody, context);
		BannerHtmlWrapper.injectOrmmaBridge(bannerBody, context);
		// injectStyle's return value replaces the buffer, so the head is whatever buffer that call
		// returns.
		bannerBody = BannerHtmlWrapper.injectStyle(bannerBody);
		return bannerBody;
	}
}
