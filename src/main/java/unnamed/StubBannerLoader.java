/*
 * Replaces the network fetch with a fixed batch: loadBanner puts the requested URL into a single
 * VideoRecord's summary, so the loader reports message 1000.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

final class StubBannerLoader extends BannerLoader {

	StubBannerLoader(Handler handler, Context context) {
		super(handler, context);
	}

	@Override
	final MessageBatch loadBanner(String url) {

		VideoRecord record = new VideoRecord();
		record.setSummary(url);

		MessageBatch banner = new MessageBatch();
		banner.addItem(record);

		return banner;
	}
}
