/*
 * Dispatches banner messages by code: 1000 delivers a MessageBatch under "data", 1001 schedules a
 * retry, 1002 is ignored and 1003 asks the refresher to refresh. Both delayed paths create a new
 * Timer whose task later posts 1003 to the refresher's handler.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

final class BannerMessageHandler extends Handler {
	final BannerLayout.BannerRefresher refresher;

	BannerMessageHandler(BannerLayout.BannerRefresher refresher) {
		this.refresher = refresher;
	}

	@Override
	public final void handleMessage(Message msg) {
		Bundle data = msg.getData();
		MessageBatch batch;

		switch (msg.what) {
		case 1000:
			if (data == null) {
				return;
			}

			batch = (MessageBatch) data.get("data");
			// Both item lists are cleared before the batch is inspected, so an empty batch leaves
			// nothing displayed.
			refresher.layout.pendingItems.clear();
			refresher.layout.displayedItems.clear();

			if (batch.getItems().size() == 0) {
				long endTime = batch.getEndTime();
				// An end time of -1 hands the empty batch to the refresher; any other value
				// becomes the Timer delay in milliseconds.
				if (endTime != -1L) {
					TimerTask refreshTask = new RefreshTask(refresher);
					Log.d("BannerLayout", "have no internet connection looper prepared");
					Timer timer = new Timer();
					timer.schedule(refreshTask, endTime);
				} else {
					refresher.handleEmptyBatch();
				}
				break;
			}
			refresher.processBatch(batch);
			break;

		case 1001:
			scheduleRetry();
			break;

		case 1002:
			break;

		case 1003:
			refresher.refresh();
			break;
		}
	}

	private void scheduleRetry() {
		Timer timer = new Timer();
		TimerTask retryTask = new RetryTask(this);
		Log.d("BannerLayout", "have no internet connection looper prepared");
		timer.schedule(retryTask, 60000L);
	}
}
