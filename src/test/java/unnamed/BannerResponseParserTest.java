package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class BannerResponseParserTest {

	private static MessageBatch parse(String json) {
		return new BannerResponseParser(json).parseResponse();
	}

	@Test
	public void durationsFallBackToTheEvenShareThenTenSeconds() {
		MessageBatch batch = parse("{\"spaceid\":17,\"refresh_time\":12,\"banners\":["
				+ "{\"duration_time\":2500,\"src\":\"<b>a</b>\"},"
				+ "{\"source_type\":\"url\",\"src\":\"http://adserver.example/page\"},"
				+ "{\"source_type\":\"video\",\"src\":\"skipped\"}]}");
		List<BannerElement> items = batch.getItems();
		assertEquals(12000, batch.getEndTime());
		assertEquals(2, items.size());
		assertTrue(items.get(0) instanceof ConfigRecord);
		assertEquals(Long.valueOf(2500), items.get(0).getTimestamp());
		// the refresh time shared by the three banners the server sent
		assertTrue(items.get(1) instanceof VideoRecord);
		assertEquals("http://adserver.example/page", items.get(1).getSummary());
		assertEquals(Long.valueOf(4000), items.get(1).getTimestamp());

		MessageBatch noRefresh = parse("{\"banners\":[{\"source_type\":\"script\",\"src\":\"x\"}]}");
		assertEquals(-1, noRefresh.getEndTime());
		assertEquals(Long.valueOf(10000), noRefresh.getItems().get(0).getTimestamp());
	}

	@Test
	public void malformedOrMissingBodiesGiveNoBatch() {
		assertNull(parse(null));
		assertNull(parse("{banners:"));
		assertNull(parse("{\"banners\":[{\"duration_time\":\"soon\"}]}"));
		assertEquals(0, parse("{}").getItems().size());
	}
}
