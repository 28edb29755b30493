/*
 * Adds scripts to a banner summary that is already a page, without adding html or body wrappers.
 * The summary passes through the event reporter, builder, MRAID, ORMMA, bridge and style
 * injections in that order, and each call's returned buffer feeds the next.
 */
package unnamed;

import android.content.Context;

final class TemplateDecoder {

	static String decodeTemplate(BannerElement element, Context context) {
        StringBuffer bannerBody = new StringBuffer(element.getSummary());
        //				inject event reporter
        bannerBody = BannerHtmlWrapper.injectEventReporter(bannerBody);
        //				inject builder script
        bannerBody = BannerHtmlWrapper.injectBuilderScript(bannerBody);
        //				inject mraid js file
        bannerBody = BannerHtmlWrapper.injectMraid(bannerBody, context);
		// The MRAID, ORMMA and bridge steps need the Context, while the earlier injections and the
		// style step work on the buffer alone.
		bannerBody = BannerHtmlWrapper.injectOrma(bannerBody, context);
		bannerBody = BannerHtmlWrapper.injectOrmmaBridge(bannerBody, context);
		bannerBody = BannerHtmlWrapper.injectStyle(bannerBody);
        return bannerBody.toString();
	}
}
