/*
 * Timer task that, when it fires, posts message 1003 to the refresher's message handler.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	private BannerLayout.BannerRefresher refresher;

	RefreshTask(BannerLayout.BannerRefresher refresher) {
		this.refresher = refresher;
	}

	@Override
	public final void run() {
		refresher.messageHandler.sendEmptyMessage(1003);
	}
}
