package unnamed;

import java.util.TimerTask;

final class BannerRefresher$2 extends TimerTask {
	private BannerLayout.BannerRefresher refresher;

	BannerRefresher$2(BannerLayout.BannerRefresher refresher) {
		this.refresher = refresher;
	}

	/**
	 * Posts 1003 so the refresh runs on the handler's thread, not the timer thread.
	 */
	@Override
	public final void run() {
		refresher.messageHandler.sendEmptyMessage(1003);
	}
}
