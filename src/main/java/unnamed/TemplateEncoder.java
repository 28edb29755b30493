/*
 * Builds an HTML page whose head carries the banner summary through injectScript, followed by the
 * event reporter, builder, MRAID, ORMMA, bridge and style injections. Unlike TemplateComposer, the
 * body gets only an empty div: the summary is passed only to the header builder, and
 * encodeTemplate stacks htmlStart, head, bodyOpen and divOpen in front of the closing tags.
 */
package unnamed;

import android.content.Context;

final class TemplateEncoder {

    static String encodeTemplate(BannerElement element, Context context) {
        // Starts empty, so after the inserts and appends the div between bodyOpen and bodyClose
        // contains nothing.
        StringBuffer bannerBody = new StringBuffer();
        StringBuilder bannerSource = new StringBuilder(element.getSummary());
        //		build top part and closing part
        StringBuffer bannerHeader = buildPrefix(bannerSource, context);
        // Inserting at index 0 in reverse order gives htmlStart, header, bodyOpen, divOpen,
        // followed by the appended divClose, bodyClose and htmlEnd.
        bannerBody.insert(0, BannerHtmlWrapper.divOpen);
        bannerBody.insert(0, BannerHtmlWrapper.bodyOpen);
        bannerBody.insert(0, bannerHeader.toString());
        bannerBody.insert(0, BannerHtmlWrapper.htmlStart);
        bannerBody.append(BannerHtmlWrapper.divClose);
        bannerBody.append(BannerHtmlWrapper.bodyClose);
        bannerBody.append(BannerHtmlWrapper.htmlEnd);
        return bannerBody.toString();
    }

    private static StringBuffer buildPrefix(StringBuilder bannerSource, Context context) {

        //		compose header with wrappers
        StringBuffer bannerBody = new StringBuffer(BannerHtmlWrapper.headStart + BannerHtmlWrapper.headEnd);
        // Offset 6 is counted into headStart plus headEnd; viewportMeta is inserted last at that
        // offset, so it comes before titleTag.
        bannerBody.insert(6, BannerHtmlWrapper.titleTag);
        bannerBody.insert(6, BannerHtmlWrapper.viewportMeta);
        // The banner source enters the page only here, in the head, before the other scripts are
        // added.
        bannerBody = BannerHtmlWrapper.injectScript(bannerBody, bannerSource);
        //				inject event reporter
        bannerBody = BannerHtmlWrapper.injectEventReporter(bannerBody);
        //				inject builder script
        bannerBody = BannerHtmlWrapper.injectBuilderScript(bannerBody);
        //				inject mraid js file
        bannerBody = BannerHtmlWrapper.injectMraid(bannerBody, context);
        //				inject ormma js file
        bannerBody = BannerHtmlWrapper.injectOrma(bannerBody, context);
        //				bridge version
        bannerBody = BannerHtmlWrapper.injectOrmmaBridge(bannerBody, context);
        // Style is injected last, after all the script injections have run on the head.
        bannerBody = BannerHtmlWrapper.injectStyle(bannerBody);
        return bannerBody;
    }
}
