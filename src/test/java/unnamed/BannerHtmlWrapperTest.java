package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.mad.stubs.ServerStandIn;
import com.mad.support.Sdk;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerHtmlWrapperTest {

	private static final String SCRIPTS = "<script type=\"text/javascript\"> BRIDGE</script>"
			+ "<script type=\"text/javascript\">ORMMA</script><script type=\"text/javascript\">MRAID</script>";

	private final ServerStandIn server = new ServerStandIn();
	@Rule
	public final TestRule host = Sdk.host(server);
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		store(MadContract.OrmmaEntry.CONTENT_URI, "ORMMA");
		store(MadContract.BridgeEntry.CONTENT_URI, "BRIDGE");
		store(MadContract.MraidEntry.CONTENT_URI, "MRAID");
	}

	private void store(Uri uri, String blob) {
		ContentValues values = new ContentValues();
		values.put("version", "1");
		values.put("blob", blob);
		context.getContentResolver().insert(uri, values);
	}

	private String page(BannerElement element, String summary) {
		element.setSummary(summary);
		return new BannerHtmlWrapper(element, context).buildHtml();
	}

	@Test
	public void wrapsEachKindOfBannerWithTheStoredScripts() {
		String div = page(new ConfigRecord(), "<b>ad</b>");
		assertTrue(div, div.startsWith("<html><head><style>"));
		assertTrue(div, div.contains("</style>" + SCRIPTS + "<meta name=\"viewport\""));
		assertTrue(div, div.endsWith("</head>" + BannerHtmlWrapper.bodyOpen + "<div align=\"center\"><b>ad</b></div></body></html>"));

		String html = page(new ImageRecord(), "<html><head><title>t</title></head><body>ad</body></html>");
		assertTrue(html, html.contains("</style>" + SCRIPTS + "<script src=\"builder.js\" type=\"text/javascript\"></script>"
				+ "<script src=\"event_reporter.js\" type=\"text/javascript\"></script><title>t</title>"));

		String script = page(new ScriptRecord(), "document.write('ad');");
		assertTrue(script, script.contains("event_reporter.js\" type=\"text/javascript\"></script>"
				+ "<script type=\"text/javascript\">document.write('ad');</script><meta"));
		assertTrue(script, script.endsWith(BannerHtmlWrapper.bodyOpen + "<div align=\"center\"></div></body></html>"));

		String url = page(new VideoRecord(), "http://adserver.example/page?p=17&n=2&w=320&h=50");
		assertTrue(url, url.contains(SCRIPTS));
		assertTrue(url, url.contains("<div align=\"center\"><a href=\"http://adserver.example/redirect?"));
		assertTrue(url, url.contains("alt=\"Ad 2 for space 17\""));
		assertEquals(1, server.count("/page"));

		// a banner that came without a source gives an empty page
		BannerElement empty = new BannerResponseParser("{\"banners\":[{\"source_type\":\"div\"}]}").parseResponse().getItems().get(0);
		assertTrue(new BannerHtmlWrapper(empty, context).buildHtml().endsWith("<div align=\"center\"></div></body></html>"));
		assertTrue(BannerResponseParser.composeMarkup(empty, context).endsWith("<div align=\"center\"></div></body></html>"));
	}
}
