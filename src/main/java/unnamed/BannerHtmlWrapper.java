/*
 * Renders a BannerElement as an HTML page string, choosing the recipe by its concrete type:
 * ConfigRecord goes to TemplateComposer, VideoRecord to BridgeVersionStore, and ImageRecord and
 * ScriptRecord are built here. Each inject helper inserts one fragment right after the first
 * "<head>" in a shared StringBuffer and returns that same buffer. Calls therefore nest, and the
 * last helper applied ends up first in the head. Three helpers read a script body from a content
 * provider through the Context and leave the page unchanged when none is stored.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import unnamed.MadContract.BridgeEntry;
import unnamed.MadContract.MraidEntry;
import unnamed.MadContract.OrmmaEntry;

public final class BannerHtmlWrapper {

	private static final String LOG_TAG = "BaseBannerWrapper";

	public static String htmlStart = "<html>";
	public static String htmlEnd = "</html>";

	/**
	 * The helpers add a hard-coded 6, the length of "<head>", to find their insertion point, so
	 * this value and that offset must change together.
	 */
	public static String headStart = "<head>";
	public static String headEnd = "</head>";
	/**
	 * Removes body margins and centres the banner on both axes with the old WebKit box layout.
	 */
	private static String styleBlock = "<style>"
			+ "body{margin:0;padding:0;display:-webkit-box;-webkit-box-orient:horizontal;-webkit-box-pack:center;-webkit-box-align:center;}"
			+ "</style>";
	public static String viewportMeta = "<meta name=\"viewport\" content=\"user-scalable=no initial-scale=1.0 target-densitydpi=medium-dpi width=320\"/>";
	public static String titleTag = "<title>Advertisement</title>";

	private static String scriptOpen = "<script type=\"text/javascript\">";
	private static String scriptClose = "</script>";

	public static String bodyOpen = "<body style=\"margin:0; padding:0; overflow:hidden; background-color:transparent;\">";
	public static String bodyClose = "</body>";

	public static String divOpen = "<div align=\"center\">";
	public static String divClose = "</div>";

	private Context context;
	private BannerElement wrapped;

	public BannerHtmlWrapper(BannerElement wrapped, Context context) {
		this.wrapped = wrapped;
		this.context = context;
	}

	/**
	 * ImageRecord summaries must be whole pages containing "<head>"; without it indexOf returns -1
	 * and the fragments go in at offset 5. The resulting head order is style, ORMMA bridge, ORMMA,
	 * MRAID, builder.js, event_reporter.js, then the summary's own head content. Other subtypes,
	 * or a null record, give null.
	 */
	public final String buildHtml() {
		if (this.wrapped instanceof ConfigRecord) {
			return TemplateComposer.composeTemplate(this.wrapped, this.context);
		} else if (this.wrapped instanceof ImageRecord) {
			return injectStyle(
					injectOrmmaBridge(
							injectOrma(
									injectMraid(
											injectBuilderScript(injectEventReporter(new StringBuffer(this.wrapped.getSummary()))),
											this.context),
									this.context),
							this.context))
					.toString();
		} else if (this.wrapped instanceof ScriptRecord) {
			// ScriptRecord summaries are script source, wrapped into a fresh head. The title goes
			// in first, so the viewport meta ends up before it. Inserting div, body, head and html
			// each at index 0 lays the opening tags out in reading order: html, head, body, div.
			StringBuffer template = new StringBuffer();
			template.insert(0, divOpen).insert(0, bodyOpen).insert(0, injectStyle(
					injectOrmmaBridge(
							injectOrma(
									injectMraid(
											injectBuilderScript(
													injectEventReporter(
															injectScript(
																	new StringBuffer(headStart + headEnd).insert(6, titleTag).insert(6, viewportMeta),
																	new StringBuilder(this.wrapped.getSummary()))
																	)),
											this.context),
									this.context),
							this.context)).toString()).insert(0, htmlStart);
			// Closing tags follow in reverse nesting order: div, body, html.
			template.append(divClose);
			template.append(bodyClose);
			template.append(htmlEnd);
			return template.toString();
		} else if (this.wrapped instanceof VideoRecord) {
			return BridgeVersionStore.fetchAndRender(this.wrapped, this.context);
		} else {
			return null;
		}
	}

	/**
	 * Inserts the last blob row from BridgeEntry as a script after <head>; a null or empty cursor
	 * only logs an error. The cursor is closed on both branches.
	 */
	public static StringBuffer injectOrmmaBridge(final StringBuffer html, final Context context) {
		// position right after the opening <head> tag
		final int idx = html.indexOf(headStart) + 6;
		final Cursor cursor = context.getContentResolver().query(BridgeEntry.CONTENT_URI,
			new String[] { "blob" }, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			// With a null sort order, the provider's default ordering decides which row is last.
			cursor.moveToLast();
			final String blob = cursor.getString(0);
			html.insert(idx, new StringBuilder("<script type=\"text/javascript\"> ").append(blob).append("</script>")
					.toString());
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			Log.e(LOG_TAG, "No data found for OrmmaBridge");
		}
		return html;
	}

	public static StringBuffer injectStyle(final StringBuffer html) {
		html.insert(html.indexOf(headStart) + 6, styleBlock);
		return html;
	}

	/**
	 * Same lookup and insertion as injectOrmmaBridge, against OrmmaEntry.
	 */
	public static StringBuffer injectOrma(final StringBuffer html, final Context context) {
		final int idx = html.indexOf(headStart) + 6;
		final Cursor cursor = context.getContentResolver().query(OrmmaEntry.CONTENT_URI,
			new String[] { "blob" }, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToLast();
			final String blob = cursor.getString(0);
			html.insert(idx, new StringBuilder("<script type=\"text/javascript\">").append(blob).append("</script>")
					.toString());
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			Log.e(LOG_TAG, "No data found for Ormma");
		}
		return html;
	}

	/**
	 * Same pattern, reading from MraidEntry.
	 */
	public static StringBuffer injectMraid(final StringBuffer html, final Context context) {
		final int idx = html.indexOf(headStart) + 6;
		final Cursor cursor = context.getContentResolver().query(MraidEntry.CONTENT_URI,
			new String[] { "blob" }, null, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToLast();
			final String blob = cursor.getString(0);
			html.insert(idx, new StringBuilder("<script type=\"text/javascript\">").append(blob).append("</script>")
					.toString());
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			Log.e(LOG_TAG, "No data found for Mraid");
		}
		return html;
	}

	public static StringBuffer injectBuilderScript(final StringBuffer html) {
		html.insert(html.indexOf(headStart) + 6,
			"<script src=\"builder.js\" type=\"text/javascript\"></script>");
		return html;
	}

	public static StringBuffer injectEventReporter(final StringBuffer html) {
		html.insert(html.indexOf(headStart) + 6,
			"<script src=\"event_reporter.js\" type=\"text/javascript\"></script>");
		return html;
	}

	/**
	 * Edits js in place, so the caller's StringBuilder also gains the script tags.
	 */
	public static StringBuffer injectScript(final StringBuffer html, StringBuilder js) {
		js.insert(0, scriptOpen);
		js.append(scriptClose);
		html.insert(html.indexOf(headStart) + 6, js.toString());
		return html;
	}

	/**
	 * Index constants match positions in DATA: _id 0, blob 1, version 2. The inject helpers use a
	 * single-column projection, so their blob is at index 0, not BLOB_COLUMN.
	 */
	interface OrmmaColumns {
		String[] DATA = new String[] {
				"_id",
				"blob",
				"version"
		};
		int ID_COLUMN = 0;
		int BLOB_COLUMN = 1;
		int VERSION_COLUMN = 2;
	}

	interface MraidColumns {
		String[] DATA = new String[] {
				"_id",
				"blob",
				"version"
		};
		int ID_COLUMN = 0;
		int BLOB_COLUMN = 1;
		int VERSION_COLUMN = 2;
	}

	interface AdColumns {
		String[] DATA = new String[] {
				"_id",
				"blob",
				"version"
		};
		int ID_COLUMN = 0;
		int BLOB_COLUMN = 1;
		int VERSION_COLUMN = 2;
	}

	interface ScriptColumns {
		String[] DATA = new String[] {
				"_id",
				"blob",
				"version"
		};
		int ID_COLUMN = 0;
		int BLOB_COLUMN = 1;
		int VERSION_COLUMN = 2;
	}

	interface RichMediaColumns {
		String[] DATA = new String[] {
				"_id",
				"blob",
				"version"
		};

		int ID_COLUMN = 0;
		int BLOB_COLUMN = 1;
		int VERSION_COLUMN = 2;
	}
}
